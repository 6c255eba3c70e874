/*
 * Loads the signed-in user's prospect history from a web service and shows it as a divided
 * vertical RecyclerView list. onCreate opens the private preferences, and onActivityCreated both
 * offsets the root layout below the status and action bars and starts the fetch through
 * reloadData. The inner AsyncTask shows a progress dialog and builds the auth form on the UI
 * thread, posts and parses with Gson on a worker thread, then dismisses the dialog and either
 * binds an adapter or shows an alert. The task field doubles as a "fetch running" flag, and
 * SystemDismiss lets onDismiss tell a back-press cancel from the task closing its own dialog.
 */
package com.melretia.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.bugfender.MyBugfender;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.LinearLayout;

import com.melretia.activity.R;
import com.melretia.adapter.ProspectHistoryAdapter;
import com.melretia.model.ProspectHistoryModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.LogoutUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.utility.recyclerview.DividerItemDecoration;
import com.melretia.webservice.SurveyQuestion;
import com.melretia.webservice.WebConfig;
import com.prinerex.FontUtils;
import com.google.gson.Gson;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Use the {@link FragmentProspectHistory#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FragmentProspectHistory extends Fragment implements DialogInterface.OnDismissListener {
    private static final String TAG = FragmentProspectHistory.class.getName();

    private LinearLayout llProspectHistoryRoot;

    private RecyclerView rvProspectHistory;
    private ProspectHistoryAdapter prospectHistoryAdapter;

    /**
     * Measured in onActivityCreated and forced to 0 inside the layout listener below API 19, so it
     * only feeds the top margin.
     */
    private int StatusBarHeight = 0;

    /**
     * True only between onPostExecute dismissing the dialog and the next onPreExecute, so
     * onDismiss skips cancelling when the task closes its own dialog.
     */
    private boolean SystemDismiss = false;
    private SharedPreferences mSharedPreferences_Private = null;

    /**
     * Non-null while a fetch is in flight; StartFetchProspectHistoryList refuses to start another
     * until onPostExecute or stopFetchProspectHistoryList clears it.
     */
    private AsyncTask_FetchProspectHistoryList asyncTask_FetchProspectHistoryList = null;

    /**
     * Cached in onAttach so getFragmentActivity can still return it when getActivity() would not.
     */
    private Activity activity = null;

    public FragmentProspectHistory() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param bundle Bundle
     * @return A new instance of fragment FragmentProspectHistory.
     */
    public static FragmentProspectHistory newInstance(Bundle bundle) {
        FragmentProspectHistory fragment = new FragmentProspectHistory();

        // A null bundle leaves the arguments unset rather than setting an empty Bundle.
        if (bundle != null) {
            fragment.setArguments(bundle);
        }

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mode 0 is MODE_PRIVATE; the task later reads the auth token and server prefix index from
        // these preferences.
        mSharedPreferences_Private = getFragmentActivity().getSharedPreferences("CocoColaSharedpreferences", 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MyBugfender.Log.d(TAG, "onCreateView " + getClass().getSimpleName());
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_prospect_history, container, false);

        llProspectHistoryRoot = (LinearLayout) rootView.findViewById(R.id.llProspectHistoryRoot);
        //Init RecyclerView
        rvProspectHistory = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MyBugfender.Log.d(TAG, "onActivityCreated " + getClass().getSimpleName());

        if (getFragmentActivity() != null) {
            StatusBarHeight = CommonUtils.getStatusBarHeight(getFragmentActivity());
            // Once laid out, push the root below the status bar and action bar
            llProspectHistoryRoot.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removing the listener first makes it run once; the margin change
                            // below causes another layout pass that would otherwise re-enter it.
                            llProspectHistoryRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)
                                    llProspectHistoryRoot.getLayoutParams();
                            if (Build.VERSION.SDK_INT < 19) {
                                // Forget StatusBar
                                StatusBarHeight = 0;
                            }
                            // Example: if the helpers return 24 and 56, the top margin is 80, or
                            // just 56 below API 19.
                            int Top = StatusBarHeight + CommonUtils.getActionBarHeight(getFragmentActivity());
                            params.setMargins(0, Top, 0, 0);
                            llProspectHistoryRoot.setLayoutParams(params);
                            llProspectHistoryRoot.requestLayout();
                        }
                    });
            // Runs right away, not after layout, so the fetch and the margin adjustment proceed
            // independently.
            reloadData();

        }
    }

    /**
     * Safe to call repeatedly: while a fetch is running the call does nothing.
     */
    public void reloadData() {
        if (getFragmentActivity() != null) {
            StartFetchProspectHistoryList();
        }
    }

    public Activity getFragmentActivity() {
        // Falls back to getActivity() only when nothing was cached; a null result is not locked
        // in, so a later call tries again.
        if (activity == null) {
            activity = getActivity();
        } else {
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

    private synchronized void StartFetchProspectHistoryList() {
        // Both conditions must hold: no task in flight and the network check passing, so duplicate
        // calls never stack requests.
        if (asyncTask_FetchProspectHistoryList == null && CommonUtils.CheckNetwork(getFragmentActivity(), null)) {
            asyncTask_FetchProspectHistoryList = new AsyncTask_FetchProspectHistoryList();

            // From Honeycomb on, plain execute() runs tasks serially, so the thread pool is chosen
            // to keep this fetch from queuing behind other AsyncTasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                asyncTask_FetchProspectHistoryList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{"SurveyQuestion"});
            } else {
                asyncTask_FetchProspectHistoryList.execute(new String[]{"SurveyQuestion"});
            }
        } else if (asyncTask_FetchProspectHistoryList == null && CommonUtils.CheckNetworkNoMessage(getFragmentActivity()) == false) {
            // Offline and Network And Internet Not Available
        }
    }

    private synchronized void stopFetchProspectHistoryList() {
        // cancel(true) makes AsyncTask skip onPostExecute, so this method must clear the field
        // itself or no later fetch could start.
        if (asyncTask_FetchProspectHistoryList != null && asyncTask_FetchProspectHistoryList.isCancelled() == false) {
            asyncTask_FetchProspectHistoryList.cancel(true);
            if (asyncTask_FetchProspectHistoryList.progressDialog != null && asyncTask_FetchProspectHistoryList.progressDialog.isShowing()) {
                // This dismiss re-enters onDismiss with SystemDismiss false and calls this method
                // again on the same thread; the lock is reentrant and isCancelled() is now true,
                // so that inner call does nothing.
                asyncTask_FetchProspectHistoryList.progressDialog.dismiss();
            }
            asyncTask_FetchProspectHistoryList = null;
        }
    }

    private ProgressDialog getProgressDialog() {
        ProgressDialog mProgressDialog = new ProgressDialog(getFragmentActivity());
        mProgressDialog.setMessage(FontUtils.getSpannableFont(getFragmentActivity(), getString(R.string.webservice_loading), "Roboto_Regular.ttf"));
        mProgressDialog.setIndeterminate(true);
        // Back can dismiss the dialog, which cancels the fetch through onDismiss, but a touch
        // outside cannot.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The fragment's onDismiss is the only link between closing this dialog and stopping the
        // task.
        mProgressDialog.setOnDismissListener(this);
        mProgressDialog.show();

        return mProgressDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only a dismissal the task did not make itself, such as a back press, is treated as a
        // user cancel.
        if (SystemDismiss == false) {
            MyBugfender.Log.d(TAG, "onDismiss StopSurveyQuestion");
            stopFetchProspectHistoryList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the network call and closes the dialog so no result is delivered after the
        // fragment is gone.
        stopFetchProspectHistoryList();
    }

    private class AsyncTask_FetchProspectHistoryList extends AsyncTask<String, String, Object> {
        /**
         * Kept on the task so stopFetchProspectHistoryList can close it from outside.
         */
        private ProgressDialog progressDialog = null;

        private RequestBody formBody = null;
        private String jsonResponse = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Reset before the dialog is shown so a back press during this fetch counts as a
            // cancel.
            SystemDismiss = false;

            progressDialog = getProgressDialog();

            // Built here on the UI thread; a missing token is sent as an empty string.
            formBody = new FormBody.Builder()
                    .add("authToken", "" + mSharedPreferences_Private.getString("sp_authtoken", ""))
                    .build();
        }

        @Override
        protected Object doInBackground(String... params) {

            // Blocking POST to the "prospect/list" path, with the base URL chosen by the stored
            // prefix index (default 0).
            String response = new CommonUtils().OKHTTP_PostConnection(SurveyQuestion.getURIV1(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "prospect/list"), formBody);

            // An empty response or a finishing activity falls through to null, which onPostExecute
            // reports as the server being down.
            if (TextUtils.isEmpty(response) == false && getFragmentActivity().isFinishing() == false) {
                try {
                    // A no-permission response is turned into a failed model with the message
                    // "Token not valid", so onPostExecute hands it to LogoutUtils instead of
                    // parsing it.
                    if (WebConfig.NoPermission(response)) {
                        ProspectHistoryModel prospectHistoryModel = new ProspectHistoryModel();
                        prospectHistoryModel.setSuccess(false);
                        prospectHistoryModel.setMessage("Token not valid");
                        return prospectHistoryModel;
                    }

                    // Parsing into JSONObject first rejects anything that is not a JSON object by
                    // throwing, which is caught below and yields null.
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject != null) {
                        jsonResponse = jsonObject.toString();

                        Gson gson = new Gson();
                        // Gson maps the normalised JSON text onto ProspectHistoryModel fields.
                        return gson.fromJson(jsonResponse, ProspectHistoryModel.class);
                    }

                } catch (Exception e) {
                    // Any parse or network exception ends with the null result below.
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null) {
                    // Set before dismiss so the synchronous onDismiss call does not cancel this
                    // already-finished task.
                    SystemDismiss = true;
                    progressDialog.dismiss();
                }

                // UI is only touched while the activity is still alive.
                if (getFragmentActivity().isFinishing() == false) {
                    if (result != null) {
                        if (result instanceof ProspectHistoryModel) {
                            ProspectHistoryModel prospectHistoryModel = (ProspectHistoryModel) result;

                            if (prospectHistoryModel.getSuccess()) {
                                // A new adapter is built from the whole model on each successful
                                // fetch, replacing any earlier one.
                                prospectHistoryAdapter = new ProspectHistoryAdapter(getFragmentActivity(), prospectHistoryModel);

                                //Init Layoutmanager
                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getFragmentActivity().getApplicationContext());
                                rvProspectHistory.setLayoutManager(mLayoutManager);
                                rvProspectHistory.setItemAnimator(new DefaultItemAnimator());
                                rvProspectHistory.addItemDecoration(new DividerItemDecoration(getFragmentActivity(), 1));
                                rvProspectHistory.setAdapter(prospectHistoryAdapter);

                            } else {
                                //Invalid token is handled by LogoutUtils, other failures show the message
                                if (LogoutUtils.isTokenInvaild(getFragmentActivity(), prospectHistoryModel.getMessage()) == false) {
                                    // Alert with only the server's message and an OK button; the
                                    // string concatenation shows "null" rather than failing when
                                    // the message is missing.
                                    MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
                                    myAlertDialog.setMyAlertDialog(0, null, "" + prospectHistoryModel.getMessage(), true, getString(R.string.alert_OK), false, null, false, null, null);
                                    myAlertDialog.show();
                                }
                            }
                        }
                    } else {
                        // A null result covers empty responses, parse failures and exceptions
                        // alike, so all of them show the same server-down alert.
                        MyBugfender.Log.d(TAG, getString(R.string.server_down_message));

                        MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
                        myAlertDialog.setMyAlertDialog(R.drawable.ic_network, getString(R.string.server_down_title).toString(), getString(R.string.server_down_message), true, getString(R.string.alert_OK), false, null, false, null, null);
                        myAlertDialog.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Cleared after every outcome, including caught exceptions, so a later reloadData can
            // start a new fetch.
            asyncTask_FetchProspectHistoryList = null;
        }

    }
}
