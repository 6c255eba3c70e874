/*
 * Shows the retailer's cart as one row per product, with the total quantity and price, and submits
 * it as an order. The cart comes from JSON stored in GlobalSettings. loadCartData rebuilds the
 * rows and totals, and row views call updateCart to trigger a rebuild after a change. Placing an
 * order starts AsyncTask_OrderAdd, which builds the form on the UI thread and posts it in the
 * background. On success the stored cart is cleared and the activity finishes with RESULT_OK. The
 * task field, the SystemDismiss flag and the task's progress dialog work together so that a user
 * dismissing the dialog cancels the request, while dismissals made by the code do not.
 */
package com.melretia.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.bugfender.MyBugfender;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melretia.R;
import com.melretia.config.GlobalSettings;
import com.melretia.model.UserLoginModel;
import com.melretia.modelretailer.order.AddToCartModel;
import com.melretia.modelretailer.order.OrderAddModel;
import com.melretia.modelretailer.order.Product;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.GsonParserUtils;
import com.melretia.utility.LogoutUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.viewgeneratorretailer.RetailersAddToCartRowView;
import com.melretia.webservice.WebConfig;
import com.melretia.webserviceretailer.OrderAdd;
import com.prinerex.FontUtils;
import com.google.gson.Gson;

import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Acts as the row views' update listener, the click handler for the back arrow and the place-order
 * button, and the dismiss listener for the progress dialog.
 */
public class RetailerAddToCartActivity extends AppCompatActivity implements RetailersAddToCartRowView.OnUpdateCartList, View.OnClickListener, DialogInterface.OnDismissListener {

    public static final int REQUEST_REFRESH = 7700;

    private TextView txtCartItems;
    private TextView txtCartItemsCount;
    private TextView txtCartItemsTotal;
    private TextView txtCartItemsTotalPrice;

    private LinearLayout addToCartContainer;

    private Button btnPlaceOrder;

    /**
     * Supplies the auth token and the prefix index that are read when the order request is built.
     */
    private SharedPreferences mSharedPreferences_Private = null;

    private UserLoginModel userLoginModel = null;

    /**
     * Both totals are reset to zero at the start of each loadCartData; totalItemsPrice is also the
     * amount sent with the order.
     */
    private int totalItemInCart = 0;
    private int totalItemsPrice = 0;
    private Typeface regular;

    private static final String TAG = RetailerAddToCartActivity.class.getName();
    private Typeface medium = null;

