/*
 * Shows the retailer's previous orders. Each selection of this tab starts a background request for
 * the order list, with a progress dialog, unless one is already running. A successful reply
 * rebuilds one row per order in a container, and tapping a row opens the detail screen with that
 * order. The single running task is shared through a field that StartOrderList, StopOrderList and
 * the task itself set and clear. The SystemDismiss flag lets the code tell its own dialog
 * dismissals from a user cancel, which stops the task. onCreate must load the preferences and
 * login model before any task runs, because onPreExecute reads them.
 */
package com.melretia.fragment.retailer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.bugfender.MyBugfender;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.melretia.activity.PreviousOrderDetailActivity;
import com.melretia.activity.R;
import com.melretia.model.UserLoginModel;
import com.melretia.modelretailer.order.Order;
import com.melretia.modelretailer.order.OrderModel;
import com.melretia.modelretailer.order.WebResponseModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.GsonParserUtils;
import com.melretia.utility.LogoutUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.viewgeneratorretailer.RetailersPreviousOrderRowView;
import com.melretia.webservice.WebConfig;
import com.melretia.webserviceretailer.OrderList;
import com.prinerex.FontUtils;

import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class FragmentRetailersPreviousProduct extends Fragment implements RetailersPreviousOrderRowView.PreviousOrderClickListener, DialogInterface.OnDismissListener {
    private static final String TAG = FragmentRetailersPreviousProduct.class.getName();

    private LinearLayout layoutNotPendingOrder = null;

    private SharedPreferences mSharedPreferences_Private = null;
    private UserLoginModel userLoginModel = null;
    private Typeface medium = null;
    private Typeface regular = null;
    private Activity activity = null;
    /**
     * Set true just before the code dismisses the dialog itself, so onDismiss does not cancel the
     * task. It is reset to false when each task starts.
     */
    private boolean SystemDismiss = false;
    /**
     * The only running fetch, or null when none runs; StartOrderList does nothing while it is set.
     */
    private AsyncTask_OrderList asyncTask_OrderList = null;

    public static FragmentRetailersPreviousProduct newInstance(Bundle bundle) {
        FragmentRetailersPreviousProduct fragmentRetailersPreviousProduct = new FragmentRetailersPreviousProduct();
        if (bundle != null) {
            fragmentRetailersPreviousProduct.setArguments(bundle);
        }
        return fragmentRetailersPreviousProduct;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyBugfender.Log.d(TAG, "onCreate " + this.getClass().getSimpleName());
        medium = FontUtils.getFont(getFragmentActivity(), "Roboto_Medium.ttf");
        regular = FontUtils.getFont(getFragmentActivity(), "Roboto_Regular.ttf");
        // Mode 0 is private. These preferences provide the auth token and the server prefix index
        // read by the task.
        mSharedPreferences_Private = getFragmentActivity().getSharedPreferences("CocoColaSharedpreferences", 0);
        // May be null, in which case the request omits the outlet code.
        userLoginModel = GsonParserUtils.getUserLoginModel(getFragmentActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_retailers_previous_product, container, false);
        // Container that setOrderListData fills with order rows.
        layoutNotPendingOrder = (LinearLayout)rootView.findViewById(R.id.layoutNotPendingOrder);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Called by the parent's tab listener on select and reselect.
     */
    public void onTabSelected() {
        if (getFragmentActivity() != null) {
            StartOrderList();
        }
    }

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
        MyBugfender.Log.d(TAG, "onAttach " + this.getClass().getSimpleName());
    }

    /**
     * Callback from the row views. A null order is ignored; otherwise the order goes to the detail
     * activity as the "key_order_model" extra.
     */
    @Override
    public void onPreviousOrderClickListener(Order orderModel) {
        if (orderModel != null) {
            Intent intent = new Intent(getFragmentActivity(), PreviousOrderDetailActivity.class);
            intent.putExtra("key_order_model", orderModel);
            getFragmentActivity().startActivity(intent);
        }
    }

    /**
     * Builds and shows a new dialog on each call. The back key can cancel it but a touch outside
     * cannot, and any dismissal reaches onDismiss here.
     */
    private ProgressDialog getProgressDialog() {
        ProgressDialog mProgressDialog = new ProgressDialog(getFragmentActivity());
        mProgressDialog.setMessage(FontUtils.getSpannableFont(getFragmentActivity(), getString(R.string.webservice_loading), "Roboto_Regular.ttf"));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setOnDismissListener(this);
        mProgressDialog.show();
        return mProgressDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A dismissal the code did not flag, such as a back-key cancel, stops the fetch.
        if (!SystemDismiss) {
            MyBugfender.Log.d(TAG, "onDismiss StopUserUpdate");
            StopOrderList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is set first so that this dismissal does not also go through onDismiss; the
        // task is then stopped directly.
        if (asyncTask_OrderList != null && asyncTask_OrderList.progressDialog != null) {
            SystemDismiss = true;
            asyncTask_OrderList.progressDialog.dismiss();
        }
        StopOrderList();
    }

    /**
     * Synchronized together with StopOrderList on this fragment. When the network check fails, no
     * task is created, and a later tab selection tries again. From Honeycomb on, the task runs on
     * the thread pool rather than the serial executor.
     */
    private synchronized void StartOrderList() {
        if (asyncTask_OrderList == null) {
            if (CommonUtils.CheckNetwork(getFragmentActivity(), null)) {
                asyncTask_OrderList = new AsyncTask_OrderList();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    asyncTask_OrderList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "OrderList");
                } else {
                    asyncTask_OrderList.execute("OrderList");
                }
            } else if (asyncTask_OrderList == null) {
                if (!CommonUtils.CheckNetworkNoMessage(getFragmentActivity())) {
                }

            }
        }
    }

    private synchronized void StopOrderList() {
        // cancel(true) may interrupt the request thread. A cancelled AsyncTask skips
        // onPostExecute, so the field must be cleared here for the next StartOrderList to create a
        // new task.
        if (asyncTask_OrderList != null && !asyncTask_OrderList.isCancelled()) {
            asyncTask_OrderList.cancel(true);
            asyncTask_OrderList=null;
        }
    }

    private class AsyncTask_OrderList extends AsyncTask<String, String, Object> {
        /**
         * Also read by onDestroy, so it can close the dialog of a task that is still running.
         */
        private ProgressDialog progressDialog = null;
        private RequestBody formBody = null;
        private String jsonResponse = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset so that a user cancel of this task's new dialog stops it.
            SystemDismiss = false;
            progressDialog = getProgressDialog();

            FormBody.Builder formBody_Builder = new FormBody.Builder();
            // The token defaults to an empty string when none is stored; the outlet code is added
            // only when it is non-empty.
            formBody_Builder.add("authToken",mSharedPreferences_Private.getString("sp_authtoken", ""));
            if (userLoginModel != null) {
                if (!TextUtils.isEmpty(userLoginModel.getOutletCode())) {
                    formBody_Builder.add("outletCode", userLoginModel.getOutletCode());
                }
            }
            formBody = formBody_Builder.build();
        }

        @Override
        protected Object doInBackground(String... strings) {
            WebResponseModel webResponseModel = null;
            // Runs on the worker thread; the stored prefix index, default 0, is passed with the
            // endpoint path to build the URL.
            jsonResponse = new CommonUtils().OKHTTP_PostConnection(OrderList.getURIV2(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "order/list"), formBody);
            // An empty reply, a finishing activity or a parse exception all end in null, which
            // onPostExecute reports as a server-down alert.
            if (!TextUtils.isEmpty(jsonResponse)) {
                if (!getFragmentActivity().isFinishing()) {

                    try {
                        // A no-permission reply becomes an unsuccessful model with the message
                        // "Token not valid", which onPostExecute hands to the token check.
                        if (WebConfig.NoPermission(jsonResponse)) {
                            webResponseModel = new WebResponseModel();
                            webResponseModel.setSuccess(false);
                            webResponseModel.setMessage("Token not valid");
                            return webResponseModel;
                        }
                        webResponseModel = OrderList.getOrderListParser(jsonResponse);
                        return webResponseModel;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object objectModel) {
            super.onPostExecute(objectModel);
            try {
                // Flagged before dismissing so that the dialog closing at the end of the task does
                // not cancel it.
                if (progressDialog != null) {
                    SystemDismiss = true;
                    progressDialog.dismiss();
                }

                if (!getFragmentActivity().isFinishing()) {
                    if (objectModel != null) {
                        if (objectModel instanceof WebResponseModel) {
                            WebResponseModel webResponseModel = (WebResponseModel) objectModel;
                            // Success with OrderModel data rebuilds the rows. A failure shows its
                            // message in an alert unless isTokenInvaild returns true for it.
                            if (webResponseModel.isSuccess()) {
                                if (webResponseModel.getData() != null) {
                                    if (webResponseModel.getData() instanceof OrderModel) {
                                        OrderModel orderModel = (OrderModel) webResponseModel.getData();
                                        if (orderModel != null) {
                                            setOrderListData(orderModel.getOrderList());
                                        }
                                    }
                                }

                                MyBugfender.Log.d(TAG, "OrderList Parsing Successfully.");
                            } else {
                                if (!LogoutUtils.isTokenInvaild(getFragmentActivity(), webResponseModel.getMessage())) {
                                    MyAlertDialog serverDownAlertDialog = new MyAlertDialog(getFragmentActivity());
                                    serverDownAlertDialog.setMyAlertDialog(0, null, "" + webResponseModel.getMessage(), true, getString(R.string.alert_OK), false, null, false, null, null);
                                    serverDownAlertDialog.show();
                                }
                            }
                        }
                    } else {
                        // A null result means no usable reply arrived.
                        MyBugfender.Log.d(TAG, getString(R.string.server_down_message));
                        MyAlertDialog serverDownAlertDialog = new MyAlertDialog(getFragmentActivity());
                        serverDownAlertDialog.setMyAlertDialog(R.drawable.ic_network, getString(R.string.server_down_title), getString(R.string.server_down_message), true, getString(R.string.alert_OK), false, null, false, null, null);
                        serverDownAlertDialog.show();
                    }
                }
            } catch (Exception e) {
                // Exceptions are swallowed so the field below is still cleared.
                e.printStackTrace();
            }

            // Clearing the field lets the next tab selection start a new fetch.
            asyncTask_OrderList = null;
        }
    }

    private void setOrderListData(List<Order> m_OrderList) {
        // A null list leaves the old rows in place, while an empty list clears them. One row
        // generator serves every order, and null orders and null row views are skipped.
        if (m_OrderList != null && layoutNotPendingOrder != null) {
            layoutNotPendingOrder.removeAllViews();
            RetailersPreviousOrderRowView retailersPreviousOrderRowView=new RetailersPreviousOrderRowView(getFragmentActivity(),this);

            for (int i = 0; i < m_OrderList.size(); i++) {
                Order m_Order = m_OrderList.get(i);
                if (m_Order != null) {
                    View rootView=retailersPreviousOrderRowView.getView(LayoutInflater.from(getFragmentActivity()),null,layoutNotPendingOrder,m_Order);
                    if (rootView!=null){
                        layoutNotPendingOrder.addView(rootView);
                    }
                }
            }
        }
    }

}
