/*
 * Acts as a routing step with no layout of its own. It reads the private preferences in onCreate
 * and sends the user to the home screen if LogoutUtils reports a login, or to the login screen
 * otherwise.
 */
package com.melretia.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.bugfender.MyBugfender;
import android.support.v7.app.AppCompatActivity;

import com.melretia.utility.LogoutUtils;
import com.melretia.utility.OpenActivity;

public class DataChargesActivity extends AppCompatActivity
{
	private static final String TAG = DataChargesActivity.class.getName();

	private SharedPreferences mSharedPreferences_Private = null;

	private Typeface medium = null;
	private Typeface regular = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MyBugfender.Log.d(TAG, "onCreate "+getClass().getSimpleName());

		// The login state is read from this named private preferences file, so it must be the same
		// file the login flow writes to.
		mSharedPreferences_Private = DataChargesActivity.this.getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);

		goToNext();
	}

	private void goToNext()
	{
		// The check runs once, during onCreate, and no view is ever set here.
		if(LogoutUtils.isLogin(mSharedPreferences_Private))
		{
			OpenActivity.goToHome(DataChargesActivity.this);
		}
		else
		{
			OpenActivity.goToLogin(DataChargesActivity.this, false);
		}
	}
}
