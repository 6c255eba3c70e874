/*
 * Shows a reset-password form that sends a new password to the user/update web service and stores
 * a once-a-day notification preference. Field validation runs first, and only then does
 * StartUserUpdate launch a single AsyncTask_UserUpdate. That task reads the form and auth token on
 * the UI thread, posts them in the background and shows an alert from the parsed result. The
 * SystemDismiss flag and the asyncTask_UserUpdate field are shared between the task, the progress
 * dialog's dismiss listener and onDestroy, so that only a user dismissal cancels the request.
 */
package com.melretia.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.bugfender.MyBugfender;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.melretia.activity.R;
import com.melretia.model.UserUpdateModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.LogoutUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.validator.BlankValidator;
import com.melretia.validator.ConfirmPasswordValidator;
import com.melretia.webservice.UserUpdate;
import com.melretia.webservice.WebConfig;
import com.prinerex.FontUtils;
import com.google.gson.Gson;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Fragment class for Reset Password...!
 */
public class FragmentResetPassword extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, DialogInterface.OnDismissListener {

    // LOG Cat
    private static final String TAG = FragmentResetPassword.class.getName();

    // Shared preferences
    private SharedPreferences mSharedPreferences_Private = null;
    /**
     * Loaded once in onCreate and reused for every label, so onCreate must run before onCreateView
     * applies them.
     */
    private Typeface medium = null, regular = null;

    /**
     * Header label above the password field, styled with the medium typeface.
     */
    private TextView txt_password = null;
    /**
     * Wrapper around edt_password; checkValidation shakes it when the new password is blank.
     */
    private TextInputLayout til_password = null;
    private EditText edt_password = null;

    private TextInputLayout til_retype_password = null;
    /**
     * Its IME Done or Search action submits the form just like tapping the update button.
     */
    private EditText edt_retype_password = null;

    /**
     * Only txt_update_password gets a click listener; the other labels are styled only.
     */
    private TextView txt_update_password = null, txt_notification = null, txt_once_in_a_day = null, txt_once_in_a_day_message = null;

    /**
     * Mirrors the sp_onceinaday preference, which onCheckedChanged writes back on each toggle.
     */
    private Switch switch_yesno = null;

    // Validators
    private BlankValidator blankValidator = null;
    /**
     * Consulted only when the two trimmed passwords differ, as ordered in checkValidation.
     */
    private ConfirmPasswordValidator confirmPasswordValidator = null;

    //Acticity Context
    private Activity activity = null;

    // Asyntask
    private AsyncTask_UserUpdate asyncTask_UserUpdate = null;

    // Dialog Control
    private boolean SystemDismiss = false;

