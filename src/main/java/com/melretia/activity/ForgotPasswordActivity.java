/*
 * Asks the server to start a password reset for an email address and, on success, moves on to the
 * reset screen with the returned OTP. Submit or the keyboard's Done/Search action runs
 * checkValidation, which splits the typed text into a prefix index and a bare user name. It then
 * calls StartUserForgotPassword, which runs at most one AsyncTask_UserForgotPassword at a time.
 * The task posts the email, turns the reply into a UserForgotPasswordModel and shows an alert. The
 * SystemDismiss flag, shared between the task, the progress dialog and onDestroy, tells a
 * dismissal made by code apart from one made by the user, which cancels the request.
 */
package com.melretia.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.bugfender.MyBugfender;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melretia.config.UrlPrefixUtils;
import com.melretia.model.UserForgotPasswordModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.FontFitTextView;
import com.melretia.utility.LogoutUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.validator.EmailValidator;
import com.melretia.webservice.UserForgotPassword;
import com.melretia.webservice.WebConfig;
import com.prinerex.FontUtils;
import com.google.gson.Gson;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity implements android.view.View.OnClickListener, DialogInterface.OnDismissListener
{
	private static final String TAG = ForgotPasswordActivity.class.getName();

	private FontFitTextView txt_forgot_password_title = null;

	private TextInputLayout til_emailid = null;
	private EditText edt_emailid = null;
	private EmailValidator emailValidator = null;
	/**
	 * Both are written by checkValidation and then read later by the task and by
	 * goToResetPassword. The request URL, the posted email and the reset screen's extras therefore
	 * all use the values from the last validation.
	 */
	private int Prefix_Index = 0;
	private String UserNameText = "";

	private AsyncTask_UserForgotPassword asyncTask_UserForgotPassword = null;

	/**
	 * This is true while code is dismissing the progress dialog, so onDismiss does not treat that
	 * dismissal as a user cancel.
	 */
	private boolean SystemDismiss = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgotpassword);
		emailValidator = new EmailValidator(this);

		Typeface medium = FontUtils.getFont(this, "Roboto_Medium.ttf");
		Typeface regular = FontUtils.getFont(this, "Roboto_Regular.ttf");

		ImageView img_login = (ImageView) findViewById(R.id.img_login);
		img_login.setOnClickListener(this);

		txt_forgot_password_title = (FontFitTextView) findViewById(R.id.txt_forgot_password_title);
		txt_forgot_password_title.setTypeface(medium);

		til_emailid = (TextInputLayout) findViewById(R.id.til_emailid);
		til_emailid.setTypeface(regular);
		edt_emailid = (EditText)findViewById(R.id.edt_emailid);
		edt_emailid.setTypeface(regular);
		edt_emailid.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
			{
				MyBugfender.Log.d(TAG, "onEditorAction actionId = > "+actionId);

				boolean consumed = false;
				// Only Search and Done are consumed. Any other action, such as Next, returns false
				// so the editor handles it as usual. Done is consumed even when validation fails,
				// so the keyboard still closes without a request being sent.
				if(actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE)
				{
					CommonUtils.hideSoftKeyboard(view);
					if(checkValidation())
					{
						StartUserForgotPassword();
					}
					consumed = true;
				}
				return consumed;
			}
		});

		TextView txt_submit = (TextView) findViewById(R.id.txt_submit);
		txt_submit.setTypeface(medium);
		txt_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		CommonUtils.hideSoftKeyboard(v);
		if(v.getId() == R.id.txt_submit)
		{
			if(checkValidation())
			{
				StartUserForgotPassword();
			}
		}
		else if(v.getId() == R.id.img_login)
		{
			finish();
		}
	}

	private boolean checkValidation()
	{
		boolean validated = true;

		// The prefix is read from the raw field text first, and only the remaining user name is
		// checked as an email. The prefix index then picks the server URL in doInBackground.
		Prefix_Index = UrlPrefixUtils.getValidPrefixIndex(edt_emailid.getText().toString());

		UserNameText = UrlPrefixUtils.getUserNameWithoutPrefix(edt_emailid.getText().toString());
		if(!emailValidator.IsValid(UserNameText, edt_emailid.getHint().toString(), getString(R.string.forgot_password_blank_email_address), true))
		{
			// A failed check shakes the input layout and returns false, so no request is started.
			til_emailid.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
			validated = false;
		}

		return validated;
	}

	private synchronized void StartUserForgotPassword()
	{
		// A second tap while a task is still running does nothing, because the reference is only
		// cleared in onPostExecute or StopUserForgotPassword.
		if (asyncTask_UserForgotPassword == null && (CommonUtils.CheckNetwork(this, null)))
		{
			asyncTask_UserForgotPassword = new AsyncTask_UserForgotPassword();
			// From API 11 on, the task runs on the thread-pool executor instead of the default
			// executor.
			if (Build.VERSION.SDK_INT >= 11)
			{
				asyncTask_UserForgotPassword.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "UserForgotPassword");
			}
			else
			{
				asyncTask_UserForgotPassword.execute("UserForgotPassword");
			}
		}
		else if(asyncTask_UserForgotPassword == null && (!CommonUtils.CheckNetworkNoMessage(this)))
		{

		}
	}

	private synchronized void StopUserForgotPassword()
	{
		// The reference is cleared right after cancel(true), so a new request can start at once
		// even if the old thread has not ended yet.
		if(asyncTask_UserForgotPassword != null && !asyncTask_UserForgotPassword.isCancelled())
		{
			asyncTask_UserForgotPassword.cancel(true);
			asyncTask_UserForgotPassword = null;
		}
	}

	private class AsyncTask_UserForgotPassword extends AsyncTask<String, Integer, Object> implements MyAlertDialog.OnAlertActivityListener
	{
		private ProgressDialog progressDialog = null;
		private RequestBody formBody = null;
		private String jsonResponse = null;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			// Reset before the dialog is shown, so a user dismissal of this new dialog cancels the
			// task.
			SystemDismiss = false;
			progressDialog = getProgressDialog();

			formBody = new FormBody.Builder()
					.add("Email", ""+UserNameText)
					.build();
		}

		@Override
		protected Object doInBackground(String... params)
		{
			// Runs on the background thread; the prefix index chosen during validation selects the
			// endpoint base.
			String response = new CommonUtils().OKHTTP_PostConnection(UserForgotPassword.getURIV1(Prefix_Index, "user/forgotpassword"), formBody);

			// An empty reply, or an activity that is already finishing, skips parsing and returns
			// null. onPostExecute then shows the server-down alert, or nothing if the activity is
			// finishing.
			if(!TextUtils.isEmpty(response) && !isFinishing())
			{
				try
				{
					// When WebConfig.NoPermission matches, the raw reply becomes the message of a
					// failed model, so it is shown as an ordinary failure.
					if(WebConfig.NoPermission(response))
					{
						final UserForgotPasswordModel userForgotPasswordModel = new UserForgotPasswordModel();
						userForgotPasswordModel.setSuccess(false);
						userForgotPasswordModel.setMessage(response);
						return userForgotPasswordModel;
					}
					else
					{
						JSONObject jsonObject = new JSONObject(response);
						if(jsonObject !=null)
						{
							jsonResponse = jsonObject.toString();
							Gson gson = new Gson();
							return gson.fromJson(jsonResponse, UserForgotPasswordModel.class);
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result)
		{
			super.onPostExecute(result);
			try
			{
				if (progressDialog != null)
				{
					// The flag is set before dismiss so onDismiss doesn't call
					// StopUserForgotPassword for a task that has already finished.
					SystemDismiss = true;
					progressDialog.dismiss();
				}
				if(!isFinishing())
				{
					MyAlertDialog myAlertDialog = null;
					if (result != null)
					{
						if(result instanceof UserForgotPasswordModel)
						{
							UserForgotPasswordModel userForgotPasswordModel = (UserForgotPasswordModel)result;
							if(userForgotPasswordModel.getSuccess())
							{
								myAlertDialog = new MyAlertDialog(ForgotPasswordActivity.this);
								// On success the model goes in as the alert's tag and this task as
								// its listener. The positive and back callbacks receive the model
								// and hand it to goToResetPassword.
								myAlertDialog.setMyAlertDialog(0, null, ""+userForgotPasswordModel.getMessage(), true, getString(R.string.alert_OK), false, null, true, userForgotPasswordModel, this);
								myAlertDialog.show();
								MyBugfender.Log.d(TAG, "UserForgotPassword Parsing Successfully.");
							}
							else
							{
								// If LogoutUtils.isTokenInvaild handles the message, no alert is
								// shown here.
								if (!LogoutUtils.isTokenInvaild(ForgotPasswordActivity.this, userForgotPasswordModel.getMessage()))
								{
									myAlertDialog = new MyAlertDialog(ForgotPasswordActivity.this);
									myAlertDialog.setMyAlertDialog(0, null, "" + userForgotPasswordModel.getMessage(), true, getString(R.string.alert_OK), false, null, false, null, null);
									myAlertDialog.show();
								}
							}
						}
					}
					else
					{
						MyBugfender.Log.d(TAG, getString(R.string.server_down_message));
						myAlertDialog = new MyAlertDialog(ForgotPasswordActivity.this);
						myAlertDialog.setMyAlertDialog(R.drawable.ic_network, getString(R.string.server_down_title), getString(R.string.server_down_message), true, getString(R.string.alert_OK), false, null, false, null, null);
						myAlertDialog.show();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// The reference is cleared in every outcome, including a caught exception, so a later
			// submit can start a new task.
			asyncTask_UserForgotPassword = null;
		}

		@Override
		public void onPositiveClick(boolean isfinish, Object tag)
		{
			if(isfinish)
			{
				goToResetPassword(tag);
			}
		}

		@Override
		public void onNegativeClick(Object tag)
		{

		}

		@Override
		public void onBackPressedAlert(boolean isfinish, Object tag)
		{
			if(isfinish)
			{
				goToResetPassword(tag);
			}
		}
	}

	/**
	 * The dialog can be cancelled with back but not by touching outside it. Its dismiss listener
	 * is this activity, so a cancel goes through onDismiss.
	 */
	private ProgressDialog getProgressDialog()
	{
		ProgressDialog mProgressDialog = new ProgressDialog(ForgotPasswordActivity.this);
		mProgressDialog.setMessage(FontUtils.getSpannableFont(ForgotPasswordActivity.this, getString(R.string.webservice_loading), "Roboto_Regular.ttf"));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mProgressDialog.setOnDismissListener(this);
		mProgressDialog.show();
		return mProgressDialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// Only a dismissal that code didn't flag first, that is a user pressing back, cancels the
		// request.
		if(!SystemDismiss)
		{
			MyBugfender.Log.d(TAG, "onDismiss StopUserForgotPassword");
			StopUserForgotPassword();
		}
	}

	private void goToResetPassword(Object tag)
	{
		// The extras carry the bare user name, the OTP from the server model and the prefix index.
		// Finishing this activity removes it from the back stack after the reset screen opens.
		if(!isFinishing() && tag != null && tag instanceof UserForgotPasswordModel)
		{
			UserForgotPasswordModel userForgotPasswordModel = (UserForgotPasswordModel)tag;
			Intent intentResetPassword = new Intent(ForgotPasswordActivity.this, ResetPasswordActivity.class);
			intentResetPassword.putExtra("key_emailid", ""+UserNameText);
			intentResetPassword.putExtra("key_otp", userForgotPasswordModel.getOtpPassword());
			intentResetPassword.putExtra("key_prefix_index", Prefix_Index);
			startActivity(intentResetPassword);
			ForgotPasswordActivity.this.finish();
		}
	}

	@Override
	protected void onDestroy()
	{
		// The dialog is dismissed as a system dismissal before the task is stopped, so it is not
		// left attached to a destroyed activity.
		if(asyncTask_UserForgotPassword != null && asyncTask_UserForgotPassword.progressDialog != null)
		{
			SystemDismiss = true;
			asyncTask_UserForgotPassword.progressDialog.dismiss();
		}
		super.onDestroy();
		StopUserForgotPassword();
	}
}
