/*
 * Navigation helpers that start the login or home screen as the root of a fresh task and finish
 * the calling activity. Both do nothing when the activity is null or already finishing.
 */
package com.melretia.utility;

import android.app.Activity;
import android.content.Intent;

import com.melretia.activity.HomeActivity;
import com.melretia.activity.LoginActivity;

public final class OpenActivity {

	/**
	 * The extra key that carries goToLogin's isExit flag to LoginActivity.
	 */
	public static final String KEY_EXIT = "key_exit";

	public static final void goToLogin(Activity activity, boolean isExit) {
		if ((activity != null) && (activity.isFinishing() == false)) {
			Intent intent = new Intent(activity, LoginActivity.class);
			// NEW_TASK with CLEAR_TASK removes the activities already in the task, so back from
			// login does not return to earlier screens.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra(KEY_EXIT, isExit);
			activity.startActivity(intent);
			activity.finish();
		}
	}

	public static final void goToHome(Activity activity) {
		if ((activity != null) && (activity.isFinishing() == false)) {
			Intent intent = new Intent(activity, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			activity.startActivity(intent);
			activity.finish();
		}
	}
	
}
