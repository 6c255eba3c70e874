/*
 * Fetches a cooler status report for the logged-in user's outlet from a web service and shows it
 * in this fragment. onCreate loads typefaces, private preferences and the login model, and
 * onCreateView binds the views. onActivityCreated then offsets the refresh bar below the status
 * bar and calls reloadData, which starts AsyncTask_InfoCoolerStatus. The task shows a progress
 * dialog, posts the auth token and outlet code, and maps the JSON reply to a CoolerStatusModel
 * that onPostExecute writes into the latest-record views and the summary rows. The
 * asyncTask_InfoCoolerStatus field is non-null while a request runs, which blocks a second start
 * until the task or a cancel clears it.
 */
package com.melretia.fragment.retailer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.bugfender.MyBugfender;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melretia.activity.R;
import com.melretia.model.UserLoginModel;
import com.melretia.modelretailer.coolerstatus.CoolerStatusModel;
import com.melretia.modelretailer.coolerstatus.LatestRecord;
import com.melretia.modelretailer.coolerstatus.Summary;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.DateUtils;
import com.melretia.utility.GsonParserUtils;
import com.melretia.utility.LogoutUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.viewgeneratorretailer.CoolerStatusRowView;
import com.melretia.webservice.WebConfig;
import com.melretia.webserviceretailer.InfoCoolerStatus;
import com.prinerex.FontUtils;
import com.google.gson.Gson;

import java.util.Date;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Implements OnDismissListener so that dismissing the loading dialog can cancel the request, and
 * OnClickListener so that the refresh icon can trigger reloadData.
 */
public class FragmentRetailerCoolerStatus extends Fragment implements DialogInterface.OnDismissListener, View.OnClickListener {
    private static final String TAG = FragmentRetailerCoolerStatus.class.getName();

