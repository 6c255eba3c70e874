/*
 * Loads the product lines of one earlier order from the server, shows them with item and price
 * totals, and lets the user copy them into the cart. onCreate reads the Order from the launching
 * intent, binds the views and starts AsyncTask_OrderDetails. That task builds the POST form and
 * shows a progress dialog, posts in the background, parses the reply, and hands the product list
 * to setOrderDetailsData for rendering. Tapping add-all writes the products with a positive
 * quantity into the cart JSON kept by GlobalSettings, asking first when the cart already has
 * items. The task reference and the SystemDismiss flag are shared with onDismiss, so closing the
 * progress dialog by hand cancels the request, while the task's own dismissal does not.
 */
package com.melretia.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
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
import com.melretia.fragment.retailer.FragmentRetailersOrder;
import com.melretia.model.UserLoginModel;
import com.melretia.modelretailer.order.AddToCartModel;
import com.melretia.modelretailer.order.Order;
import com.melretia.modelretailer.order.OrderDetailsModel;
import com.melretia.modelretailer.order.Product;
import com.melretia.modelretailer.order.WebResponseModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.FontFitTextView;
import com.melretia.utility.GsonParserUtils;
import com.melretia.utility.LogoutUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.viewgeneratorretailer.PreviousOrderDetailRowView;
import com.melretia.webservice.WebConfig;
import com.melretia.webserviceretailer.OrderDetails;
import com.prinerex.FontUtils;
import com.google.gson.Gson;