    /**
     * A null bundle leaves the fragment's arguments unset rather than setting an empty Bundle.
     */
    public static FragmentResetPassword newInstance(Bundle bundle) {
        FragmentResetPassword fragment = new FragmentResetPassword();
        if (bundle != null)
            fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyBugfender.Log.d(TAG, "onCreate " + getClass().getSimpleName());
        // Private preferences supply the auth token, the URL prefix index and the notification
        // switch state.
        mSharedPreferences_Private = getFragmentActivity().getSharedPreferences("CocoColaSharedpreferences", Activity.MODE_PRIVATE);
        medium = FontUtils.getFont(getFragmentActivity(), "Roboto_Medium.ttf");
        regular = FontUtils.getFont(getFragmentActivity(), "Roboto_Regular.ttf");
        blankValidator = new BlankValidator(getFragmentActivity());
        confirmPasswordValidator = new ConfirmPasswordValidator(getFragmentActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MyBugfender.Log.d(TAG, "onCreateView " + getClass().getSimpleName());
        View rootView = inflater.inflate(R.layout.fragment_resetpassword, container, false);
        txt_password = (TextView) rootView.findViewById(R.id.txt_password);
        txt_password.setTypeface(medium);
        til_password = (TextInputLayout) rootView.findViewById(R.id.til_password);
        til_password.setTypeface(regular);
        edt_password = (EditText) rootView.findViewById(R.id.edt_password);
        edt_password.setTypeface(regular);

        til_retype_password = (TextInputLayout) rootView.findViewById(R.id.til_retype_password);
        til_retype_password.setTypeface(regular);
        edt_retype_password = (EditText) rootView.findViewById(R.id.edt_retype_password);
        edt_retype_password.setTypeface(regular);
        edt_retype_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                MyBugfender.Log.d(TAG, "onEditorAction actionId = > " + actionId);
                boolean result = false;
                // Only Search and Done are consumed and return true; any other action returns
                // false so the default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    CommonUtils.hideSoftKeyboard(v);
                    if (checkValidation())
                        StartUserUpdate();
                    result = true;
                }
                return result;
            }
        });

        txt_update_password = (TextView) rootView.findViewById(R.id.txt_update_password);
        txt_update_password.setTypeface(medium);
        txt_update_password.setOnClickListener(this);

        txt_notification = (TextView) rootView.findViewById(R.id.txt_notification);
        txt_notification.setTypeface(medium);

        txt_once_in_a_day = (TextView) rootView.findViewById(R.id.txt_once_in_a_day);
        txt_once_in_a_day.setTypeface(regular);

        txt_once_in_a_day_message = (TextView) rootView.findViewById(R.id.txt_once_in_a_day_message);
        txt_once_in_a_day_message.setTypeface(regular);

        switch_yesno = (Switch) rootView.findViewById(R.id.switch_yesno);
        switch_yesno.setTextOn("Yes");
        switch_yesno.setTextOff("No");
        // The switch defaults to checked when no value is stored. The state is set before the
        // listener is attached, so restoring it does not write the preference back.
        switch_yesno.setChecked(mSharedPreferences_Private.getBoolean("sp_onceinaday", true));
        switch_yesno.setOnCheckedChangeListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MyBugfender.Log.d(TAG, "onActivityCreated " + getClass().getSimpleName());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MyBugfender.Log.d(TAG, "onViewCreated " + getClass().getSimpleName());
    }

    /**
     * Get Activity Context from Fragment
     *
     * @return Activity
     */
    public Activity getFragmentActivity() {
        // Caches the first non-null activity, which onAttach also sets, so later calls return it
        // without querying the fragment again.
        if (activity == null) {
            activity = getActivity();
            return activity;
        }
        return activity;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        MyBugfender.Log.d(TAG, "onAttach " + getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MyBugfender.Log.d(TAG, "onResume " + getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MyBugfender.Log.d(TAG, "onPause " + getClass().getSimpleName());
    }

    @Override
    public void onStart() {
        super.onStart();
        MyBugfender.Log.d(TAG, "onStart " + getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
        MyBugfender.Log.d(TAG, "onStop " + getClass().getSimpleName());

    }

    @Override
    public void onDetach() {
        super.onDetach();
        MyBugfender.Log.d(TAG, "onDetach " + getClass().getSimpleName());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        MyBugfender.Log.d(TAG, "onViewStateRestored " + getClass().getSimpleName());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        MyBugfender.Log.d(TAG, "onSaveInstanceState " + getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyBugfender.Log.d(TAG, "onDestroyView " + getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyBugfender.Log.d(TAG, "onDestroy " + getClass().getSimpleName());
        // Dismisses the progress dialog and cancels any request still in flight when the fragment is destroyed.
        if (asyncTask_UserUpdate != null && asyncTask_UserUpdate.progressDialog != null) {
            // Raising the flag first stops onDismiss from treating this as a user cancel.
            // StopUserUpdate is then called directly on the next line anyway.
            SystemDismiss = true;
            asyncTask_UserUpdate.progressDialog.dismiss();
        }
        StopUserUpdate();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor mEditor = mSharedPreferences_Private.edit();
        mEditor.putBoolean("sp_onceinaday", isChecked);
        mEditor.apply();
    }

    @Override
    public void onClick(View v) {
        CommonUtils.hideSoftKeyboard(v);
        switch (v.getId()) {
            case R.id.txt_update_password:
                // The request starts only when all three checks in checkValidation pass.
                if (checkValidation())
                    StartUserUpdate();
                break;
        }
    }

    /**
     * Validation Checking
     *
     * @return Is valid
     */
    private boolean checkValidation() {
        // Checks run in order and stop at the first failure, so only one field shakes at a time.
        if (!blankValidator.IsValid(edt_password, getString(R.string.reset_password_blank_new_password), true)) {
            til_password.startAnimation(AnimationUtils.loadAnimation(getFragmentActivity(), R.anim.shake));
            return false;
        } else if (!blankValidator.IsValid(edt_retype_password, getString(R.string.reset_password_blank_confirm_password), true)) {
            til_retype_password.startAnimation(AnimationUtils.loadAnimation(getFragmentActivity(), R.anim.shake));
            return false;
        } else if (!edt_password.getText().toString().trim().equals(edt_retype_password.getText().toString().trim())
                && !confirmPasswordValidator.IsValid(edt_password, edt_retype_password.getText().toString().trim(), true)) {
            til_retype_password.startAnimation(AnimationUtils.loadAnimation(getFragmentActivity(), R.anim.shake));
            return false;
        }
        return true;
    }

    /**
     * Start Get User Update WebService with Network Checking
     */
    private synchronized void StartUserUpdate() {
        // A non-null asyncTask_UserUpdate means a request is already running, so repeated taps or
        // Done presses do not start a second one.
        if (asyncTask_UserUpdate == null && CommonUtils.CheckNetwork(getFragmentActivity(), null)) {
            asyncTask_UserUpdate = new AsyncTask_UserUpdate();
            // From Honeycomb on, the thread-pool executor is used so this request runs in parallel
            // instead of queuing behind other AsyncTasks on the serial executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                asyncTask_UserUpdate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "UserUpdate");
            else
                asyncTask_UserUpdate.execute("UserUpdate");
        } else if (asyncTask_UserUpdate == null && !CommonUtils.CheckNetworkNoMessage(getFragmentActivity())) {

        }
    }

    /**
     * Cancel Get User Update WebService
     */
    private synchronized void StopUserUpdate() {
        // The field is cleared here because a cancelled AsyncTask gets onCancelled instead of
        // onPostExecute, whose last line would otherwise reset it. Without this, StartUserUpdate
        // could never start again.
        if (asyncTask_UserUpdate != null && !asyncTask_UserUpdate.isCancelled()) {
            asyncTask_UserUpdate.cancel(true);
            asyncTask_UserUpdate = null;
        }
    }

    /**
     * Get Progress Dialog
     *
     * @return ProgressDialog
     */
    private ProgressDialog getProgressDialog() {
        ProgressDialog mProgressDialog = new ProgressDialog(getFragmentActivity());
        mProgressDialog.setMessage(FontUtils.getSpannableFont(getFragmentActivity(), getString(R.string.webservice_loading), "Roboto_Regular.ttf"));
        mProgressDialog.setIndeterminate(true);
        // Back can cancel the dialog but a touch outside cannot. A back press therefore reaches
        // onDismiss with SystemDismiss false and cancels the request.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setOnDismissListener(this);
        mProgressDialog.show();
        return mProgressDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dismissals made by code set SystemDismiss to true first, so only a user dismissal
        // cancels the running task.
        if (!SystemDismiss) {
            MyBugfender.Log.d(TAG, "onDismiss StopUserUpdate");
            StopUserUpdate();
        }
    }

    /**
     * Async Task for Get User Update WebService
     */
    private class AsyncTask_UserUpdate extends AsyncTask<String, Integer, Object> implements MyAlertDialog.OnAlertActivityListener {

        // Progress Dialog
        private ProgressDialog progressDialog = null;
        // Request Parameter
        private RequestBody formBody = null;
        // Response of WebService
        private String jsonResponse = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset for each run, so a flag left true by an earlier code dismissal cannot hide a
            // user cancel of this one.
            SystemDismiss = false;
            progressDialog = getProgressDialog();
            // The body is built here on the UI thread because doInBackground must not read the
            // EditText. The password is sent trimmed, matching the trimmed comparison in
            // checkValidation.
            formBody = new FormBody.Builder()
                    .add("authToken", mSharedPreferences_Private.getString("sp_authtoken", ""))
                    .add("Password", "" + edt_password.getText().toString().trim()).build();
        }

        @Override
        protected Object doInBackground(String... params) {
            // The URL is built from the stored prefix index, with 0 used when none is saved, plus
            // the user/update path.
            String response = new CommonUtils().OKHTTP_PostConnection(UserUpdate.getURIV1(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "user/update"), formBody);
            // An empty response or a finishing activity returns null, which onPostExecute turns
            // into the server-down alert.
            if (!TextUtils.isEmpty(response) && !getFragmentActivity().isFinishing()) {
                try {
                    // A permission failure becomes a synthetic unsuccessful model instead of being
                    // parsed. Its message then goes through the same token check in onPostExecute
                    // as any server failure.
                    if (WebConfig.NoPermission(response)) {
                        UserUpdateModel userUpdateModel = new UserUpdateModel();
                        userUpdateModel.setSuccess(false);
                        userUpdateModel.setMessage("Token not valid");
                        return userUpdateModel;
                    }
                    // Parsing with JSONObject first makes malformed text throw, so the catch
                    // returns null. Gson then maps the normalised string onto UserUpdateModel.
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null) {
                        jsonResponse = jsonObject.toString();
                        Gson gson = new Gson();
                        return gson.fromJson(jsonResponse, UserUpdateModel.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                // Marks the dismissal as coming from code so onDismiss does not call
                // StopUserUpdate on a task that has already finished.
                if (progressDialog != null) {
                    SystemDismiss = true;
                    progressDialog.dismiss();
                }
                if (!getFragmentActivity().isFinishing()) {
                    if (result != null) {
                        if (result instanceof UserUpdateModel) {
                            UserUpdateModel userUpdateModel = (UserUpdateModel) result;
                            if (userUpdateModel.getSuccess()) {
                                MyAlertDialog mAlertDialog = new MyAlertDialog(getFragmentActivity());
                                // The success alert registers this task as its listener. Its
                                // positive and back callbacks then log out when isRemove is true.
                                mAlertDialog.setMyAlertDialog(0, "" + userUpdateModel.getMessage(), getString(R.string.reset_password_success_message), true, getString(R.string.alert_OK), false, null, true, null, this);
                                mAlertDialog.show();
                                MyBugfender.Log.d(TAG, "UserUpdate Parsing Successfully.");
                            } else if (!LogoutUtils.isTokenInvaild(getFragmentActivity(), userUpdateModel.getMessage())) {
                                MyAlertDialog mAlertDialog = new MyAlertDialog(getFragmentActivity());
                                mAlertDialog.setMyAlertDialog(0, null, "" + userUpdateModel.getMessage(), true, getString(R.string.alert_OK), false, null, false, null, null);
                                mAlertDialog.show();
                            }
                        }
                    } else {
                        // Null covers an empty response, a finishing activity at request time and
                        // any parse exception.
                        MyBugfender.Log.d(TAG, getString(R.string.server_down_message));
                        MyAlertDialog mAlertDialog = new MyAlertDialog(getFragmentActivity());
                        mAlertDialog.setMyAlertDialog(R.drawable.ic_network, getString(R.string.server_down_title), getString(R.string.server_down_message), true, getString(R.string.alert_OK), false, null, false, null, null);
                        mAlertDialog.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared outside the try so that even after an exception a new update can be started.
            asyncTask_UserUpdate = null;
        }

        @Override
        public void onPositiveClick(boolean isRemove, Object tag) {
            // Only the success alert has this task as listener, so logout can follow only a
            // successful update.
            if (isRemove)
                LogoutUtils.doLogout(getFragmentActivity());
        }

        @Override
        public void onNegativeClick(Object tag) {

        }

        @Override
        public void onBackPressedAlert(boolean isRemove, Object tag) {
            // Handles a back press on the alert the same way as the positive button.
            if (isRemove)
                LogoutUtils.doLogout(getFragmentActivity());
        }
    }
}