    /**
     * A null bundle leaves the fragment with no arguments set; otherwise the bundle is attached
     * unchanged.
     */
    public static FragmentRetailerCoolerStatus newInstance(Bundle bundle) {
        FragmentRetailerCoolerStatus fragment = new FragmentRetailerCoolerStatus();
        if (bundle != null) {
            // If we are started with arguments, then take them.
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    /**
     * Private preferences supply the auth token ("sp_authtoken") and the server prefix index
     * ("sp_prefix_index") read by the background task.
     */
    private SharedPreferences mSharedPreferences_Private = null;
    /**
     * Both typefaces are loaded in onCreate and applied in onCreateView, which the fragment
     * lifecycle always runs afterwards, so they are set before any TextView uses them.
     */
    private Typeface medium = null;
    private LinearLayout llayCoolerStausRoot;
    private Typeface regular = null;
    /**
     * May be null; the request then omits the outlet code instead of failing.
     */
    private UserLoginModel userLoginModel = null;
    /**
     * Status bar height in pixels, used as the refresh bar's top margin; it is reset to 0 below
     * API 19.
     */
    private int StatusBarHeight = 0;
    // Screen Margin
    // Refresh
    private RelativeLayout rlay_refresh_container = null;
    private ImageView img_refresh;
    private TextView txt_datetime = null;
    private ImageView img_door = null;
    private TextView txt_door = null;
    private ImageView img_temp = null;
    private TextView txt_temp = null;
    private ImageView img_light = null;
    private TextView txt_light = null;
    private ImageView img_planogram = null;
    private TextView txt_planogram = null;
    private TextView txt_planogram_title = null;
    private ImageView img_stock = null;
    private TextView txt_stock = null;
    private TextView txt_frontstock_title = null;
    private ImageView img_purity = null;
    private TextView txt_purity = null;
    private TextView txt_purity_title = null;
    /**
     * The scroll view wraps llay_status_parentcontainer, whose children are rebuilt on every
     * successful response.
     */
    private HorizontalScrollView hsview_status_parentcontainer = null;
    private LinearLayout llay_status_parentcontainer = null;

    //============================================ Activity Fragment ==================//


    private Activity activity = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyBugfender.Log.d(TAG, "onCreate " + getClass().getSimpleName());
        medium = FontUtils.getFont(getFragmentActivity(), "Roboto_Medium.ttf");
        regular = FontUtils.getFont(getFragmentActivity(), "Roboto_Regular.ttf");
        // Same private preferences file that the auth token and prefix index are read from in the
        // task.
        mSharedPreferences_Private = getFragmentActivity().getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);
        userLoginModel = GsonParserUtils.getUserLoginModel(getFragmentActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MyBugfender.Log.d(TAG, "onCreateView " + getClass().getSimpleName());
        View rootView = inflater.inflate(R.layout.fragment_retailer_coolerstatus, container, false);
        llayCoolerStausRoot = (LinearLayout) rootView.findViewById(R.id.llayCoolerStausRoot);
        rlay_refresh_container = (RelativeLayout) rootView.findViewById(R.id.rlay_refresh_container);
        img_refresh = (ImageView) rootView.findViewById(R.id.img_refresh);
        // Clicks on the refresh icon are routed through onClick, which matches on the view id.
        img_refresh.setOnClickListener(this);

        txt_datetime = (TextView) rootView.findViewById(R.id.txt_datetime);
        txt_datetime.setTypeface(medium);
        img_door = (ImageView) rootView.findViewById(R.id.img_door);
        txt_door = (TextView) rootView.findViewById(R.id.txt_door);
        txt_door.setTypeface(regular);

        img_temp = (ImageView) rootView.findViewById(R.id.img_temp);
        txt_temp = (TextView) rootView.findViewById(R.id.txt_temp);
        txt_temp.setTypeface(regular);

        img_light = (ImageView) rootView.findViewById(R.id.img_light);
        txt_light = (TextView) rootView.findViewById(R.id.txt_light);
        txt_light.setTypeface(regular);

        img_planogram = (ImageView) rootView.findViewById(R.id.img_planogram);
        txt_planogram = (TextView) rootView.findViewById(R.id.txt_planogram);
        txt_planogram.setTypeface(regular);
        txt_planogram_title = (TextView) rootView.findViewById(R.id.txt_planogram_title);
        txt_planogram_title.setTypeface(regular);


        img_stock = (ImageView) rootView.findViewById(R.id.img_stock);
        txt_stock = (TextView) rootView.findViewById(R.id.txt_stock);
        txt_stock.setTypeface(regular);
        txt_frontstock_title = (TextView) rootView.findViewById(R.id.txt_frontstock_title);
        txt_frontstock_title.setTypeface(regular);

        img_purity = (ImageView) rootView.findViewById(R.id.img_purity);
        txt_purity = (TextView) rootView.findViewById(R.id.txt_purity);
        txt_purity.setTypeface(regular);
        txt_purity_title = (TextView) rootView.findViewById(R.id.txt_purity_title);
        txt_purity_title.setTypeface(regular);

        hsview_status_parentcontainer = (HorizontalScrollView) rootView.findViewById(R.id.hsview_status_parentcontainer);
        llay_status_parentcontainer = (LinearLayout) rootView.findViewById(R.id.llay_status_parentcontainer);

        return rootView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MyBugfender.Log.d(TAG, "onActivityCreated " + getClass().getSimpleName());
        // Skips layout and loading when no host activity is available.
        if (getFragmentActivity() != null) {
            StatusBarHeight = CommonUtils.getStatusBarHeight(getFragmentActivity());

            // The listener removes itself first, so the margin change it makes, which causes
            // another layout pass, does not run it again.
            rlay_refresh_container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    rlay_refresh_container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rlay_refresh_container.getLayoutParams();
                    int Top;
                    // On API 19 and above the margin equals the status bar height, for example 72
                    // px gives a top margin of 72; below 19 the margin is 0.
                    if (Build.VERSION.SDK_INT < 19) {
                        StatusBarHeight = 0;
                    }
                    Top = StatusBarHeight;
                    params.setMargins(0, Top, 0, 0);
                    rlay_refresh_container.setLayoutParams(params);
                    rlay_refresh_container.requestLayout();
                }
            });
            // Loading starts immediately and does not wait for the layout listener to run.
            reloadData();
        }
    }

    /**
     * Entry point for both the first load and the refresh icon; it does nothing while the fragment
     * has no activity.
     */
    public void reloadData() {
        if (getFragmentActivity() != null) {
            StartInfoCoolerStatus();
        }

    }


    /**
     * Returns the cached activity when present; otherwise it caches whatever getActivity returns,
     * which can be null before attach.
     */
    public Activity getFragmentActivity() {
        if (activity == null) {
            activity = getActivity();
            return activity;
        } else {
            return activity;
        }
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
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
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


    //================================= Webservice Call ==============================//
    private synchronized void StartInfoCoolerStatus() {
        if (asyncTask_InfoCoolerStatus == null && CommonUtils.CheckNetwork(getFragmentActivity(), null)) {
            asyncTask_InfoCoolerStatus = new AsyncTask_InfoCoolerStatus();
            // From Honeycomb on, the task runs on the thread pool executor so it does not queue
            // behind other AsyncTasks on the default serial executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                asyncTask_InfoCoolerStatus.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "InfoCoolerStatus");
            } else {
                asyncTask_InfoCoolerStatus.execute("InfoCoolerStatus");
            }
        } else {
            if (asyncTask_InfoCoolerStatus == null && !CommonUtils.CheckNetworkNoMessage(getFragmentActivity())) {
            }
        }
    }

    /**
     * cancel(true) may interrupt the background request; clearing the field is what lets the next
     * reloadData start a fresh task.
     */
    private synchronized void stopInfoCoolerStatus() {
        if (asyncTask_InfoCoolerStatus != null && !asyncTask_InfoCoolerStatus.isCancelled()) {
            asyncTask_InfoCoolerStatus.cancel(true);
            asyncTask_InfoCoolerStatus = null;
        }
    }

    /**
     * The dialog is shown before it is returned; the back key can cancel it but touches outside
     * cannot, and every dismissal is reported to this fragment's onDismiss.
     */
    private ProgressDialog getProgressDialog() {
        ProgressDialog mProgressDialog = new ProgressDialog(getFragmentActivity());
        mProgressDialog.setMessage(FontUtils.getSpannableFont(getFragmentActivity(), getString(R.string.webservice_loading),
                "Roboto_Regular.ttf"));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setOnDismissListener(this);
        mProgressDialog.show();
        return mProgressDialog;
    }

    //AsyncTask_InfoCoolerStatus Used AsyncTask Class & Webservice Call
    private AsyncTask_InfoCoolerStatus asyncTask_InfoCoolerStatus = null;

    /**
     * False while a request is pending and set true just before the task closes the dialog itself,
     * so onDismiss cancels the request only when the user backs out of the dialog.
     */
    private boolean SystemDismiss = false;


    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!SystemDismiss) {
            MyBugfender.Log.d(TAG, "onDismiss stopInfoCoolerStatus");
            stopInfoCoolerStatus();
        }
    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard before acting on the click; only the refresh id triggers any action.
        CommonUtils.hideSoftKeyboard(v);
        switch (v.getId()) {
            case R.id.img_refresh:
                reloadData();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the loading dialog and cancels any request still in flight when the fragment is
        // destroyed.
        if (asyncTask_InfoCoolerStatus != null && asyncTask_InfoCoolerStatus.progressDialog != null) {
            asyncTask_InfoCoolerStatus.progressDialog.dismiss();
        }
        // Runs whether or not a dialog existed; if onDismiss has already stopped the task, the
        // field is null and this call does nothing.
        stopInfoCoolerStatus();
    }

    /**
     * Webservice call to get coolers status details
     */
    private class AsyncTask_InfoCoolerStatus extends AsyncTask<String, String, Object> {
        /**
         * Kept on the task so that onDestroy can close the dialog of a request still in flight.
         */
        private ProgressDialog progressDialog = null;
        private RequestBody formBody = null;
        private String jsonResponse = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset before the dialog is shown so that a user dismissal during this request is
            // treated as a cancel.
            SystemDismiss = false;
            progressDialog = getProgressDialog();
            FormBody.Builder formBody_Builder = new FormBody.Builder();
            // A missing token is sent as an empty string and not left out; the server reply then
            // decides the outcome.
            formBody_Builder.add("authToken", mSharedPreferences_Private.getString("sp_authtoken", ""));
            // outletCode is added only when the login model exists and its code is non-empty.
            if (userLoginModel != null && !TextUtils.isEmpty(userLoginModel.getOutletCode())) {
                formBody_Builder.add("outletCode", userLoginModel.getOutletCode());
            }
            formBody = formBody_Builder.build();
        }

        @Override
        protected Object doInBackground(String... params) {
            // Posts the form to the "info/coolerStatus" path, built from the stored prefix index,
            // which defaults to 0.
            String response = new CommonUtils().OKHTTP_PostConnection(InfoCoolerStatus.getURIV2(mSharedPreferences_Private.getInt("sp_prefix_index", 0),
                    "info/coolerStatus"),
                    formBody);
            // An empty reply or a finishing activity yields null, which onPostExecute reports as
            // server down.
            if (!TextUtils.isEmpty(response) && !getFragmentActivity().isFinishing()) {
                try {
                    // A no-permission reply becomes a failed model with the message "Token not
                    // valid", so onPostExecute sends it through the token check and not the
                    // server-down alert.
                    if (WebConfig.NoPermission(response)) {
                        CoolerStatusModel mCoolerStausModel = new CoolerStatusModel();
                        mCoolerStausModel.setSuccess(false);
                        mCoolerStausModel.setMessage("Token not valid");
                        return mCoolerStausModel;
                    }
                    // Parsing into a JSONObject first makes a non-JSON reply throw, which the
                    // catch turns into a null result; the object is then re-serialized and mapped
                    // by Gson.
                    JSONObject jObject = new JSONObject(response);
                    if (jObject != null) {
                        jsonResponse = jObject.toString();
                        Gson gsonp = new Gson();
                        CoolerStatusModel mCoolerStausModel = gsonp.fromJson(jsonResponse, CoolerStatusModel.class);
                        return mCoolerStausModel;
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
                if (progressDialog != null) {
                    SystemDismiss = true;
                    progressDialog.dismiss();
                }
                if (!getFragmentActivity().isFinishing()) {
                    if (result != null) {
                        if (result instanceof CoolerStatusModel) {
                            CoolerStatusModel coolerStatusModel = (CoolerStatusModel) result;
                            // On success the latest-record views are filled even when the summary
                            // list is absent.
                            if (coolerStatusModel.getSuccess()) {
                                setLatestRecord(coolerStatusModel.getLatestRecord());
                                if (coolerStatusModel.getResult() != null && coolerStatusModel.getResult().getSummary() != null) {
                                    // Largest non-null door-open count among the summaries,
                                    // starting at 0: counts 3, null, 7 and 5 give 7, and an empty
                                    // list gives 0.
                                    int MaxDoorOpenCount = 0;
                                    for (int i = 0; i < coolerStatusModel.getResult().getSummary().size(); i++) {
                                        Summary summary = coolerStatusModel.getResult().getSummary().get(i);
                                        if (summary != null && summary.getDoorOpenCount() != null && MaxDoorOpenCount < summary.getDoorOpenCount()) {
                                            MaxDoorOpenCount = summary.getDoorOpenCount();
                                        }
                                    }
                                    // The summaries are shown as daily rows, as isHourly is passed
                                    // as false.
                                    setCoolerStatus(coolerStatusModel.getResult().getSummary(), MaxDoorOpenCount, false);
                                }
                            } else {
                                // When LogoutUtils reports the message as an invalid token, no
                                // alert is shown here; otherwise the message is shown, and a null
                                // message prints as "null".
                                if (!LogoutUtils.isTokenInvaild(getFragmentActivity(), coolerStatusModel.getMessage())) {
                                    MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
                                    myAlertDialog.setMyAlertDialog(0, null, "" + coolerStatusModel.getMessage(), true, getString(R.string.alert_OK),
                                            false, null,
                                            false, null, null
                                    );
                                    myAlertDialog.show();
                                }
                            }
                        }
                    } else {
                        // A null result covers network failure, an empty reply, unparsable JSON
                        // and any exception in doInBackground.
                        MyBugfender.Log.d(TAG, getString(R.string.server_down_message));
                        MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
                        myAlertDialog.setMyAlertDialog(R.drawable.ic_network, getString(R.string.server_down_title), getString(R.string.server_down_message), true,
                                getString(R.string.alert_OK), false, null, false, null,
                                null
                        );
                        myAlertDialog.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared after the try block, so even a UI exception does not leave the fragment
            // unable to start another request.
            asyncTask_InfoCoolerStatus = null;
        }
    }

    /**
     * Common Function to set coolers status
     *
     * @param summaryModelList target summary list
     * @param MaxDoorOpenCount highest door open count among the summaries
     * @param isHourly         whether it is hourly status or day
     */
    private synchronized void setCoolerStatus(List<Summary> summaryModelList, int MaxDoorOpenCount, boolean isHourly) {
        try {
            MyBugfender.Log.d(TAG, "setNearest_OutletsListing");
            if (llay_status_parentcontainer != null) {
                llay_status_parentcontainer.removeAllViews();
                // A null or empty list leaves the container empty, and its visibility is not
                // changed.
                if (summaryModelList != null && summaryModelList.size() > 0) {
                    llay_status_parentcontainer.setVisibility(View.VISIBLE);
                    // One row generator, built with the maximum door count and the hourly flag,
                    // produces every row; null summaries and null row views are skipped.
                    CoolerStatusRowView coolerStatusRowView = new CoolerStatusRowView(getFragmentActivity(), this, MaxDoorOpenCount, isHourly);
                    LayoutInflater layoutInflater = LayoutInflater.from(getFragmentActivity());
                    for (int i = 0; i < summaryModelList.size(); i++) {
                        Summary summaryModel = summaryModelList.get(i);
                        if (summaryModel != null) {
                            View viewRow = coolerStatusRowView.getView(layoutInflater, null, llay_status_parentcontainer, summaryModel);
                            if (viewRow != null) {
                                llay_status_parentcontainer.addView(viewRow);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Common function for set latest record info to views
     *
     * @param latestRecord latest record details contained in webservice
     */
    private synchronized void setLatestRecord(LatestRecord latestRecord) {
        if (latestRecord != null) {
            if (txt_datetime != null && !TextUtils.isEmpty(latestRecord.getLatestHealthRecordOn())) {
	            try {
	                // The server time (month/day/year with 12-hour time and AM/PM) is re-rendered
	                // as day, month abbreviation and year separated by pipes, followed by the
	                // time, then upper-cased so the month and marker appear in capitals.
	                String SERVERDATE_FORMAT = "MM/dd/yyyy hh:mm:ss a";
                    String NEWDATE_FORMAT = "dd | MMM | yyyy hh:mma";
		            Date ServerDate = DateUtils.getDateParse(SERVERDATE_FORMAT, latestRecord.getLatestHealthRecordOn());
		            String NewDateTimeFormatValue = DateUtils.getSimpleDateFormat(NEWDATE_FORMAT, ServerDate);
		            if (!TextUtils.isEmpty(NewDateTimeFormatValue)) {
		                txt_datetime.setText(NewDateTimeFormatValue.toUpperCase());
		            }
	            } catch (Exception e) {
                    // If parsing or formatting throws, the raw server string is shown in its
                    // place.
                    e.printStackTrace();
                    txt_datetime.setText(latestRecord.getLatestHealthRecordOn());
	            }
            }
            if (txt_door != null && latestRecord.getDoorOpening() != null) {
                // intValue drops any fraction, so a value of 12.9 would show as 12.
                txt_door.setText(String.valueOf(latestRecord.getDoorOpening().intValue()));
            }
            if (txt_temp != null && !TextUtils.isEmpty(latestRecord.getCurrentTemperature())) {
                try {
                    if (latestRecord.getCurrentTemperature().length() > 0) {
                        // The last character is the unit, shown as a small superscript
                        String temp = latestRecord.getCurrentTemperature().substring(0, latestRecord.getCurrentTemperature().length() - 1);
                        String tempin = latestRecord.getCurrentTemperature().substring(latestRecord.getCurrentTemperature().length() - 1);
                        if (!TextUtils.isEmpty(temp) && !TextUtils.isEmpty(tempin)) {
                            // API 24 and above use the fromHtml overload that takes flags; older
                            // versions use the single-argument form.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                txt_temp.setText(Html.fromHtml(temp + "<sup><small><small><small>" + tempin.toUpperCase() + "</small></small></small><sup/>", Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                txt_temp.setText(Html.fromHtml(temp + "<sup><small><small><small>" + tempin.toUpperCase() + "</small></small></small><sup/>"));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    txt_temp.setText(latestRecord.getCurrentTemperature());
                }
            }
            if (txt_light != null && latestRecord.getCurrentLight() != null) {
                txt_light.setText(String.valueOf(latestRecord.getCurrentLight().intValue()));
            }

            if (txt_planogram != null && latestRecord.getVision() != null && latestRecord.getVision().getPlanogramCompliance() != null) {
                // The planogram value is shown as given with a "%" suffix and has no range check,
                // unlike stock and purity.
                txt_planogram.setText(String.valueOf(latestRecord.getVision().getPlanogramCompliance()) + "%");
            }
            // Negative stock or purity values, such as -1, are skipped, which leaves the previous
            // text in place.
            if (txt_stock != null && latestRecord.getVision() != null && latestRecord.getVision().getStockPercent() != null && latestRecord.getVision().getStockPercent().intValue() >= 0) {
                txt_stock.setText(String.valueOf(latestRecord.getVision().getStockPercent().intValue()) + "%");
            }
            if (txt_purity != null && latestRecord.getVision() != null && latestRecord.getVision().getPurityPercent() != null && latestRecord.getVision().getPurityPercent().intValue() >= 0) {
                txt_purity.setText(String.valueOf(latestRecord.getVision().getPurityPercent().intValue()) + "%");
            }
        }
    }
}
