/*
 * Screen where a user enters a one-time code and a new password twice, then sends the reset to the
 * server and shows the server's reply. onCreate reads the email, expected code and prefix index
 * from the intent extras and wires the views. The submit button or the keyboard's Done/Search
 * action runs checkValidation and then StartUserResetPassword. The request runs in an inner
 * AsyncTask behind a progress dialog; if the user dismisses that dialog, the task is cancelled.
 * The SystemDismiss flag separates those user dismissals from the ones the code makes itself in
 * onPostExecute and onDestroy.
 */
package com.melretia.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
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

import com.melretia.model.UserResetPasswordModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.LogoutUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.validator.BlankValidator;
import com.melretia.validator.ConfirmPasswordValidator;
import com.melretia.validator.OTPValidator;
import com.melretia.webservice.UserResetPassword;
import com.melretia.webservice.WebConfig;
import com.prinerex.FontUtils;
import com.google.gson.Gson;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class ResetPasswordActivity extends AppCompatActivity implements View.OnClickListener, DialogInterface.OnDismissListener {
    private static final String TAG = ResetPasswordActivity.class.getName();
    /**
     * Extra keys a caller uses to pass the email, the expected one-time code and the prefix index
     * when starting this screen.
     */
    public static final String KEY_EMAILID = "key_emailid";
    public static final String KEY_OTP = "key_otp";
    public static final String KEY_PREFIX_INDEX = "key_prefix_index";
    private TextView txt_reset_password_title = null;
    private TextInputLayout til_otp = null;
    private EditText edt_otp = null;
    private TextInputLayout til_new_password = null;
    private EditText edt_new_password = null;
    private TextInputLayout til_confirm_password = null;
    private EditText edt_confirm_password = null;
    private BlankValidator blankValidator = null;
    private OTPValidator oTPValidator = null;
    private ConfirmPasswordValidator confirmPasswordValidator =  null;
    /**
     * These defaults stay in place when the intent has no extras: an empty email, a code of 0
     * (validated as the string "0") and prefix index 0.
     */
    private String EmailId = "";
    private int OTP = 0;
    /**
     * Passed with the endpoint path to UserResetPassword.getURIV1 to build the request address.
     */
    private int Prefix_Index = 0;
    /**
     * Non-null while a request is pending, so a second submit cannot start another one until
     * onPostExecute or StopUserResetPassword clears it.
     */
    private AsyncTask_UserResetPassword asyncTask_UserResetPassword = null;
    /**
     * Set to true just before the code dismisses the progress dialog itself, so onDismiss can tell
     * that dismissal apart from a user cancelling the dialog.
     */
    private boolean SystemDismiss = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resetpassword);

        if(getIntent() != null && getIntent().getExtras() != null) {
            EmailId = getIntent().getExtras().getString(ResetPasswordActivity.KEY_EMAILID, "");
            OTP = getIntent().getExtras().getInt(ResetPasswordActivity.KEY_OTP, 0);
            Prefix_Index = getIntent().getExtras().getInt(ResetPasswordActivity.KEY_PREFIX_INDEX, 0);
        }

        blankValidator = new BlankValidator(ResetPasswordActivity.this);
        oTPValidator = new OTPValidator(ResetPasswordActivity.this);
        confirmPasswordValidator = new ConfirmPasswordValidator(ResetPasswordActivity.this);

        Typeface medium = FontUtils.getFont(ResetPasswordActivity.this, "Roboto_Medium.ttf");
        Typeface regular = FontUtils.getFont(ResetPasswordActivity.this, "Roboto_Regular.ttf");

        ImageView img_login = (ImageView) findViewById(R.id.img_login);
        img_login.setOnClickListener(this);

        txt_reset_password_title = (TextView)findViewById(R.id.txt_reset_password_title);
        txt_reset_password_title.setTypeface(medium);

        til_otp = (TextInputLayout)findViewById(R.id.til_otp);
        til_otp.setTypeface(regular);
        edt_otp = (EditText)findViewById(R.id.edt_otp);
        edt_otp.setTypeface(regular);

        til_new_password = (TextInputLayout)findViewById(R.id.til_new_password);
        til_new_password.setTypeface(regular);
        edt_new_password = (EditText)findViewById(R.id.edt_new_password);
        edt_new_password.setTypeface(regular);

        til_confirm_password = (TextInputLayout)findViewById(R.id.til_confirm_password);
        til_confirm_password.setTypeface(regular);
        edt_confirm_password = (EditText)findViewById(R.id.edt_confirm_password);
        edt_confirm_password.setTypeface(regular);
        edt_confirm_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                MyBugfender.Log.d(TAG, "onEditorAction actionId = > "+actionId);

                boolean handled = false;
                // Only Search and Done submit the form and report the event as handled; other
                // actions return false and keep their default behaviour.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    CommonUtils.hideSoftKeyboard(v);
                    if(checkValidation()) {
                        StartUserResetPassword();
                    }
                    handled = true;
                }
                return handled;
            }
        });


        TextView txt_submit = (TextView)findViewById(R.id.txt_submit);
        txt_submit.setTypeface(medium);
        txt_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        CommonUtils.hideSoftKeyboard(v);

        // One listener serves both views: the submit text validates and sends, and the login image
        // simply closes this screen.
        if(v.getId() == R.id.txt_submit) {
            if(checkValidation()) {
                StartUserResetPassword();
            }
        } else if(v.getId() == R.id.img_login) {
            finish();
        }

    }

    // ---------------------------------------------  checkValidation  ----------------------------------------------------------
    private boolean checkValidation() {
        // The checks run in order and stop at the first failure, so only one field shakes at a
        // time. For example, a correct code with an empty new password fails the second branch,
        // shakes til_new_password and returns false.
        boolean validated = true;
        // The typed code is compared against the expected code from the intent, converted to a
        // string, so a code of 1234 must be entered as "1234".
        if(!oTPValidator.IsValid(edt_otp, String.valueOf(OTP) , getString(R.string.reset_password_blank_otp), true)) {
            til_otp.startAnimation(AnimationUtils.loadAnimation(ResetPasswordActivity.this, R.anim.shake));
            validated = false;
        } else if(!blankValidator.IsValid(edt_new_password, getString(R.string.reset_password_blank_new_password), true)){
            til_new_password.startAnimation(AnimationUtils.loadAnimation(ResetPasswordActivity.this, R.anim.shake));
            validated = false;
        } else if(!blankValidator.IsValid(edt_confirm_password, getString(R.string.reset_password_blank_confirm_password), true)){
            til_confirm_password.startAnimation(AnimationUtils.loadAnimation(ResetPasswordActivity.this, R.anim.shake));
            validated = false;
        } else if(!confirmPasswordValidator.IsValid(edt_new_password, edt_confirm_password.getText().toString(), true)){
            til_confirm_password.startAnimation(AnimationUtils.loadAnimation(ResetPasswordActivity.this, R.anim.shake));
            validated = false;
        }
        return validated;
    }

    // StartUserResetPassword
    private synchronized void StartUserResetPassword() {
        // A request starts only when none is pending and the network check passes; synchronized
        // keeps the check and the assignment together.
        if(asyncTask_UserResetPassword == null && CommonUtils.CheckNetwork(ResetPasswordActivity.this, null)) {
            asyncTask_UserResetPassword = new AsyncTask_UserResetPassword();
            // From Honeycomb on, the thread-pool executor is used so the task does not wait behind
            // other AsyncTasks on the default serial executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                asyncTask_UserResetPassword.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "UserResetPassword");
            else
                asyncTask_UserResetPassword.execute("UserResetPassword");
        } else if(asyncTask_UserResetPassword == null && !CommonUtils.CheckNetworkNoMessage(ResetPasswordActivity.this)) {
        }
    }

    // StopUserResetPassword
    private synchronized void StopUserResetPassword() {
        // cancel(true) may interrupt the background thread. Clearing the field lets a later submit
        // start a fresh request.
        if (asyncTask_UserResetPassword != null &&  !asyncTask_UserResetPassword.isCancelled()) {
            asyncTask_UserResetPassword.cancel(true);
            asyncTask_UserResetPassword = null;
        }
    }

    // ---------------------------------------------  getProgressDialog  ----------------------------------------------------------
    private ProgressDialog getProgressDialog() {
        ProgressDialog mProgressDialog = new ProgressDialog(ResetPasswordActivity.this);
        mProgressDialog.setMessage(FontUtils.getSpannableFont(ResetPasswordActivity.this, getString(R.string.webservice_loading), "Roboto_Regular.ttf"));
        mProgressDialog.setIndeterminate(true);
        // The back key can cancel the dialog, but a touch outside cannot; either way, a cancel
        // dismisses it and reaches onDismiss.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The activity is the dismiss listener, so a user-cancelled dialog stops the pending
        // request through onDismiss.
        mProgressDialog.setOnDismissListener(this);
        mProgressDialog.show();
        return mProgressDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dismissals made by the code set SystemDismiss first, so they do not cancel here.
        if(!SystemDismiss) {
            MyBugfender.Log.d(TAG , "onDismiss StopUserResetPassword");
            StopUserResetPassword();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed before the activity goes away. The flag is set first so
        // onDismiss skips its stop, and the task is stopped explicitly on the next step.
        if (asyncTask_UserResetPassword != null && asyncTask_UserResetPassword.progressDialog != null) {
            SystemDismiss = true;
            asyncTask_UserResetPassword.progressDialog.dismiss();
        }
        StopUserResetPassword();
    }

    /**
     * Background request whose result is either a UserResetPasswordModel or null; null means no
     * usable response and leads to the server-down alert.
     */
    private class AsyncTask_UserResetPassword extends AsyncTask<String, Integer, Object> implements MyAlertDialog.OnAlertActivityListener {
        /**
         * Kept on the task so onDestroy can dismiss it while a request is still pending.
         */
        private ProgressDialog progressDialog = null;
        private RequestBody formBody = null;
        private String jsonResponse = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset for each new request so a user cancelling this run's dialog is again treated
            // as a cancel.
            SystemDismiss = false;
            progressDialog = getProgressDialog();
            // Built on the UI thread because it reads the EditText; doInBackground then only uses
            // the prepared body. Only the email and new password are sent.
            formBody = new FormBody.Builder()
                    .add("Email", "" + EmailId)
                    .add("Password", "" + edt_new_password.getText())
                    .build();
        }

        @Override
        protected Object doInBackground(String... params) {

            String response = new CommonUtils().OKHTTP_PostConnection( UserResetPassword.getURIV1(Prefix_Index, "user/resetPassword"), formBody);

            // An empty reply, or an activity that is already finishing, yields null; onPostExecute
            // skips all alerts when finishing.
            if(TextUtils.isEmpty(response) || isFinishing()) {
                return null;
            }

            try {
                //Check Permission Token
                if(WebConfig.NoPermission(response)) {
                    UserResetPasswordModel userResetPasswordModel = new UserResetPasswordModel();
                    userResetPasswordModel.setSuccess(false);
                    userResetPasswordModel.setMessage(response);
                    return userResetPasswordModel;
                }
                // Parsing UserResetPasswordModel
                JSONObject jsonObject = new JSONObject(response);
                if(jsonObject != null) {
                    // The parsed object is serialised again and mapped by Gson onto the model's
                    // success and message fields.
                    jsonResponse = jsonObject.toString();

                    Gson gson = new Gson();
                    UserResetPasswordModel userResetPasswordModel = gson.fromJson(jsonResponse, UserResetPasswordModel.class);
                    return userResetPasswordModel;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            try {
                // The flag is set before dismissing so onDismiss does not try to cancel a task
                // that has already finished.
                if (progressDialog != null) {
                    SystemDismiss = true;
                    progressDialog.dismiss();
                }
                // No alert is shown on an activity that is closing.
                if (!isFinishing()) {
                    if (result != null) {
                        if (result instanceof UserResetPasswordModel) {
                            UserResetPasswordModel userResetPasswordModel = (UserResetPasswordModel) result;
                            if (userResetPasswordModel.getSuccess()) {
                                MyAlertDialog myAlertDialog = new MyAlertDialog(ResetPasswordActivity.this);
                                // This task is passed as the listener with the finish flag set, so
                                // pressing OK or back on the success alert closes the screen
                                // through onPositiveClick or onBackPressedAlert.
                                myAlertDialog.setMyAlertDialog(0, null, "" + userResetPasswordModel.getMessage(), true, getString(R.string.alert_OK), false, null, true, null, this);
                                myAlertDialog.show();

                                MyBugfender.Log.d(TAG, "UserResetPassword Parsing Successfully.");
                            } else {
                                // Check Token
                                if(!LogoutUtils.isTokenInvaild(ResetPasswordActivity.this, userResetPasswordModel.getMessage())) {
                                    MyAlertDialog myAlertDialog = new MyAlertDialog(ResetPasswordActivity.this);
                                    // No listener and no finish flag, so after a failure the user
                                    // stays on the form and can retry.
                                    myAlertDialog.setMyAlertDialog(0, null, "" + userResetPasswordModel.getMessage(), true, getString(R.string.alert_OK), false, null, false, null, null);
                                    myAlertDialog.show();
                                }
                            }
                        }
                    } else {
                        MyBugfender.Log.d(TAG, getString(R.string.server_down_message));
                        MyAlertDialog myAlertDialog = new MyAlertDialog(ResetPasswordActivity.this);
                        myAlertDialog.setMyAlertDialog(R.drawable.ic_network, getString(R.string.server_down_title), getString(R.string.server_down_message), true, getString(R.string.alert_OK), false, null, false, null, null);
                        myAlertDialog.show();
                    }
                }
            }catch(Exception e) {
               e.printStackTrace();
            }
            // Cleared after the try block, even when showing an alert throws, so a new submit is
            // allowed afterwards.
            asyncTask_UserResetPassword = null;
        }

        @Override
        public void onPositiveClick(boolean isfinish, Object tag) {
            // Only the success alert sets this flag; the failure alerts pass no listener.
            if(isfinish) {
                finish();
            }
        }

        @Override
        public void onNegativeClick(Object tag) {

        }

        @Override
        public void onBackPressedAlert(boolean isfinish, Object tag) {
            // Backing out of the success alert closes the screen just as OK does.
            if(isfinish) {
                finish();
            }
        }
    }
}