    /**
     * Kept so that the order request sends the same products that were last drawn on screen.
     */
    private List<Product> cartList = null;
    /**
     * Set to true just before the code itself dismisses the progress dialog, so onDismiss does not
     * treat that dismissal as the user cancelling.
     */
    private boolean SystemDismiss = false;
    /**
     * Non-null while an order request is pending; StartOrderAdd checks it so a second tap does not
     * start a second request.
     */
    private AsyncTask_OrderAdd asyncTask_OrderAdd = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retailers_add_to_cart);

        medium = FontUtils.getFont(this, "Roboto_Medium.ttf");
        regular = FontUtils.getFont(this, "Roboto_Regular.ttf");

        // Mode 0 is Context.MODE_PRIVATE.
        mSharedPreferences_Private = getSharedPreferences("CocoColaSharedpreferences", 0);
        userLoginModel = GsonParserUtils.getUserLoginModel(this);

        ImageView img_back_arrow = (ImageView) findViewById(R.id.img_back_arrow);
        img_back_arrow.setOnClickListener(this);

        txtCartItems = (TextView) findViewById(R.id.txtCartItems);
        txtCartItems.setTypeface(regular);

        txtCartItemsCount = (TextView) findViewById(R.id.txtCartItemsCount);
        txtCartItemsCount.setTypeface(regular);

        txtCartItemsTotal = (TextView) findViewById(R.id.txtCartItemsTotal);
        txtCartItemsTotal.setTypeface(regular);

        txtCartItemsTotalPrice = (TextView) findViewById(R.id.txtCartItemsTotalPrice);
        txtCartItemsTotalPrice.setTypeface(regular);

        btnPlaceOrder = (Button) findViewById(R.id.btnPlaceOrder);
        btnPlaceOrder.setTypeface(medium);
        btnPlaceOrder.setOnClickListener(this);

        addToCartContainer = (LinearLayout) findViewById(R.id.addToCartContainer);

        loadCartData();
    }

    /**
     * Rebuilds the rows and totals from the stored cart JSON. An empty string shows zero totals
     * and the empty-cart alert. A null model shows the alert but leaves the labels unchanged. A
     * null list changes nothing beyond clearing the rows. An empty list shows the alert and zero
     * totals.
     */
    private void loadCartData() {
        totalItemInCart = 0;
        totalItemsPrice = 0;

        // Old rows are removed first; otherwise each updateCart call would append a second copy of
        // every row.
        addToCartContainer.removeAllViews();
        GlobalSettings.createSharedPref(this);

        Gson gson = new Gson();
        String json = GlobalSettings.getCartResponse();
        if (!TextUtils.isEmpty(json)) {
            MyBugfender.Log.e(TAG, "loadCartData: json " + json);
            AddToCartModel addToCartModel = gson.fromJson(json, AddToCartModel.class);
            if (addToCartModel != null) {
                cartList = addToCartModel.getCartList();
                if (cartList != null) {
                    if (cartList.size() > 0) {
                        btnPlaceOrder.setVisibility(View.VISIBLE);
                        int color;
                        // One row generator is reused for every product, with this activity passed
                        // as its listener so row changes call back into updateCart.
                        RetailersAddToCartRowView retailersAddToCartRowView = new RetailersAddToCartRowView(this, this);
                        for (int i = 0; i < cartList.size(); i++) {
                            Product p = cartList.get(i);
                            // Both branches pick white, so every row gets the same background.
                            if (i % 2 == 0) {
                                color = Color.WHITE;
                            } else {
                                color = Color.WHITE;
                            }
                            // A null row view is skipped, but its product is still counted in the
                            // totals below.
                            View retailersAddToCartView = retailersAddToCartRowView.getView(LayoutInflater.from(RetailerAddToCartActivity.this), null, addToCartContainer, p, color);
                            if (retailersAddToCartView != null) {
                                addToCartContainer.addView(retailersAddToCartView);
                            }

                            // Example: products with quantity 3 at price 20 and quantity 2 at
                            // price 15 give a count of 5 and a total of 3*20 + 2*15 = 90.
                            totalItemInCart = totalItemInCart + p.getQuantity();
                            totalItemsPrice = totalItemsPrice + (p.getQuantity() * p.getPrice());

                        }
                    } else {
                        showMessageProductEmpty();
                        btnPlaceOrder.setVisibility(View.GONE);
                    }
                    // Also reached for an empty list, where both labels show 0.
                    txtCartItemsCount.setText(String.valueOf(totalItemInCart));
                    txtCartItemsTotalPrice.setText(getResources().getString(R.string.rupee_symbol) + String.valueOf(totalItemsPrice));
                }
            } else {
                showMessageProductEmpty();
                btnPlaceOrder.setVisibility(View.GONE);
            }
        } else {
            txtCartItemsCount.setText("0");
            txtCartItemsTotalPrice.setText(getResources().getString(R.string.rupee_symbol) + "0");

            showMessageProductEmpty();
            btnPlaceOrder.setVisibility(View.GONE);
        }
    }

    /**
     * OK and back both finish the activity, so a cart with no products is never left on screen.
     */
    private void showMessageProductEmpty() {
        btnPlaceOrder.setVisibility(View.GONE);
        MyAlertDialog myAlertDialog = new MyAlertDialog(this);
        myAlertDialog.setMyAlertDialog(0, null, getString(R.string.retailers_cart_product_not_available), true, getString(R.string.alert_OK), false, null, true, null, new MyAlertDialog.OnAlertActivityListener() {
            @Override
            public void onPositiveClick(boolean isfinish, Object tag) {
                finish();
            }

            @Override
            public void onNegativeClick(Object tag) {

            }

            @Override
            public void onBackPressedAlert(boolean isfinish, Object tag) {
                finish();
            }
        });
        myAlertDialog.show();
    }

    /**
     * Rebuilds everything from the stored JSON rather than adjusting the current totals.
     */
    @Override
    public void updateCart() {
        loadCartData();
    }

    /**
     * Back returns RESULT_CANCELED with an empty intent; place order goes through StartOrderAdd's
     * network and duplicate checks.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back_arrow) {
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            finish();
        } else if (v.getId() == R.id.btnPlaceOrder) {
            StartOrderAdd();
        }
    }

    /**
     * The dialog can be closed with back but not by touching outside it. Its dismissal is routed
     * to onDismiss, which is how the user cancels an order request.
     */
    private ProgressDialog getProgressDialog() {
        ProgressDialog mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(FontUtils.getSpannableFont(RetailerAddToCartActivity.this, getString(R.string.webservice_loading), "Roboto_Regular.ttf"));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setOnDismissListener(this);
        mProgressDialog.show();
        return mProgressDialog;
    }

    /**
     * Only dismissals the code did not flag, such as the user pressing back, reach StopOrderAdd
     * and cancel the pending request.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!SystemDismiss) {
            MyBugfender.Log.d(TAG, "onDismiss StopUserUpdate");
            StopOrderAdd();
        }
    }


    /**
     * The flag is set before dismissing so onDismiss skips its own stop. StopOrderAdd then cancels
     * any task still pending once.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (asyncTask_OrderAdd != null && asyncTask_OrderAdd.progressDialog != null) {
            SystemDismiss = true;
            asyncTask_OrderAdd.progressDialog.dismiss();
        }
        StopOrderAdd();
    }

    /**
     * A task starts only when none is pending and CheckNetwork passes. The else-if branch has an
     * empty body, so it has no effect.
     */
    private synchronized void StartOrderAdd() {
        if (asyncTask_OrderAdd == null && CommonUtils.CheckNetwork(this, null)) {
            asyncTask_OrderAdd = new AsyncTask_OrderAdd();
            // On Honeycomb and later, the pool executor is chosen explicitly; the fallback uses
            // plain execute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                asyncTask_OrderAdd.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "OrderAdd");
            } else {
                asyncTask_OrderAdd.execute("OrderAdd");
            }
        } else if (asyncTask_OrderAdd == null && !CommonUtils.CheckNetworkNoMessage(this)) {
        }
    }

    /**
     * cancel(true) may interrupt the background post. Clearing the field lets a later tap start a
     * new order.
     */
    private synchronized void StopOrderAdd() {
        if (asyncTask_OrderAdd != null && !asyncTask_OrderAdd.isCancelled()) {
            asyncTask_OrderAdd.cancel(true);
            asyncTask_OrderAdd = null;
        }
    }

    /**
     * Clears the stored cart so that a later loadCartData shows it as empty. RESULT_OK tells the
     * caller that an order was placed.
     */
    private void onSuccess() {
        GlobalSettings.createSharedPref(this);
        GlobalSettings.setCartResponse("");

        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Runs one order submission. Its fields carry the progress dialog, the built form and the raw
     * response between the UI-thread and background steps.
     */
    private class AsyncTask_OrderAdd extends AsyncTask<String, String, Object> {

        private ProgressDialog progressDialog = null;
        private RequestBody formBody = null;
        private String jsonResponse = null;

        /**
         * Runs on the UI thread before doInBackground. The form therefore uses the current
         * totalItemsPrice and cartList.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            SystemDismiss = false;
            progressDialog = getProgressDialog();

            FormBody.Builder formBody_Builder = new FormBody.Builder();
            // A missing token is sent as an empty value rather than being left out.
            formBody_Builder.add("authToken", mSharedPreferences_Private.getString("sp_authtoken", ""));
            formBody_Builder.add("amount", String.valueOf(totalItemsPrice));
            // outletCode is omitted entirely when there is no login model or its code is empty.
            if (userLoginModel != null && !TextUtils.isEmpty(userLoginModel.getOutletCode())) {
                formBody_Builder.add("outletCode", userLoginModel.getOutletCode());
            }
            formBody_Builder.add("products", OrderAdd.getProductsDetails(cartList));

            formBody = formBody_Builder.build();
        }

        /**
         * Returns null when the response is empty, when the activity is finishing, or when parsing
         * throws. onPostExecute shows each of these as the server-down alert.
         */
        @Override
        protected Object doInBackground(String... params) {

            String response = new CommonUtils().OKHTTP_PostConnection(OrderAdd.getURIV2(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "order/add"), formBody);
            if (!TextUtils.isEmpty(response)) {
                if (!isFinishing()) {
                    try {
                        // A no-permission reply becomes a failed model with a fixed message. That
                        // message is passed to LogoutUtils on the failure path, like any server
                        // error.
                        if (WebConfig.NoPermission(response)) {
                            OrderAddModel orderAddModel = new OrderAddModel();
                            orderAddModel.setSuccess(false);
                            orderAddModel.setMessage("Token not valid");
                            return orderAddModel;
                        } else {
                            // Parsing through JSONObject first means a reply that is not a JSON
                            // object throws here and ends as a null result.
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject != null) {
                                this.jsonResponse = jsonObject.toString();
                                Gson gson = new Gson();
                                return gson.fromJson(jsonResponse, OrderAddModel.class);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        /**
         * Dismisses the dialog with SystemDismiss set, so the request is not cancelled again, then
         * shows the outcome if the activity is still open. A success with a message waits for OK
         * or back before calling onSuccess. A success without a message finishes at once. A
         * failure shows its message unless LogoutUtils treats it as an invalid token.
         */
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null) {
                    SystemDismiss = true;
                    progressDialog.dismiss();
                }
                if (!isFinishing()) {
                    if (result != null) {
                        if (result instanceof OrderAddModel) {
                            OrderAddModel orderAddModel = (OrderAddModel) result;
                            if (orderAddModel.getSuccess()) {
                                if (!TextUtils.isEmpty(orderAddModel.getMessage())) {
                                    MyAlertDialog myAlertDialog = new MyAlertDialog(RetailerAddToCartActivity.this);
                                    myAlertDialog.setMyAlertDialog(0, null, "" + orderAddModel.getMessage(), true, getString(R.string.alert_OK), false, null, true, null, new MyAlertDialog.OnAlertActivityListener() {
                                        @Override
                                        public void onPositiveClick(boolean isfinish, Object tag) {
                                            onSuccess();
                                        }

                                        @Override
                                        public void onNegativeClick(Object tag) {

                                        }

                                        @Override
                                        public void onBackPressedAlert(boolean isfinish, Object tag) {
                                            onSuccess();
                                        }
                                    });
                                    myAlertDialog.show();
                                } else {
                                    onSuccess();
                                }
                                MyBugfender.Log.d(TAG, "OrderAdd Parsing Successfully.");
                            } else {
                                if (!LogoutUtils.isTokenInvaild(RetailerAddToCartActivity.this, orderAddModel.getMessage())) {
                                    MyAlertDialog myAlertDialog = new MyAlertDialog(RetailerAddToCartActivity.this);
                                    myAlertDialog.setMyAlertDialog(0, null, "" + orderAddModel.getMessage(), true, getString(R.string.alert_OK), false, null, false, null, null);
                                    myAlertDialog.show();

                                }
                            }
                        }
                    } else {
                        MyBugfender.Log.d(TAG, getString(R.string.server_down_message));
                        MyAlertDialog myAlertDialog = new MyAlertDialog(RetailerAddToCartActivity.this);
                        myAlertDialog.setMyAlertDialog(R.drawable.ic_network, getString(R.string.server_down_title), getString(R.string.server_down_message), true, getString(R.string.alert_OK), false, null, false, null, null);
                        myAlertDialog.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared outside the try block, so the place-order button works again even after an
            // exception while handling the result.
            asyncTask_OrderAdd = null;
        }
    }
}
