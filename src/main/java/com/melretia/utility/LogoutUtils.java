/*
 * Detects a "token not valid" reply from the server and logs the user out. Logging out clears the
 * stored session while keeping the remembered username and password, cancels the notification
 * alarm, stops the upload service and returns to the login screen. isTokenInvaild shows a
 * one-button dialog whose OK or back press calls doLogout, which calls doClearLogoutPreferences
 * before navigating. The other methods read and write session keys in a SharedPreferences the
 * caller passes in: setLoginSharedPreferences stores the auth token and role flags, and isLogin,
 * isEmployee and isRetailer use a non-empty token as the login test.
 */
package com.melretia.utility;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.bugfender.MyBugfender;
import android.text.TextUtils;
import android.widget.Toast;

import com.melretia.activity.NotificationActivity;
import com.melretia.activity.R;
import com.melretia.common.preferences;
import com.melretia.config.GlobalSettings;
import com.melretia.model.UserLoginModel;
import com.melretia.services.UploadDataService;

public class LogoutUtils {

	private static final String TAG = LogoutUtils.class.getName();

	/**
	 * Prefixing with "" turns a null message into the text "null", so the call never throws and
	 * null gives false; the match ignores case, so "TOKEN NOT VALID" also counts.
	 */
	public static final boolean isTokenInvaildCheck(String message) {
		return ("" + message).equalsIgnoreCase("Token not valid");
	}

	/**
	 * Returns true as soon as the dialog is shown, and logout happens later from a dialog
	 * callback, so callers should stop handling the response when this returns true.
	 */
	public static final boolean isTokenInvaild(final Activity activity, String message) {

		if (isTokenInvaildCheck(message) == true) {
			MyAlertDialog myAlertDialog = new MyAlertDialog(activity);
			// No icon, no title, OK button only and isfinish true; because isfinish and OK are
			// both true, the dialog's back-press callback also fires, so both OK and back lead to
			// doLogout.
			myAlertDialog.setMyAlertDialog(0, null, activity.getString(R.string.tokeninvalid_message), true, activity.getString(R.string.alert_OK), false, null, true, null, new MyAlertDialog.OnAlertActivityListener() {

				@Override
				public void onPositiveClick(boolean isfinish, Object tag) {
					if (isfinish == true) {
						doLogout(activity);
					}
				}

				@Override
				public void onNegativeClick(Object tag) {
					doLogout(activity);
				}

				@Override
				public void onBackPressedAlert(boolean isfinish, Object tag) {
					if (isfinish == true) {
						doLogout(activity);
					}
				}
			});
			myAlertDialog.show();
			return true;
		}

		return false;
	}

	public static final void doClearLogoutPreferences(Context context)
	{
		MyBugfender.Log.d(TAG, context.getString(R.string.menu_employee_logout));

		// Store Remember Me Variable before Clear Data
		SharedPreferences mSharedPreferences_Private = context.getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);
		// The remembered values are read before clear() wipes them; missing keys come back as
		// empty strings and are written back as empty strings.
		String Prefix_Username = mSharedPreferences_Private.getString("sp_prefix_username", "");
		String Password = mSharedPreferences_Private.getString("sp_password", "");

		// Clear Private Preferences
		SharedPreferences.Editor mEditor = mSharedPreferences_Private.edit();
		mEditor.clear();
		// commit() writes synchronously, so the clear reaches storage before the second editor
		// puts the two remembered values back.
		mEditor.commit();

		// Assign Store Remember Me Variable after Clear Data
		SharedPreferences.Editor mEditor_New = mSharedPreferences_Private.edit();
		mEditor_New.putString("sp_prefix_username", Prefix_Username);
		mEditor_New.putString("sp_password", Password);
		mEditor_New.commit();

		GlobalSettings.createSharedPref(context);

		GlobalSettings.clearAll();

		// Cancel Notification Alarm
		AlarmManager alarmManager = NotificationActivity.getAlarmManager(context.getApplicationContext());
		// A null AlarmManager means there is nothing to cancel, so this step is skipped.
		if (alarmManager != null) {
			alarmManager.cancel(NotificationActivity.getAlarmManagerPendingIntent(context.getApplicationContext()));
		}

		preferences.setIsLogin(context.getApplicationContext(), false);
	}

	public static final void doLogout(Activity activity) {
		// Any exception is caught and printed, so a failure in an early step skips the later ones,
		// including the move to the login screen.
		try {
			Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.menu_employee_logout), Toast.LENGTH_SHORT).show();

			doClearLogoutPreferences(activity);

			// The service is looked up by class name and is stopped only if CommonUtils reports it
			// running.
			if (CommonUtils.isServiceRunning(activity.getApplicationContext(), UploadDataService.class.getName())) {
				activity.getApplicationContext().stopService(new Intent(activity.getApplicationContext(), UploadDataService.class));
			}

			// isExit is false; goToLogin starts login in a cleared task and finishes this
			// activity.
			OpenActivity.goToLogin(activity, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A stored non-empty auth token counts as logged in; null preferences give false.
	 */
	public static final boolean isLogin(SharedPreferences mSharedPreferences_Private) {
		if (mSharedPreferences_Private != null) {
			if (!TextUtils.isEmpty(mSharedPreferences_Private.getString("sp_authtoken", ""))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Needs both a non-empty token and the employee flag, so a leftover true flag with no token
	 * still gives false; isRetailer below follows the same rule with its own flag.
	 */
	public static final boolean isEmployee(SharedPreferences mSharedPreferences_Private) {
		if (mSharedPreferences_Private != null) {
			if (!TextUtils.isEmpty(mSharedPreferences_Private.getString("sp_authtoken", ""))) {
				if (mSharedPreferences_Private.getBoolean("sp_isemployee", false) == true) {
					return true;
				}
			}
		}
		return false;
	}
	
	public static final boolean isRetailer(SharedPreferences mSharedPreferences_Private) {
		if (mSharedPreferences_Private != null) {
			if (!TextUtils.isEmpty(mSharedPreferences_Private.getString("sp_authtoken", ""))) {
				if (mSharedPreferences_Private.getBoolean("sp_isretailer", false) == true) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Writes nothing if either argument is null. A null or empty first name, token or email is
	 * stored as "" rather than removed, so a model without a token makes isLogin return false
	 * afterwards.
	 */
	public static final void setLoginSharedPreferences(SharedPreferences mSharedPreferences_Private, UserLoginModel userLoginModel) {
		if ((mSharedPreferences_Private != null) && (userLoginModel != null)) {
			SharedPreferences.Editor mEditor = mSharedPreferences_Private.edit();

			if (!TextUtils.isEmpty(userLoginModel.getFirstName())) {
				mEditor.putString("sp_firstname", userLoginModel.getFirstName());
			} else {
				mEditor.putString("sp_firstname", "");
			}

			if (!TextUtils.isEmpty(userLoginModel.getAuthToken())) {
				mEditor.putString("sp_authtoken", userLoginModel.getAuthToken());
			} else {
				mEditor.putString("sp_authtoken", "");
			}

			if (!TextUtils.isEmpty(userLoginModel.getPrimaryEmail())) {
				mEditor.putString("sp_primaryemail", userLoginModel.getPrimaryEmail());
			} else {
				mEditor.putString("sp_primaryemail", "");
			}

			mEditor.putBoolean("sp_isemployee", userLoginModel.getIsEmployee());
			mEditor.putBoolean("sp_isretailer", userLoginModel.getIsRetailer());

			mEditor.commit();
		}
	}
}