import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class PreviousOrderDetailActivity extends AppCompatActivity implements PreviousOrderDetailRowView.OnPreviousOrderDetailViewClicked,
        DialogInterface.OnDismissListener, View.OnClickListener {

    /**
     * Intent extra key under which the caller puts a Serializable Order; onCreate reads it back
     * with getSerializable.
     */
    public static final String KEY_ORDER_MODEL = "key_order_model";
    private static final String TAG = PreviousOrderDetailActivity.class.getName();
    private Typeface medium = null;
    private Typeface regular = null;
    private SharedPreferences mSharedPreferences_Private = null;
    private UserLoginModel userLoginModel = null;
    private TextView txtPreviousOrderDetailItems;
    private TextView txtPreviousOrderDetailItemsCount;
    private TextView txtPreviousOrderDetailItemsTotal;
    private TextView txtPreviousOrderDetailItemsTotalPrice;
    private LinearLayout previousOrderDetailsLayout;
    /**
     * Both totals are reset and summed again on every setOrderDetailsData call.
     */
    private int totalItemInCart = 0;
    private int totalItemsPrice = 0;
    private Order order = null;
    private Button btnAddAllToCart;
    /**
     * The list last rendered by setOrderDetailsData; it stays null until a request succeeds, and
     * setAddAllToCart does nothing while it is null or empty.
     */
    private List<Product> globalProductList;
    /**
     * Set to true only by onPostExecute just before it dismisses the progress dialog, so onDismiss
     * can tell that case from a user cancel.
     */
    private boolean SystemDismiss = false;
    /**
     * Holds the request that is running, or null when none is; StartOrderDetails starts a new one
     * only while this is null.
     */
    private AsyncTask_OrderDetails asyncTask_OrderDetails = null;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_previous_order_details);

        medium = FontUtils.getFont(this, "Roboto_Medium.ttf");
        regular = FontUtils.getFont(this, "Roboto_Regular.ttf");

        Intent intent = getIntent();
        if (intent != null) {
            order = (Order) intent.getExtras().getSerializable(KEY_ORDER_MODEL);

            // Without an order nothing is bound and no request is sent, so the screen stays as
            // inflated.
            if (order != null) {
                MyBugfender.Log.e(TAG, "onCreate: previousOrderNumber " + order.getOrderNumber());

                // These preferences supply the auth token and the prefix index that the task reads
                // when it builds and posts the request.
                mSharedPreferences_Private = getSharedPreferences("CocoColaSharedpreferences", 0);
                userLoginModel = GsonParserUtils.getUserLoginModel(this);

                ImageView img_back_arrow = findViewById(R.id.img_back_arrow);
                img_back_arrow.setOnClickListener(this);

                FontFitTextView txt_orderdetails_title = findViewById(R.id.txt_orderdetails_title);
                txt_orderdetails_title.setTypeface(medium);

                txt_orderdetails_title.setText(String.format(getResources().getString(R.string.retailers_order_details_title),
                        order.getOrderNumber()));

                previousOrderDetailsLayout = findViewById(R.id.previousOrderDetailsLayout);

                txtPreviousOrderDetailItems = findViewById(R.id.txtPreviousOrderDetailItems);
                txtPreviousOrderDetailItems.setTypeface(regular);

                txtPreviousOrderDetailItemsCount = findViewById(R.id.txtPreviousOrderDetailItemsCount);
                txtPreviousOrderDetailItemsCount.setTypeface(regular);

                txtPreviousOrderDetailItemsTotal = findViewById(R.id.txtPreviousOrderDetailItemsTotal);
                txtPreviousOrderDetailItemsTotal.setTypeface(regular);

                txtPreviousOrderDetailItemsTotalPrice = findViewById(R.id.txtPreviousOrderDetailItemsTotalPrice);
                txtPreviousOrderDetailItemsTotalPrice.setTypeface(regular);

                btnAddAllToCart = findViewById(R.id.btnAddAllToCart);
                btnAddAllToCart.setTypeface(medium);
                btnAddAllToCart.setOnClickListener(this);

                // Called last, because the task's callbacks use the order, the preferences, the
                // login model and the views bound above.
                StartOrderDetails();
            }
        }
    }

    @Override
    public void onPreviousOrderDetailClicked(Product product) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing while SystemDismiss is false also triggers onDismiss, which may call
        // StopOrderDetails a second time; the null check there makes the repeat do nothing.
        if (asyncTask_OrderDetails != null && asyncTask_OrderDetails.progressDialog != null) {
            asyncTask_OrderDetails.progressDialog.dismiss();
        }
        StopOrderDetails();
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before either action, so it does not stay open over the next
        // screen or dialog.
        CommonUtils.hideSoftKeyboard(v);
        switch (v.getId()) {

            case R.id.img_back_arrow: {
                finish();
            }
            break;

            case R.id.btnAddAllToCart: {
                checkAndSetData();
            }
            break;

        }
    }

    /**
     * Reads the cart JSON stored in GlobalSettings and returns true only when it parses to a model
     * whose cart list has at least one entry; an empty or null string returns false without
     * parsing.
     */
    private boolean isCartHaveData() {
        Gson gson = new Gson();
        String jsonResponse = GlobalSettings.getCartResponse();
        if (!TextUtils.isEmpty(jsonResponse)) {
            AddToCartModel addToCartModel = gson.fromJson(jsonResponse, AddToCartModel.class);

            if (addToCartModel != null && addToCartModel.getCartList() != null &&
                    addToCartModel.getCartList().size() > 0) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * With a non-empty cart, only YES goes on to setAddAllToCart; NO and back leave the stored
     * cart as it is. With an empty cart the products are written at once.
     */
    private void checkAndSetData() {
        if (isCartHaveData()) {
            MyAlertDialog myAlertDialog = new MyAlertDialog(this);
            myAlertDialog.setMyAlertDialog(0, null,
                    getString(R.string.do_you_want_to_remove_previous_cart_product), true,
                    getString(R.string.alert_YES), true, getString(R.string.alert_NO), false, null,
                    new MyAlertDialog.OnAlertActivityListener() {
                        @Override
                        public void onPositiveClick(boolean isfinish, Object tag) {
                            setAddAllToCart();
                        }

                        @Override
                        public void onNegativeClick(Object tag) {

                        }

                        @Override
                        public void onBackPressedAlert(boolean isfinish, Object tag) {

                        }
                    });
            myAlertDialog.show();
        } else {
            setAddAllToCart();
        }
    }

    /**
     * Builds a new AddToCartModel and stores it, so the earlier cart is replaced rather than
     * merged. For example, products with quantities 2, 0 and 5 give a cart that holds only the
     * first and third.
     */
    private void setAddAllToCart() {
        if (globalProductList != null && globalProductList.size() > 0) {
            Gson gson = new Gson();

            AddToCartModel addToCartModel = new AddToCartModel();
            for (Product product : globalProductList) {
                if (product.getQuantity() > 0) {
                    addToCartModel.getCartList().add(product);
                }
            }

            String response = gson.toJson(addToCartModel);
            GlobalSettings.setCartResponse(response);

            showProductAddedDialog();
        }
    }

    /**
     * The close icon only dismisses the dialog and keeps the user here. The add button calls
     * setAddAllToCart on the static order-fragment instance when it exists, then dismisses and
     * finishes.
     */
    private void showProductAddedDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = View.inflate(this, R.layout.dialog_add_to_cart, null);
        dialog.setContentView(view);

        Button btnDialogAddToCart = dialog.findViewById(R.id.btnDialogAddToCart);

        ImageView btnClose = dialog.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btnDialogAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FragmentRetailersOrder.fragmentRetailersOrder != null) {
                    FragmentRetailersOrder.fragmentRetailersOrder.setAddAllToCart();
                }
                dialog.dismiss();
                finish();
            }
        });

        dialog.show();
    }


    /**
     * Shows the dialog before returning it. Back can cancel it but a touch outside cannot, and
     * because this activity is the dismiss listener, every dismissal passes through onDismiss.
     */
    private ProgressDialog getProgressDialog() {
        ProgressDialog mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(FontUtils.getSpannableFont(this,
                getString(R.string.webservice_loading), "Roboto_Regular.ttf"));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setOnDismissListener(this);
        mProgressDialog.show();
        return mProgressDialog;
    }


    /**
     * Only the progress dialog registers this listener here. Any dismissal not made by
     * onPostExecute, such as back or onDestroy, counts as a cancel and stops the request.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!SystemDismiss) {
            MyBugfender.Log.d(TAG, "onDismiss StopOrderDetails");
            StopOrderDetails();
        }
    }


    /**
     * Starts a request only when none is running and CommonUtils.CheckNetwork reports a
     * connection. From Honeycomb on, the task runs on the thread pool so it does not wait behind
     * other AsyncTasks on the serial executor.
     */
    private synchronized void StartOrderDetails() {
        if (asyncTask_OrderDetails == null && CommonUtils.CheckNetwork(this, null)) {
            asyncTask_OrderDetails = new AsyncTask_OrderDetails();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                asyncTask_OrderDetails.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        "OrderDetails");
            } else {
                asyncTask_OrderDetails.execute("OrderDetails");
            }
        } else if (asyncTask_OrderDetails == null && !CommonUtils.CheckNetworkNoMessage(this)) {
        }
    }


    /**
     * cancel(true) interrupts the background thread. A cancelled AsyncTask never reaches
     * onPostExecute, so the reference is cleared here instead.
     */
    private synchronized void StopOrderDetails() {
        if (asyncTask_OrderDetails != null && !asyncTask_OrderDetails.isCancelled()) {
            asyncTask_OrderDetails.cancel(true);
            asyncTask_OrderDetails = null;
        }
    }


    /**
     * Clears the old rows and totals, then adds one row per non-null product. The add-all button
     * is shown only for a non-empty list. A null list hides the button and leaves the count and
     * price text as they were.
     */
    private void setOrderDetailsData(List<Product> productList) {
        totalItemInCart = 0;
        totalItemsPrice = 0;
        globalProductList = productList;
        if (previousOrderDetailsLayout != null) {
            previousOrderDetailsLayout.removeAllViews();

            if (productList != null) {

                if (productList.size() > 0) {
                    btnAddAllToCart.setVisibility(View.VISIBLE);
                } else {
                    btnAddAllToCart.setVisibility(View.GONE);
                }

                // A single row generator is reused for every product; each getView call inflates a
                // separate row view.
                PreviousOrderDetailRowView previousOrderDetailRowView = new PreviousOrderDetailRowView(this, this);
                for (int i = 0; i < productList.size(); i++) {

                    Product product = productList.get(i);
                    if (product != null) {
                        View view = previousOrderDetailRowView.getView(LayoutInflater.from(this), null, previousOrderDetailsLayout, product);
                        if (view != null) {
                            previousOrderDetailsLayout.addView(view);
                        }
                        // Null products are skipped for both rows and totals. For example, 2 items
                        // at 10 and 3 at 5 give a count of 5 and a total of 35.
                        totalItemInCart += product.getQuantity();
                        totalItemsPrice += (product.getQuantity() * product.getPrice());
                    }
                }

                txtPreviousOrderDetailItemsCount.setText(String.valueOf(totalItemInCart));
                // The rupee symbol string is prefixed to the summed price, so the example above
                // shows that symbol followed by 35.
                txtPreviousOrderDetailItemsTotalPrice.setText(getResources().getString(R.string.rupee_symbol) + String.valueOf(totalItemsPrice));
            } else {
                btnAddAllToCart.setVisibility(View.GONE);
            }
        }
    }


    /**
     * The result is either a WebResponseModel or null; onPostExecute treats null as a server or
     * parse failure.
     */
    private class AsyncTask_OrderDetails extends AsyncTask<String, String, Object> {
        private ProgressDialog progressDialog = null;
        private RequestBody formBody = null;
        private String jsonResponse = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset for each run, so a user cancel of this new dialog is noticed even if an
            // earlier run set the flag.
            SystemDismiss = false;
            progressDialog = getProgressDialog();

            FormBody.Builder formBody_Builder = new FormBody.Builder();

            // Web Service Param pass
            formBody_Builder.add("authToken", mSharedPreferences_Private.getString("sp_authtoken", ""));

            //Logged in user outlet code
            if (userLoginModel != null && !TextUtils.isEmpty(userLoginModel.getOutletCode())) {
                // The outlet code is added only when the login model has a non-empty one; the
                // token falls back to an empty string when none is stored.
                formBody_Builder.add("outletCode", userLoginModel.getOutletCode());
            }

            //consumer order id
            if (order != null) {
                formBody_Builder.add("consumerOrderId", String.valueOf(order.getConsumerOrderId()));
            }

            // Built on the UI thread in onPreExecute, so doInBackground only reads the finished
            // body.
            formBody = formBody_Builder.build();
        }

        @Override
        protected Object doInBackground(String... params) {
            // The endpoint URL comes from the stored prefix index, default 0, and the
            // order/details path.
            String response = new CommonUtils().OKHTTP_PostConnection(OrderDetails.getURIV2(
                    mSharedPreferences_Private.getInt("sp_prefix_index", 0), "order/details"),
                    formBody);

            // An empty reply, or an activity that is finishing, skips parsing and returns null.
            if (!TextUtils.isEmpty(response) && !PreviousOrderDetailActivity.this.isFinishing()) {
                try {
                    // A no-permission reply becomes a failed model, so onPostExecute takes the
                    // failure path and passes this message to LogoutUtils.isTokenInvaild.
                    if (WebConfig.NoPermission(response)) {
                        WebResponseModel webResponseModel = new WebResponseModel();
                        webResponseModel.setSuccess(false);
                        webResponseModel.setMessage("Token not valid");
                        return webResponseModel;
                    } else {
                        return OrderDetails.getOrderDetailsParser(response);
                    }
                } catch (Exception e) {
                    // A parse exception falls through to the null return and is later shown as the
                    // server-down alert.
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
                    // The flag is set before dismiss so onDismiss does not try to cancel a task
                    // that has already finished.
                    SystemDismiss = true;
                    progressDialog.dismiss();
                }
                if (!PreviousOrderDetailActivity.this.isFinishing()) {
                    if (result != null) {
                        if (result instanceof WebResponseModel) {
                            WebResponseModel webResponseModel = (WebResponseModel) result;
                            if (webResponseModel.isSuccess()) {

                                // The data is rendered only when it is an OrderDetailsModel; any
                                // other payload is logged as parsed without changing the screen.
                                if (webResponseModel.getData() != null && webResponseModel.getData() instanceof OrderDetailsModel) {
                                    OrderDetailsModel orderDetailsModel = (OrderDetailsModel) webResponseModel.getData();
                                    if (orderDetailsModel != null) {
                                        setOrderDetailsData(orderDetailsModel.getProductList());
                                    }
                                }

                                MyBugfender.Log.d(PreviousOrderDetailActivity.TAG, "OrderDetails Parsing Successfully.");
                            } else {
                                // The message alert is shown only when LogoutUtils.isTokenInvaild
                                // returns false for it.
                                if (!LogoutUtils.isTokenInvaild(PreviousOrderDetailActivity.this, webResponseModel.getMessage())) {
                                    MyAlertDialog myAlertDialog = new MyAlertDialog(PreviousOrderDetailActivity.this);
                                    myAlertDialog.setMyAlertDialog(0, null, "" + webResponseModel.getMessage(), true, getString(R.string.alert_OK), false, null, false, null, null);
                                    myAlertDialog.show();
                                }
                            }
                        }
                    } else {
                        // A null result means an empty reply, a parse failure or a finishing
                        // activity; the last case is filtered out above, so the others show the
                        // server-down alert.
                        MyBugfender.Log.d(PreviousOrderDetailActivity.TAG,
                                getString(R.string.server_down_message));

                        MyAlertDialog myAlertDialog = new MyAlertDialog(PreviousOrderDetailActivity.this);
                        myAlertDialog.setMyAlertDialog(R.drawable.ic_network, getString(R.string.server_down_title),
                                getString(R.string.server_down_message), true, getString(R.string.alert_OK), false,
                                null, false, null, null);
                        myAlertDialog.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared outside the try, so it still runs after an exception, which allows
            // StartOrderDetails to send a new request later.
            asyncTask_OrderDetails = null;
        }
    }
}
