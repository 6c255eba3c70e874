/*
 * Shows a login form, posts the entered name and password to a login endpoint in a background
 * task, saves the returned session and credentials into private shared preferences, and then goes
 * to the home screen. onCreate closes at once when asked to exit, starts a permission check whose
 * grant callback creates the location helper, and skips the form when already logged in.
 * checkValidation fills Prefix_Index and UserNameText, which the task reads later, so validation
 * must run before StartUserLogin. The asyncTask_UserLogin field allows one login at a time, and
 * SystemDismiss tells a user dismissal of the progress dialog, which cancels the login, apart from
 * one made by the code.
 */
package com.melretia.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.bugfender.MyBugfender;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.melretia.common.preferences;
import com.melretia.config.UrlPrefixUtils;
import com.melretia.model.UserLoginModel;
import com.melretia.utility.AppInfoUtils;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.GetLocationUtils;
import com.melretia.utility.LogoutUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.utility.OpenActivity;
import com.melretia.validator.BlankValidator;
import com.melretia.validator.EmailValidator;
import com.melretia.webservice.UserLogin;
import com.melretia.webservice.WebConfig;
import com.prinerex.FontUtils;
import com.google.gson.Gson;
import com.insigmainc.permissionutil.CPCallback;
import com.insigmainc.permissionutil.CheckPermission;

import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Acts as the click handler for the three text buttons, the dismiss listener for the progress
 * dialog, and the CPCallback that CheckPermission calls through isGranted and onStopApp.
 */
