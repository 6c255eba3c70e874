/*
 * Loads the retailer's product list from a web service, shows it as rows with alternating shading,
 * filters it locally by search text, and keeps the stored cart JSON in step with the fetched
 * products. A full load starts from onActivityCreated, onTabSelected or a return from the cart
 * screen and runs through StartProductsList and AsyncTask_ProductsList. That task posts the auth
 * token and outlet code, merges cart quantities and prices into the result, keeps it in
 * globalProductList, and renders it with setProductData. Submitting a search runs
 * AsyncTask_SearchProductList over globalProductList, and clearing the text restores the full
 * list. Each task's field blocks a second task of its kind, and SystemDismiss tells a dismissal
 * made in code from one made by the user, which cancels both tasks.
 */
package com.melretia.fragment.retailer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melretia.activity.R;
import com.melretia.activity.RetailerAddToCartActivity;
import com.melretia.config.GlobalSettings;
import com.melretia.model.UserLoginModel;
import com.melretia.modelretailer.order.AddToCartModel;
import com.melretia.modelretailer.order.Product;
import com.melretia.modelretailer.order.ProductModel;
import com.melretia.modelretailer.order.WebResponseModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.GsonParserUtils;
import com.melretia.utility.LogoutUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.viewgeneratorretailer.RetailersProductRowView;
import com.melretia.webservice.WebConfig;
import com.melretia.webserviceretailer.ProductsList;
import com.prinerex.FontUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class FragmentRetailersAllProduct extends Fragment implements RetailersProductRowView.OnProductRowClick,
        DialogInterface.OnDismissListener, SearchView.OnQueryTextListener, SearchView.OnCloseListener {
    private static final String TAG = FragmentRetailersAllProduct.class.getName();

    /**
     * Private preferences that supply the auth token and the server prefix index to the product
     * list task.
     */
    private SharedPreferences mSharedPreferences_Private = null;
    private RelativeLayout rlay_rootview = null;
    /**
     * Row container that setProductData empties and refills on every load and every search.
     */
    private LinearLayout allProductContainer;
    private SearchView searchView;

    private UserLoginModel userLoginModel = null;
    private Typeface medium = null;
    private Typeface regular = null;
    private RetailersProductRowView retailersProductRowView = null;
    /**
     * Receives the cart badge count; while it is null, setCartValue reports nothing.
     */
    private CartUpdate cartUpdate = null;

    /**
     * Activity cached in onAttach, or on the first getFragmentActivity call, so later calls skip
     * getActivity.
     */
    private Activity activity = null;
    /**
     * Last full list fetched from the server. It stays null until a successful load, search
     * filters over it, and the cart merge writes quantities into its items.
     */
    private List<Product> globalProductList;

    /**
     * The host must call this before cart counts can be reported, because setCartValue checks for
     * a listener first.
     */
    public void setCartUpdate(CartUpdate cartUpdate) {
        this.cartUpdate = cartUpdate;
    }

    /**
     * Receives the summed quantity of all cart items as a string, with "0" when the cart is empty
     * or its JSON yields no list.
     */
    public interface CartUpdate {
        public void onCartItemCount(String cartCount);
    }

    /**
     * The bundle is attached only when it is not null, so getArguments stays null for a null
     * bundle.
     */
    public static FragmentRetailersAllProduct newInstance(Bundle bundle) {
        FragmentRetailersAllProduct fragmentRetailersAllProduct = new FragmentRetailersAllProduct();
        if (bundle != null) {
            fragmentRetailersAllProduct.setArguments(bundle);
        }
        return fragmentRetailersAllProduct;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyBugfender.Log.d(TAG, "onCreate " + getClass().getSimpleName());
        medium = FontUtils.getFont(getFragmentActivity(), "Roboto_Medium.ttf");
        // The regular face is also used to reset the search text when the close button is pressed.
        regular = FontUtils.getFont(getFragmentActivity(), "Roboto_Regular.ttf");
        mSharedPreferences_Private = getFragmentActivity().getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);
        userLoginModel = GsonParserUtils.getUserLoginModel(getFragmentActivity());
        // Prepares the shared preferences that GlobalSettings.getCartResponse later reads for cart
        // merging and counting.
        GlobalSettings.createSharedPref(getFragmentActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_retailers_all_product, container, false);

        rlay_rootview = view.findViewById(R.id.rlay_rootview);
        allProductContainer = view.findViewById(R.id.allProductContainer);
        searchView = view.findViewById(R.id.searchView);

        // Keeps the search field expanded without letting it take focus by itself; clearMyFocus
        // repeats the focus clearing at later lifecycle steps.
        searchView.setFocusable(false);
        searchView.setIconified(false);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);

        // Looks up the SearchView's internal text field and close button by id; either may be
        // null, so both uses are guarded.
        final EditText search_src_text = searchView.findViewById(R.id.search_src_text);
        final View search_close_btn = searchView.findViewById(R.id.search_close_btn);
        if (search_close_btn != null) {
            // Replaces the default close action. It hides the keyboard, resets the font and
            // empties the text, and the emptied text reaches onQueryTextChange, which restores the
            // full list.
            search_close_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    CommonUtils.hideSoftKeyboard(view);
                    if (search_src_text != null) {
                        search_src_text.setTypeface(regular);
                        search_src_text.setText("");
                    }
                    clearMyFocus();
                    MyBugfender.Log.d(TAG, "SearchView onClose Click");
                }
            });
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        clearMyFocus();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getFragmentActivity() != null) {
            clearMyFocus();
            // First product fetch; it runs only once an activity is available.
            StartProductsList();
        }
    }

    /**
     * Chooses on each tab switch: a null list fetches, a list with at least one item only
     * refreshes the badge, and an empty list fetches again. For example, a list of 0 items
     * triggers a new request, while 12 items only recount the cart.
     */
    public void onTabSelected() {
        if (getFragmentActivity() != null) {
            if (globalProductList == null) {
                StartProductsList();
            } else if (globalProductList != null && globalProductList.size() > 0) {
                setCartValue();
            } else {
                StartProductsList();
            }
        }
    }

    /**
     * Returns the cached activity, otherwise asks getActivity and caches the answer. It can still
     * return null while the fragment is detached, which is why callers check it.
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
        clearMyFocus();
    }

    /**
     * Rebuilds every row. A product's shade comes from its index: index 0 is LTGRAY, index 1
     * WHITE, index 2 LTGRAY. A null product is skipped but still uses its index, so shading
     * follows list position. A null list leaves the container empty.
     */
    private void setProductData(List<Product> productList) {
        retailersProductRowView = new RetailersProductRowView(getFragmentActivity(), this, this);

        if (allProductContainer != null) {
            allProductContainer.removeAllViews();
            if (productList != null && retailersProductRowView != null) {
                for (int i = 0; i < productList.size(); i++) {
                    int color;
                    if (i % 2 == 0) {
                        color = Color.LTGRAY;
                    } else {
                        color = Color.WHITE;
                    }

                    Product product = productList.get(i);
                    if (product != null) {
                        View view_list = retailersProductRowView.getView(LayoutInflater.from(getFragmentActivity()), null, allProductContainer, product, color);
                        if (view_list != null) {
                            allProductContainer.addView(view_list);
                        }
                    }
                }
            }
        }
    }

    /**
     * Parses the stored cart JSON and sums its item quantities; for example, items with quantities
     * 2 and 3 report "5". An empty response, a null model or a null cart list each report "0".
     */
    private void setCartValue() {
        if (cartUpdate != null) {
            final String cartResponse = GlobalSettings.getCartResponse();
            if (TextUtils.isEmpty(cartResponse)) {
                cartUpdate.onCartItemCount("0");
            } else {
                Gson gson = new Gson();
                AddToCartModel addToCartModel = gson.fromJson(cartResponse, AddToCartModel.class);
                if (addToCartModel != null) {
                    List<Product> cartProductList = addToCartModel.getCartList();
                    if (cartProductList != null) {
                        int QuantityCount = 0;
                        for (Product product : cartProductList) {
                            QuantityCount += product.getQuantity();
                        }
                        cartUpdate.onCartItemCount(QuantityCount + "");
                    } else {
                        cartUpdate.onCartItemCount("0");
                    }
                } else {
                    cartUpdate.onCartItemCount("0");
                }
            }
        }
    }

    /**
     * Tapping a row does nothing here.
     */
    @Override
    public void onProductRowClicked(Product product) {
    }

    @Override
    public void onProductRowAddToCartClicked(Product product) {
        if (getFragmentActivity() != null) {
            setCartValue();
        }
    }

    @Override
    public void onProductAdded(Product product) {
        showProductAddedDialog();
    }

    /**
     * Opens the cart screen with the request code that onActivityResult checks, so the list is
     * fetched again when the user comes back.
     */
    public void goToCart() {
        if (getFragmentActivity() != null) {
            Intent intent = new Intent(getFragmentActivity(), RetailerAddToCartActivity.class);
            startActivityForResult(intent, 7700);
        }
    }

    /**
     * Set to true just before code dismisses a progress dialog and back to false when a task
     * starts. onDismiss uses it to tell a user cancel, such as the back key on the cancelable
     * dialog, from a programmatic dismissal.
     */
    private boolean SystemDismiss = false;

    /**
     * Creates and shows the dialog at once. It can be cancelled with back but not by touching
     * outside, and every dismissal is routed to onDismiss.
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
    public void onDismiss(DialogInterface dialogInterface) {
        // Only a user dismissal cancels both tasks, which also clears their fields so new tasks
        // can start.
        if (!SystemDismiss) {
            MyBugfender.Log.d(TAG, "onDismiss StopUserUpdate");
            StopProductsList();
            StopSearchProductList();
        }
    }

    @Override
    public boolean onClose() {
        MyBugfender.Log.d(TAG, "SearchView onClose");
        // Returning false leaves the SearchView's default close handling in place.
        return false;
    }

    /**
     * Does nothing until the activity and both views exist, so calls made before onCreateView are
     * ignored.
     */
    public void clearMyFocus() {
        if (getFragmentActivity() != null && searchView != null && rlay_rootview != null) {
            searchView.clearFocus();
            rlay_rootview.requestLayout();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        try {
            if (!TextUtils.isEmpty(s)) {
                clearMyFocus();
                MyBugfender.Log.d(TAG, "onQueryTextSubmit = " + s);
                if (getFragmentActivity() != null) {
                    StartSearchProductList(s, true);
                }
            } else {
                MyBugfender.Log.d(TAG, "onQueryTextSubmit Clear data");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        if (!TextUtils.isEmpty(s)) {
            MyBugfender.Log.d(TAG, "onQueryTextChange = " + s);
        } else {
            clearMyFocus();
            MyBugfender.Log.d(TAG, "onQueryTextChange Clear data");
            if (getFragmentActivity() != null) {
                StartSearchProductList("", false);
            }
        }
        return true;
    }

    /**
     * Doubles as a running flag: it is non-null from start until onPostExecute or
     * StopSearchProductList clears it.
     */
    private AsyncTask_SearchProductList asyncTask_SearchProductList = null;

    /**
     * A request made while a search task is still running is ignored, so a query submitted during
     * an active search is dropped. When CheckNetwork reports no connection, no task starts.
     */
    private synchronized void StartSearchProductList(String searchedText, boolean canSearch) {
        if (asyncTask_SearchProductList != null) {

        } else {
            if (CommonUtils.CheckNetwork(getFragmentActivity(), null)) {
                asyncTask_SearchProductList = new AsyncTask_SearchProductList(searchedText, canSearch);
                // On API 11 and above, the thread pool executor lets this task run alongside the
                // product list task instead of queuing behind it.
                if (Build.VERSION.SDK_INT >= 11) {
                    asyncTask_SearchProductList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "Search ProductsList");
                } else {
                    asyncTask_SearchProductList.execute("Search ProductsList");
                }
            } else {
                if (CommonUtils.CheckNetworkNoMessage(getFragmentActivity())) {

                } else {

                }
            }
        }
    }

    private synchronized void StopSearchProductList() {
        // Cancels with interruption and clears the field so the next StartSearchProductList can
        // run; a task that is already cancelled is left as is.
        if (asyncTask_SearchProductList != null && !asyncTask_SearchProductList.isCancelled()) {
            asyncTask_SearchProductList.cancel(true);
            asyncTask_SearchProductList = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyBugfender.Log.d(TAG, getClass().getSimpleName() + " onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
        // Any result code for the cart request reloads the list, so cart changes show up as row
        // quantities.
        if (requestCode == 7700) {
            StartProductsList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any open dialogs first, which sets SystemDismiss so onDismiss does not act,
        // and then cancels both tasks directly.
        if (asyncTask_ProductsList != null) {
            progressDialogDismiss(asyncTask_ProductsList.progressDialog);
        }
        if (asyncTask_SearchProductList != null) {
            progressDialogDismiss(asyncTask_SearchProductList.progressDialog);
        }
        StopProductsList();
        StopSearchProductList();
    }

    /**
     * Returns a WebResponseModel on a parsed or rejected response, and null when nothing usable
     * came back.
     */
    private class AsyncTask_ProductsList extends AsyncTask<String, String, Object> {

        private ProgressDialog progressDialog = null;
        private RequestBody formBody = null;
        private String jsonResponse = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Resets the flag so that a user cancel of this task's new dialog stops the tasks.
            SystemDismiss = false;
            progressDialog = getProgressDialog();
            FormBody.Builder formBody_Builder = new FormBody.Builder();
            // A missing token is sent as an empty string, and outletCode is added only when the
            // login model has a non-empty value.
            formBody_Builder.add("authToken", mSharedPreferences_Private.getString("sp_authtoken", ""));
            if (userLoginModel != null && !TextUtils.isEmpty(userLoginModel.getOutletCode())) {
                formBody_Builder.add("outletCode", userLoginModel.getOutletCode());
            }
            formBody = formBody_Builder.build();
            // Refreshes the badge from the stored cart before the request starts.
            setCartValue();
        }

        @Override
        protected Object doInBackground(String... strings) {
            CommonUtils obj_Function = new CommonUtils();
            // Posts to the products/list endpoint built for the stored prefix index, which
            // defaults to 0.
            jsonResponse = obj_Function.OKHTTP_PostConnection(ProductsList.getURIV2(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "products/list"), formBody);
            // An empty response or a finishing activity skips parsing and returns null, which
            // onPostExecute shows as a server-down alert.
            if (!TextUtils.isEmpty(jsonResponse) && !getFragmentActivity().isFinishing()) {
                try {
                    // A permission failure becomes a failed model with the message "Token not
                    // valid", which onPostExecute passes to LogoutUtils.isTokenInvaild.
                    if (WebConfig.NoPermission(jsonResponse)) {
                        WebResponseModel webResponseModel = new WebResponseModel();
                        webResponseModel.setSuccess(false);
                        webResponseModel.setMessage("Token not valid");
                        return webResponseModel;
                    } else {
                        WebResponseModel webResponseModel = ProductsList.getProductParser(jsonResponse);
                        if (webResponseModel != null) {
                            if (webResponseModel.isSuccess()) {
                                if (webResponseModel.getData() != null && webResponseModel.getData() instanceof ProductModel) {
                                    ProductModel productModel = (ProductModel) webResponseModel.getData();
                                    if (productModel != null) {
                                        // Replaces the shared list only when the response
                                        // succeeded and carries a ProductModel.
                                        globalProductList = productModel.getProductList();

                                        if (globalProductList != null) {
                                            final String cartResponse = GlobalSettings.getCartResponse();
                                            MyBugfender.Log.d(TAG, "addOrders: cartResponse " + cartResponse);
                                            if (!TextUtils.isEmpty(cartResponse)) {
                                                Gson gson = new Gson();
                                                AddToCartModel addToCartModel = gson.fromJson(cartResponse, AddToCartModel.class);
                                                if (addToCartModel != null) {
                                                    // sync cart prices and quantities with the fresh product list
                                                    for (int i = 0; i < globalProductList.size(); i++) {
                                                        if (addToCartModel.getCartList() != null) {
                                                            for (int j = 0; j < addToCartModel.getCartList().size(); j++) {
                                                                if (globalProductList.get(i).getProductId() == addToCartModel.getCartList().get(j).getProductId()) {
                                                                    addToCartModel.getCartList().get(j).setPrice(globalProductList.get(i).getPrice());
                                                                    if (globalProductList.get(i).getQuantity() != addToCartModel.getCartList().get(j).getQuantity()) {
                                                                        globalProductList.get(i).setQuantity(addToCartModel.getCartList().get(j).getQuantity());
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // Saves the re-serialized cart so stored prices
                                                    // follow the server list.
                                                    String addToCartModelResponse = gson.toJson(addToCartModel);
                                                    GlobalSettings.setCartResponse(addToCartModelResponse);
                                                    productModel.setProductList(globalProductList);
                                                    webResponseModel.setData(productModel);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Returned even when isSuccess is false, so onPostExecute can show the
                            // server's message.
                            return webResponseModel;
                        }
                    }
                } catch (Exception e) {
                    // A parsing exception falls through to the null return and the server-down
                    // alert.
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object baseResponse) {
            super.onPostExecute(baseResponse);
            // Dismissed through progressDialogDismiss, which sets SystemDismiss first, so
            // finishing the task does not cancel the other one.
            progressDialogDismiss(progressDialog);
            try {
                if (!getFragmentActivity().isFinishing()) {
                    if (baseResponse != null) {
                        if (baseResponse instanceof WebResponseModel) {
                            WebResponseModel webResponseModel = (WebResponseModel) baseResponse;
                            if (webResponseModel.isSuccess()) {
                                if (webResponseModel.getData() != null && webResponseModel.getData() instanceof ProductModel) {
                                    ProductModel productModel = (ProductModel) webResponseModel.getData();
                                    if (productModel != null) {

                                        // An empty list shows the "not available" alert but still
                                        // calls setProductData, which clears the old rows; a null
                                        // list skips the alert and also clears them.
                                        if (productModel.getProductList() != null && productModel.getProductList().size() <= 0) {
                                            String Message = getString(R.string.retailers_all_product_not_available);
                                            MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
                                            myAlertDialog.setMyAlertDialog(0, null,
                                                    Message, true,
                                                    getString(R.string.alert_OK), false,
                                                    null, false, null, null);
                                            myAlertDialog.show();
                                        }

                                        setProductData(productModel.getProductList());
                                    }
                                }
                                MyBugfender.Log.d(TAG, "ProductsList Parsing Successfully.");
                            }
                            else {
                                // A failure message is shown in an alert only when
                                // LogoutUtils.isTokenInvaild returns false for it.
                                if (!LogoutUtils.isTokenInvaild(getFragmentActivity(), webResponseModel.getMessage())) {
                                    MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
                                    myAlertDialog.setMyAlertDialog(0, null,
                                            "" + webResponseModel.getMessage(), true,
                                            getString(R.string.alert_OK), false,
                                            null, false, null, null);
                                    myAlertDialog.show();
                                }
                            }
                        }
                    } else {
                        //No Network OR url is not valid call alert
                        MyBugfender.Log.d(TAG, getString(R.string.server_down_message));
                        MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
                        myAlertDialog.setMyAlertDialog(R.drawable.ic_network, getString(R.string.server_down_title),
                                getString(R.string.server_down_message), true,
                                getString(R.string.alert_OK), false,
                                null, false, null, null);
                        myAlertDialog.show();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared on completion so the next StartProductsList can run; the cancel path clears
            // it in StopProductsList instead.
            asyncTask_ProductsList = null;
        }

    }

    private AsyncTask_ProductsList asyncTask_ProductsList = null;

    private synchronized void StartProductsList() {

        // A load request made while a load is running is ignored, and nothing starts when
        // CheckNetwork reports no connection.
        if (asyncTask_ProductsList != null) {

        } else {
            if (CommonUtils.CheckNetwork(getFragmentActivity(), null)) {
                asyncTask_ProductsList = new AsyncTask_ProductsList();
                if (Build.VERSION.SDK_INT >= 11) {
                    asyncTask_ProductsList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "ProductsList");
                } else {
                    asyncTask_ProductsList.execute("ProductsList");
                }
            } else {
                if (CommonUtils.CheckNetworkNoMessage(getFragmentActivity())) {

                } else {

                }
            }
        }
    }

    private synchronized void StopProductsList() {
        // Cancels with interruption and clears the field, following the same rule as
        // StopSearchProductList.
        if (asyncTask_ProductsList != null && !asyncTask_ProductsList.isCancelled()) {
            asyncTask_ProductsList.cancel(true);
            asyncTask_ProductsList = null;
        }
    }

    /**
     * With canSearch true it filters globalProductList by the text; with canSearch false it
     * returns the full list after copying cart quantities into it.
     */
    private class AsyncTask_SearchProductList extends AsyncTask<String, String, List<Product>> {

        private ProgressDialog progressDialog = null;
        private String searchedText = null;
        private boolean canSearch = false;

        public AsyncTask_SearchProductList(String searchedText, boolean canSearch) {
            this.searchedText = searchedText;
            this.canSearch = canSearch;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Resets the flag so that a user cancel of the new dialog stops the tasks.
            SystemDismiss = false;
            progressDialog = getProgressDialog();
        }

        @Override
        protected List<Product> doInBackground(String... strings) {
            // Starts empty, so a null globalProductList or a finishing activity yields an empty
            // result and a "no product" alert.
            List<Product> newSearchProductList = new ArrayList<>();
            if (!getFragmentActivity().isFinishing()) {

                try {
                    if (globalProductList != null) {
                        if (canSearch) {
                            for (Product product : globalProductList) {
                                if (product != null) {
                                    // Matches are case-insensitive substrings of the trimmed text,
                                    // checked first on the name and then on the category only if
                                    // the name missed, so each product is added at most once. For
                                    // example, " tea" matches the name "Green Tea". Empty text
                                    // matches nothing.
                                    if (!TextUtils.isEmpty(searchedText)) {
                                        MyBugfender.Log.d(TAG, "doInBackground: searchedText " + searchedText);
                                        boolean findProductCategory = false;
                                        if (!TextUtils.isEmpty(product.getProductName())) {
                                            if (product.getProductName().toLowerCase().contains(searchedText.trim().toLowerCase())) {
                                                newSearchProductList.add(product);
                                                findProductCategory = true;
                                            }
                                        }

                                        if (!findProductCategory) {
                                            if (!TextUtils.isEmpty(product.getProductCategory())) {
                                                if (product.getProductCategory().toLowerCase().contains(searchedText.trim().toLowerCase())) {
                                                    newSearchProductList.add(product);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // Copies cart quantities onto the shared list, without the price
                            // update or cart save of the full load, and then returns the shared
                            // list itself, so its rows show the same product objects.
                            final String cartResponse = GlobalSettings.getCartResponse();
                            MyBugfender.Log.d(TAG, "addOrders: cartResponse " + cartResponse);
                            if (!TextUtils.isEmpty(cartResponse)) {
                                Gson gson = new Gson();
                                AddToCartModel addToCartModel = gson.fromJson(cartResponse, AddToCartModel.class);
                                if (addToCartModel != null) {
                                    for (int i = 0; i < globalProductList.size(); i++) {
                                        if (addToCartModel.getCartList() != null) {
                                            for (int j = 0; j < addToCartModel.getCartList().size(); j++) {
                                                if (globalProductList.get(i).getProductId() == addToCartModel.getCartList().get(j).getProductId()) {
                                                    if (globalProductList.get(i).getQuantity() != addToCartModel.getCartList().get(j).getQuantity()) {
                                                        globalProductList.get(i).setQuantity(addToCartModel.getCartList().get(j).getQuantity());
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            newSearchProductList = globalProductList;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return newSearchProductList;
        }

        @Override
        protected void onPostExecute(List<Product> newSearchProductList) {
            super.onPostExecute(newSearchProductList);
            try {
                if (progressDialog != null) {
                    // Sets the flag before dismissing so onDismiss does not cancel the tasks.
                    SystemDismiss = true;
                    progressDialog.dismiss();
                }
                MyBugfender.Log.d(TAG, "onPostExecute: Search Count => " + newSearchProductList.size());
                if (!getFragmentActivity().isFinishing()) {
                    // The empty-result message depends on the mode: "not found" for a search and
                    // "not available" for a restore.
                    if (newSearchProductList != null && newSearchProductList.size() <= 0) {
                        String Message;
                        if (canSearch) {
                            Message = getString(R.string.retailers_all_product_not_product_found);
                        } else {
                            Message = getString(R.string.retailers_all_product_not_available);
                        }
                        MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
                        myAlertDialog.setMyAlertDialog(0, null,
                                Message, true,
                                getString(R.string.alert_OK), false,
                                null, false, null, null);
                        myAlertDialog.show();
                    }

                    // Called even for an empty result, so the previous rows are cleared.
                    setProductData(newSearchProductList);
                    MyBugfender.Log.d(TAG, "Location List Search Parsing Successfully.");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared on completion so the next search can start.
            asyncTask_SearchProductList = null;
        }
    }

    /**
     * Sets the flag before dismissing so onDismiss ignores this dismissal; an exception from
     * dismiss is only printed.
     */
    private void progressDialogDismiss(ProgressDialog progressDialog) {
        if (progressDialog != null) {
            try {
                SystemDismiss = true;
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a dialog with a transparent background after a product is added. The close icon only
     * dismisses it, and the add-to-cart button opens the cart through goToCart before dismissing.
     */
    private void showProductAddedDialog() {
        // custom dialog
        final Dialog dialog = new Dialog(getFragmentActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View view = View.inflate(getFragmentActivity(), R.layout.dialog_add_to_cart, null);
        dialog.setContentView(view);
        Button btnDialogAddToCart = (Button) dialog.findViewById(R.id.btnDialogAddToCart);
        ImageView btnClose = dialog.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btnDialogAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToCart();
                dialog.dismiss();
            }
        });
        dialog.show();

    }

}