public class LoginActivity extends AppCompatActivity implements DialogInterface.OnDismissListener, View.OnClickListener,
        CPCallback {

    /**
     * Used as the log tag for every debug log in this class.
     */
    private static final String TAG = LoginActivity.class.getName();
    // Shared Prefrences
    private SharedPreferences mSharedPreferences_Private = null;

    // UI
    private TextInputLayout til_emailid = null;
    /**
     * Holds the raw login text, which may carry a prefix; checkValidation splits it into a server
     * index and a bare user name.
     */
    private EditText edt_emailid = null;
    private TextInputLayout til_username = null;
    private EditText edt_username = null;
    private TextInputLayout til_password = null;
    private EditText edt_password = null;

    // Utils
    private GetLocationUtils getLocationUtils = null;
    private EmailValidator emailValidator = null;
    private BlankValidator blankValidator = null;
    private CheckPermission checkPermission = null;

    // Parameter
    private int Prefix_Index = 0;
    /**
     * Filled only by checkValidation: Prefix_Index selects the login URL in doInBackground, and
     * UserNameText is the prefix-free name sent as the Email field.
     */
    private String UserNameText = "";

    // Webservice
    private AsyncTask_UserLogin asyncTask_UserLogin = null;

    // Loading
    private boolean SystemDismiss = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Exit App
        if (getIntent() != null && getIntent().getExtras() != null) {
            // Another screen can start this activity with key_exit set to true to close it. The
            // return is needed because finish() does not stop the rest of onCreate from running.
            boolean canExit = getIntent().getExtras().getBoolean("key_exit", false);
            if (canExit) {
                finish();
                return;
            }
        }

        // The permission check starts on every create, even when the user is already logged in.
        // getLocationUtils stays null until isGranted runs, so a login sent before that passes
        // null into AppInfo.
        checkPermission = new CheckPermission(this, null, this);
        checkPermission.IsPermissionsGranted();

        // The same private store holds the login state read just below and the credentials saved
        // after a successful login.
        mSharedPreferences_Private = getSharedPreferences("CocoColaSharedpreferences",
                Context.MODE_PRIVATE);

        // When already logged in, no layout is set and every view field stays null.
        if (LogoutUtils.isLogin(mSharedPreferences_Private)) {
            // Redirect Home Activity
            OpenActivity.goToHome(LoginActivity.this);
        } else {

            setContentView(R.layout.activity_login);

            emailValidator = new EmailValidator(this);
            blankValidator = new BlankValidator(this);

            Typeface medium = FontUtils.getFont(this, "Roboto_Medium.ttf");
            Typeface regular = FontUtils.getFont(this, "Roboto_Regular.ttf");

            til_emailid = (TextInputLayout) findViewById(R.id.til_emailid);
            til_emailid.setTypeface(regular);
            // Only the email layout is visible and the username layout is hidden, so edt_username
            // is never read.
            til_emailid.setVisibility(View.VISIBLE);
            edt_emailid = (EditText) findViewById(R.id.edt_emailid);
            edt_emailid.setTypeface(regular);

            til_username = (TextInputLayout) findViewById(R.id.til_username);
            til_username.setTypeface(regular);
            til_username.setVisibility(View.GONE);
            edt_username = (EditText) findViewById(R.id.edt_username);
            edt_username.setTypeface(regular);

            til_password = (TextInputLayout) findViewById(R.id.til_password);
            til_password.setTypeface(regular);
            edt_password = (EditText) findViewById(R.id.edt_password);
            edt_password.setTypeface(regular);
            edt_password.setTransformationMethod(new PasswordTransformationMethod());
            // The keyboard's done or search key runs the same validate-then-login path as the
            // login button. Returning true consumes those actions; any other action returns false
            // and is handled as usual.
            edt_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    MyBugfender.Log.d(TAG, "onEditorAction actionId = > " + actionId);
                    if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                        CommonUtils.hideSoftKeyboard(v);
                        if (checkValidation()) {
                            StartUserLogin();
                        }
                        return true;
                    }
                    return false;
                }
            });

            TextView txt_login = (TextView) findViewById(R.id.txt_login);
            txt_login.setTypeface(medium);
            txt_login.setOnClickListener(this);

            TextView txt_forgot_password = (TextView) findViewById(R.id.txt_forgot_password);
            txt_forgot_password.setTypeface(medium);
            txt_forgot_password.setOnClickListener(this);
            txt_forgot_password.setVisibility(View.VISIBLE);

            TextView txt_or = (TextView) findViewById(R.id.txt_or);
            txt_or.setVisibility(View.VISIBLE);
            txt_or.setTypeface(medium);
            TextView txt_signup = (TextView) findViewById(R.id.txt_signup);
            txt_signup.setTypeface(medium);
            txt_signup.setOnClickListener(this);
            txt_signup.setVisibility(View.VISIBLE);

            TextView txt_powere_by_ebest_iot = (TextView) findViewById(R.id.txt_powere_by_ebest_iot);
            txt_powere_by_ebest_iot.setTypeface(regular);

            // The result is ignored here. checkValidation calls the same check again and blocks
            // login while it returns false.
            CommonUtils.isDozeWhiteListing(this);

            // Prefills both fields from the values saved after the last successful login; on a
            // first run both keys are missing and the fields are left empty.
            edt_emailid.setText(mSharedPreferences_Private.getString("sp_prefix_username", ""));
            edt_password.setText(mSharedPreferences_Private.getString("sp_password", ""));

        }
    }

    @Override
    public void isGranted() {
        // Runs once CheckPermission reports the permissions as granted. The location helper
        // created here feeds AppInfo in the login request and receives activity and permission
        // results.
        getLocationUtils = new GetLocationUtils(this, null, true, false, true);
        getLocationUtils.onCreate();
    }

    @Override
    public void onStopApp() {
        // Closes the screen when the permission flow asks the app to stop.
        finish();
    }

    // Implements OnClickListener

    @Override
    public void onClick(View v) {
        // Hides the keyboard before handling any of the three buttons.
        CommonUtils.hideSoftKeyboard(v);

        if (v.getId() == R.id.txt_login) {
            if (checkValidation()) {
                StartUserLogin();
            }
        } else if (v.getId() == R.id.txt_signup) {
            // Redirect Signup Activity
            Intent intent = new Intent(LoginActivity.this, SignUpActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.txt_forgot_password) {
            // Redirect forgot Password Activity
            goToForgotPassword();
        }
    }

    // Redirect ForgotPasswordActivity
    private void goToForgotPassword() {

        // Keeps the forgot-password screen from opening while this activity is closing.
        if (!isFinishing()) {
            // Goto ForgotPasswordActivity
            Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
            startActivity(intent);
        }
    }

    // CheckValidation
    private boolean checkValidation() {
        // Checks run in order and stop at the first failure, so only that one field shakes: device
        // whitelisting first, then the email rule, then a non-blank password.
        boolean validated = true;
        if (!CommonUtils.isDozeWhiteListing(this)) {
            validated = false;
        } else {
            // The prefix index and the stripped name are both taken from the same raw text. They
            // are stored even when a later check fails, but the task only reads them after a full
            // pass.
            Prefix_Index = UrlPrefixUtils.getValidPrefixIndex(edt_emailid.getText().toString());
            UserNameText = UrlPrefixUtils.getUserNameWithoutPrefix(edt_emailid.getText().toString());
            // The email rule is applied to the name without its prefix, not to the raw field text.
            if (!emailValidator.IsValid(UserNameText, edt_emailid.getHint().toString(), true)) {
                til_emailid.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
                validated = false;
            } else if (!blankValidator.IsValid(edt_password, true)) {
                til_password.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
                validated = false;
            }
        }
        return validated;
    }

    // Activity Reuslt

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Every result goes to both helpers; the null checks cover the early exit and the case
        // where permission has not yet been granted.
        super.onActivityResult(requestCode, resultCode, result);
        MyBugfender.Log.d(TAG, "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);

        // GPS
        if (getLocationUtils != null) {
            // Lets the location helper handle results from the screens it started.
            getLocationUtils.onActivityResult(requestCode, resultCode, result);
        }
        // CheckPermission
        if (checkPermission != null) {
            checkPermission.onActivityResult(requestCode, resultCode, result);
        }
    }

    // Param Reuslt
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes permission results to both helpers, each guarded against null in the same way as
        // onActivityResult.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MyBugfender.Log.d(TAG, "onRequestPermissionsResult requestCode = " + requestCode + " permissions[] = "
                + permissions + " grantResults[] = " + grantResults);

        // GPS
        if (getLocationUtils != null) {
            getLocationUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        // CheckPermission
        if (checkPermission != null) {
            checkPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // Webservice
    // User Login
    private synchronized void StartUserLogin() {
        // A null field means no login is running, so a second tap while one is in flight does
        // nothing. On API 11 and up the task is sent to the thread pool, so it does not wait
        // behind other AsyncTasks queued in the default serial executor.
        if (asyncTask_UserLogin == null && CommonUtils.CheckNetwork(this, null)) {
            asyncTask_UserLogin = new AsyncTask_UserLogin();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                asyncTask_UserLogin.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{"UserLogin"});
            } else {
                asyncTask_UserLogin.execute(new String[]{"UserLogin"});
            }
        } else if (asyncTask_UserLogin == null && !CommonUtils.CheckNetworkNoMessage(this)) {
        }
    }

    // Stopping Login Service
    private synchronized void StopUserLogin() {
        // Cancelling stops onPostExecute from running, and that method is what normally clears the
        // field. Clearing it here lets a new login start.
        if (asyncTask_UserLogin != null && !asyncTask_UserLogin.isCancelled()) {
            asyncTask_UserLogin.cancel(true);
            asyncTask_UserLogin = null;
        }
    }

    // Get Progress Dialog
    private ProgressDialog getProgressDialog() {
        // A new dialog is built for each login. Back cancels it, which dismisses it and reaches
        // onDismiss, while touches outside it are ignored.
        ProgressDialog mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(FontUtils.getSpannableFont(this, getString(R.string.webservice_loading),
                "Roboto_Regular.ttf"));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // The no-title window feature has to be requested before show() builds the dialog.
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setOnDismissListener(this);
        mProgressDialog.show();
        return mProgressDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only a dismissal by the user, such as pressing back, cancels the login. onPostExecute
        // and onDestroy set SystemDismiss first, so their own dismissals do not cancel it.
        if (!SystemDismiss) {
            MyBugfender.Log.d(TAG, "onDismiss StopUserLogin");
            StopUserLogin();
        }
    }

    /**
     * onPreExecute builds the form on the main thread because it reads views. doInBackground does
     * the network call. onPostExecute saves the result and navigates, then frees the field for the
     * next login.
     */
    private class AsyncTask_UserLogin extends AsyncTask<String, String, Object> {

        private ProgressDialog progressDialog = null;
        private RequestBody formBody = null;
        private String jsonResponse = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset for each login so that pressing back during this request cancels it.
            SystemDismiss = false;
            progressDialog = getProgressDialog();

            FormBody.Builder formBody_Builder = new FormBody.Builder();
            formBody_Builder.add("Email", "" + UserNameText);
            // The "" + concatenation turns the Editable and other values into String form fields.
            formBody_Builder.add("Password", "" + edt_password.getText());
            formBody_Builder.add("language", "" + Locale.getDefault().getLanguage());
            // getLocationUtils can still be null here if permission has not yet been granted.
            formBody_Builder.add("AppInfo", "" + AppInfoUtils.getJsonString(getApplicationContext(),
                    getLocationUtils));

            formBody = formBody_Builder.build();
        }

        @Override
        protected Object doInBackground(String... params) {
            // The base address is picked by Prefix_Index, so the prefix typed by the user decides
            // which server receives the login.
            String URL = UserLogin.getURIV1(Prefix_Index, "user/login");
            String response = new CommonUtils().OKHTTP_PostConnection(URL, formBody);
            // An empty response, or a closing activity, returns null, and onPostExecute then shows
            // the server-down alert unless it is also finishing.
            if (!TextUtils.isEmpty(response) && !isFinishing()) {

                try {
                    // No Permission
                    if (WebConfig.NoPermission(response)) {
                        // A no-permission response is wrapped in a failed model with the raw
                        // response as its message, so onPostExecute runs it through the token
                        // check or shows it in an alert.
                        UserLoginModel model = new UserLoginModel();
                        model.setSuccess(false);
                        model.setMessage(response);
                        return model;
                    }

                    // Parsing first rejects text that is not JSON: the exception is caught and
                    // null is returned. jsonResponse keeps the parsed text so it can be saved on
                    // success.
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null) {
                        jsonResponse = jsonObject.toString();
                        Gson gson = new Gson();
                        return gson.fromJson(jsonResponse, UserLoginModel.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // onPostExecute runs on the main thread, so it can dismiss the dialog and change
            // views.
            super.onPostExecute(result);
            try {
                if (progressDialog != null) {
                    // Set before dismissing so onDismiss does not cancel a task that has already
                    // finished.
                    SystemDismiss = true;
                    progressDialog.dismiss();
                }

                // Skips all alerts and navigation while the activity is closing, but the field is
                // still cleared below.
                if (!isFinishing()) {
                    if (result != null) {
                        if (result instanceof UserLoginModel) {
                            // Response Success
                            UserLoginModel userLoginModel = (UserLoginModel) result;
                            if (userLoginModel.getSuccess()) {

                                SharedPreferences.Editor mEditor = mSharedPreferences_Private.edit();
                                // Saves the prefix index, the raw text with its prefix (used to
                                // prefill the next time), the stripped name, and the password.
                                mEditor.putInt("sp_prefix_index", Prefix_Index);
                                mEditor.putString("sp_prefix_username", edt_emailid.getText()
                                        .toString());
                                mEditor.putString("sp_username", UserNameText);
                                mEditor.putString("sp_password", edt_password.getText().toString());

                                // Stores the raw login JSON, or an empty string when none was
                                // kept.
                                if (!TextUtils.isEmpty(jsonResponse)) {
                                    mEditor.putString("sp_userlogin_response", jsonResponse);
                                } else {
                                    mEditor.putString("sp_userlogin_response", "");
                                }

                                // commit writes synchronously, so the values are stored before the
                                // home screen opens.
                                mEditor.commit();

                                // isRetailer

                                if (userLoginModel.getIsRetailer()) {

                                    // Retailer accounts are always marked as logged in and have
                                    // the pending-notification alarm scheduled.
                                    LogoutUtils.setLoginSharedPreferences(mSharedPreferences_Private, userLoginModel);
                                    // SET isLogin
                                    preferences.setIsLogin(getApplicationContext(), true);

                                    // SetPendingNotification Alarm
                                    NotificationActivity.setAlarmDateTime(getApplicationContext(), false);

                                    // Redirect Home Activity
                                    OpenActivity.goToHome(LoginActivity.this);
                                } else {

                                    // Non-retailer accounts are marked as logged in only when they
                                    // are employees, and get no alarm, but they still go home.
                                    LogoutUtils.setLoginSharedPreferences(mSharedPreferences_Private, userLoginModel);
                                    // SET isLogin
                                    if (userLoginModel.getIsEmployee()) {
                                        preferences.setIsLogin(getApplicationContext(), true);
                                    } else {
                                        preferences.setIsLogin(getApplicationContext(), false);
                                    }

                                    // Redirect Home Activity
                                    OpenActivity.goToHome(LoginActivity.this);
                                }

                                MyBugfender.Log.d(TAG, "UserLogin Parsing Successfully.");
                            } else {
                                // Invaild Access Token
                                if (LogoutUtils.isTokenInvaild(LoginActivity.this, userLoginModel.getMessage())) {

                                } else {
                                    // Send Failed Message
                                    MyAlertDialog myAlertDialog = new MyAlertDialog(LoginActivity.this);
                                    // Shows the server's failure message in an alert with no icon
                                    // or title and a single OK button.
                                    myAlertDialog.setMyAlertDialog(0, null, ""
                                                    + userLoginModel.getMessage(), true, getString(R.string.alert_OK),
                                            false, null, false, null, null);
                                    myAlertDialog.show();
                                }
                            }
                        }
                    } else {
                        // No Response Message
                        // Try again later.
                        MyBugfender.Log.d(TAG, getString(R.string.server_down_message));
                        // A null result, from an empty response, a failed parse or a caught
                        // exception, shows the generic server-down alert.
                        MyAlertDialog myAlertDialog = new MyAlertDialog(LoginActivity.this);
                        myAlertDialog.setMyAlertDialog(R.drawable.ic_network, getString(R.string.server_down_title),
                                getString(R.string.server_down_message), true, getString(R.string.alert_OK), false,
                                null, false, null, null);
                        myAlertDialog.show();
                    }
                }
            } catch (Exception e) {
                // Exceptions are only printed, so the line below still runs and a later login is
                // not blocked.
                e.printStackTrace();
            }
            // Clearing the field lets StartUserLogin start another login.
            asyncTask_UserLogin = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed with SystemDismiss set so onDismiss does not cancel as well.
        // StopUserLogin then cancels a running task so its onPostExecute never touches the
        // destroyed activity.
        super.onDestroy();
        // GPS
        if (getLocationUtils != null) {
            // Lets the location helper release whatever it set up in isGranted.
            getLocationUtils.onDestroy();
        }
        // Stopping Service
        if (asyncTask_UserLogin != null && asyncTask_UserLogin.progressDialog != null) {
            SystemDismiss = true;
            asyncTask_UserLogin.progressDialog.dismiss();
        }
        StopUserLogin();
    }
}
