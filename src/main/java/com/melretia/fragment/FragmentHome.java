/*
 * Runs the home screen. It shows the user's profile summary (name, points, achievement level) and
 * a list of outlets sorted by distance from the device. Data comes from a cached home model read
 * through GsonParserUtils and from background tasks. Three tasks post to web endpoints for home
 * data, profile data and outlet search, and a fourth matches a scanned QR code against the cached
 * outlets without any network call. Most actions are driven by location fixes: a caller sets the
 * Block field and requests an update, and onLocationChanged then runs the init, refresh or
 * load-more logic that field names. Each task kind has one field slot that a Start method fills
 * only when it is empty and that onPostExecute or a Stop method clears.
 */
package com.melretia.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.bugfender.MyBugfender;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melretia.activity.HomeActivity;
import com.melretia.activity.NearestStoreActivity;
import com.melretia.activity.R;
import com.melretia.async.GetAddress;
import com.melretia.model.LocationListModel;
import com.melretia.model.LocationModel;
import com.melretia.model.SurveyQuestionFeedbackModel;
import com.melretia.model.UserHomeModel;
import com.melretia.model.UserLoginModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.DateUtils;
import com.melretia.utility.GetLocationUtils;
import com.melretia.utility.GsonParserUtils;
import com.melretia.utility.LogoutUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.utility.OpenActivity;
import com.melretia.utility.TextViewUtils;
import com.melretia.validator.BlankValidator;
import com.melretia.viewgenerator.NearestOutletsRowView;
import com.melretia.webservice.LocationSearch;
import com.melretia.webservice.UserHome;
import com.melretia.webservice.UserProfile;
import com.melretia.webservice.WebConfig;
import com.prinerex.FontUtils;
import com.google.gson.Gson;
import com.google.zxing.client.android.CaptureActivity;
import com.insigmainc.permissionutil.CPCallback;
import com.insigmainc.permissionutil.CheckPermission;

import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Implements five callback interfaces: taps on header and filter views, dismissal of its own
 * progress dialogs, location fixes, address lookups and the permission check result. The same
 * object is handed as the listener to each of these helpers.
 */
public class FragmentHome extends Fragment implements View.OnClickListener, DialogInterface.OnDismissListener, GetLocationUtils.LocationListenerUtils, GetAddress.LocationAddressListener, CPCallback {
    private static final String TAG = FragmentHome.class.getName();
    /**
     * Request code sent with the scanner intent; onActivityResult matches it, and only with
     * RESULT_OK, before it reads the scanned text.
     */
    private static final int SCANNER_REQUEST = 5;
    private static final long LOCATION_DELAY = 1100; //1.1 s
    /**
     * Holds the auth token, the endpoint prefix index, the cached home response, and the time and
     * coordinates of the last successful home fetch.
     */
    private SharedPreferences mSharedPreferences_Private = null;
    /**
     * Used only by checkValidation to reject blank search text.
     */
    private BlankValidator blankValidator = null;

    // structure items
    private RelativeLayout rlay_header_bg_container = null;
    private RelativeLayout rlay_search_container = null;

    private ImageView img_search = null;
    private LinearLayout llay_search_filter_container = null;
    private TextView txt_searchfilter_customer = null;
    private TextView txt_searchfilter_outletcode = null;
    private TextView txt_searchfilter_address = null;
    private TextView txt_searchfilter_postalcode = null;
    private TextView txt_searchfilter_salesrep = null;
    private TextInputLayout til_searchfilter_searchtext = null;
    private EditText edt_searchfilter_searchtext = null;
    private ImageView img_qrscanner = null;
    private TextView txt_searchfilter_search = null;
    private TextView txt_searchfilter_cancel = null;
    private TextView txt_loadmore = null;

    private LinearLayout llay_header_container = null;
    private ImageView img_background = null;
    private ImageView img_add_your_photo = null;
    private TextView txt_user_name = null;
    private ImageView img_edit = null;
    private TextView txt_coin_count = null;
    private ImageView img_bronz_level = null;
    private TextView txt_bronz_level = null;
    private LinearLayout llay_next_level_coins_box = null;
    private TextView txt_next_level_coins_count = null;
    private TextView txt_next_level_coins_message = null;
    private LinearLayout llay_you_are_at = null;
    private TextView txt_you_are_at = null;
    private TextView txt_you_are_at_location = null;
    private TextView txt_nearest_outlets = null;
    private ImageView img_refresh = null;
    private LinearLayout llay_nearest_outlets_container = null;

    // data items
    private UserLoginModel userLoginModel = null;
    private UserHomeModel userHomeModel = null;
    private Typeface medium = null;
    private Typeface regular = null;
    private GetLocationUtils getLocationUtils = null;
    private GetAddress getAddress = null;

    /**
     * Active search filter code, 1 to 5, in tab order: customer, outlet code, address, postal
     * code, sales rep. The same codes choose the request field in AsyncTask_LocationListOnline and
     * the matched field in AsyncTask_LocationListQRCode.
     */
    private int SearchFilter = 1;
    /**
     * Last filter code that triggered an automatic re-search; selectSearchFilter compares against
     * it so that tapping the already active tab does not search again.
     */
    private int PreviousSearchFilter = 1;

    private CheckPermission checkPermission = null;
    /**
     * Tells onLocationChanged what to do with the next fix. The handler never resets it, so each
     * later fix repeats the same action until something else assigns a new value.
     */
    private Block block = Block.NONE;

    /**
     * Measured in onActivityCreated and used for top margins; the layout listeners set it to 0
     * below KitKat.
     */
    private int StatusBarHeight = 0;

    /**
     * View that started the last refresh; it is passed to searchOutletData so the keyboard can be
     * hidden from it once the fix arrives.
     */
    private View refreshDataView = null;

    private Activity activity = null;
    /**
     * Epoch milliseconds of the last accepted QR scan, or 0. It is reset by typed searches, by a
     * filter change that re-searches and by closing the search panel, then passed on to the
     * feedback navigation.
     */
    private long QRCodeCaptureTime = 0;
    /**
     * 1 while the current outlet came from a QR scan, 0 otherwise; it travels with
     * QRCodeCaptureTime.
     */
    private int QRCodeSearch = 0;

    private AsyncTask_UserProfile asyncTask_UserProfile = null;
    private AsyncTask_UserHome asyncTask_UserHome = null;
    private float LastDistanceMeters = 0;

    /**
     * Set to true just before code dismisses a progress dialog, so onDismiss can tell that from a
     * user cancel. Each task sets it back to false before showing its dialog.
     */
    private boolean SystemDismiss = false;
    private AsyncTask_LocationListQRCode asyncTask_LocationListQRCode = null;
    /**
     * Search results accumulated across pages. A first page replaces it, and later non-empty pages
     * append to its location list.
     */
    private LocationListModel globalLocationListModel = null;
    /**
     * One-based number of the last search page that succeeded. Load More passes it as the
     * zero-based start, so the next request asks for the page after it.
     */
    private int globalPageNo = 0;
    private AsyncTask_LocationListOnline asyncTask_LocationListOnline = null;

    /**
     * Arguments are attached only when non-null, so getArguments stays null for a null bundle.
     */
    public static FragmentHome newInstance(Bundle arguments) {
        FragmentHome fragment = new FragmentHome();
        if (arguments != null) {
            fragment.setArguments(arguments);
        }
        return fragment;
    }

    /**
     * Prepares fonts, preferences, the address helper and the validator, and starts the permission
     * check. The location helper is created only in isGranted, so firstInit, refreshData, loadMore
     * and onResume do nothing until permission is granted.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyBugfender.Log.d(TAG, "onCreate " + this.getClass().getSimpleName());
        medium = FontUtils.getFont(getFragmentActivity(), "Roboto_Medium.ttf");
        regular = FontUtils.getFont(getFragmentActivity(), "Roboto_Regular.ttf");
        mSharedPreferences_Private = getFragmentActivity().getSharedPreferences("CocoColaSharedpreferences", 0);
        // The fragment is passed as the callback, so the result arrives at isGranted or onStopApp.
        checkPermission = new CheckPermission(getFragmentActivity(), null, this);
        checkPermission.IsPermissionsGranted();
        getAddress = new GetAddress(getFragmentActivity(), this);
        blankValidator = new BlankValidator(getFragmentActivity());
    }

    /**
     * Runs when the permission check succeeds. It builds the location helper, registers this
     * fragment for fixes and starts it; after this the methods that check getLocationUtils for
     * null can act.
     */
    @Override
    public void isGranted() {
        getLocationUtils = new GetLocationUtils(getFragmentActivity(), this, true, false, true);
        getLocationUtils.setLocationListenerUtils(this);
        getLocationUtils.onCreate();
    }

    /**
     * Permission refused: the user is sent to the login screen.
     */
    @Override
    public void onStopApp() {
        OpenActivity.goToLogin(getFragmentActivity(), true);
    }

    /**
     * Inflates the layout, caches the views and wires listeners. No data is loaded here;
     * onActivityCreated starts the first load once the layout exists.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MyBugfender.Log.d(TAG, "onCreateView " + this.getClass().getSimpleName());
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        rlay_header_bg_container = (RelativeLayout) rootView.findViewById(R.id.rlay_header_bg_container);
        img_background = (ImageView) rootView.findViewById(R.id.img_background);

        rlay_search_container = (RelativeLayout) rootView.findViewById(R.id.rlay_search_container);
        img_search = (ImageView) rootView.findViewById(R.id.img_search);
        img_search.setOnClickListener(this);

        llay_search_filter_container = (LinearLayout) rootView.findViewById(R.id.llay_search_filter_container);

        txt_searchfilter_customer = (TextView) rootView.findViewById(R.id.txt_searchfilter_customer);
        txt_searchfilter_customer.setTypeface(regular);
        txt_searchfilter_customer.setOnClickListener(this);
        txt_searchfilter_outletcode = (TextView) rootView.findViewById(R.id.txt_searchfilter_outletcode);
        txt_searchfilter_outletcode.setTypeface(regular);
        txt_searchfilter_outletcode.setOnClickListener(this);
        txt_searchfilter_address = (TextView) rootView.findViewById(R.id.txt_searchfilter_address);
        txt_searchfilter_address.setTypeface(regular);
        txt_searchfilter_address.setOnClickListener(this);
        txt_searchfilter_postalcode = (TextView) rootView.findViewById(R.id.txt_searchfilter_postalcode);
        txt_searchfilter_postalcode.setTypeface(regular);
        txt_searchfilter_postalcode.setOnClickListener(this);
        txt_searchfilter_salesrep = (TextView) rootView.findViewById(R.id.txt_searchfilter_salesrep);
        txt_searchfilter_salesrep.setTypeface(regular);
        txt_searchfilter_salesrep.setOnClickListener(this);

        txt_loadmore = (TextView) rootView.findViewById(R.id.txt_loadmore);
        txt_loadmore.setTypeface(medium);
        txt_loadmore.setOnClickListener(this);

        til_searchfilter_searchtext = (TextInputLayout) rootView.findViewById(R.id.til_searchfilter_searchtext);
        til_searchfilter_searchtext.setTypeface(regular);
        edt_searchfilter_searchtext = (EditText) rootView.findViewById(R.id.edt_searchfilter_searchtext);
        edt_searchfilter_searchtext.setTypeface(regular);
        // Handles only the DONE and SEARCH keyboard actions. It consumes them even when validation
        // fails, so the keyboard does not move on; other actions return false and keep their
        // default behaviour.
        edt_searchfilter_searchtext.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                MyBugfender.Log.d(TAG, "onEditorAction actionId = > " + actionId);

                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (checkValidation()) {
                        {
                            // Reset QRCode data
                            QRCodeCaptureTime = 0;
                            QRCodeSearch = 0;
                        }

                        searchOutletData(v);
                    }
                    return true;
                }
                return false;
            }
        });
        edt_searchfilter_searchtext.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Posting defers the keyboard request until the focus change has finished,
                    // when the editor can accept input.
                    edt_searchfilter_searchtext.post(new Runnable() {

                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) getFragmentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(edt_searchfilter_searchtext, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                }
            }
        });
        img_qrscanner = (ImageView) rootView.findViewById(R.id.img_qrscanner);
        img_qrscanner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommonUtils.hideSoftKeyboard(v);
                // The square scan window is two thirds of the screen width; for example 1080 px
                // wide gives 1080 / 1.5 = 720 px.
                int Size = getResources().getDisplayMetrics().widthPixels;
                Size = (int) (Size / 1.5f);
                Intent intent = new Intent(getFragmentActivity(), CaptureActivity.class);
                intent.setAction("eu.michalu.SCAN");
                intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
                intent.putExtra("SCAN_WIDTH", Size);
                intent.putExtra("SCAN_HEIGHT", Size);
                intent.putExtra("PROMPT_MESSAGE", "Place a QRCode inside the viewfinder rectangle to scan it.");
                // A result display time of 0 ms is requested, and the character set is passed by
                // name as UTF-8.
                intent.putExtra("RESULT_DISPLAY_DURATION_MS", 0L);
                intent.putExtra("CHARACTER_SET", StandardCharsets.UTF_8.displayName());
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult with SCANNER_REQUEST.
                startActivityForResult(intent, SCANNER_REQUEST);
            }
        });

        txt_searchfilter_search = (TextView) rootView.findViewById(R.id.txt_searchfilter_search);
        txt_searchfilter_search.setTypeface(medium);
        txt_searchfilter_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same path as the keyboard action: a typed search clears the QR state so later
                // feedback is not tagged as scan-based.
                if (checkValidation()) {
                    {
                        // Reset QRCode data
                        QRCodeCaptureTime = 0;
                        QRCodeSearch = 0;
                    }

                    searchOutletData(v);
                }
            }
        });
        txt_searchfilter_cancel = (TextView) rootView.findViewById(R.id.txt_searchfilter_cancel);
        txt_searchfilter_cancel.setTypeface(medium);
        txt_searchfilter_cancel.setOnClickListener(this);

        llay_header_container = (LinearLayout) rootView.findViewById(R.id.llay_header_container);
        img_add_your_photo = (ImageView) rootView.findViewById(R.id.img_add_your_photo);
        txt_user_name = (TextView) rootView.findViewById(R.id.txt_user_name);
        txt_user_name.setTypeface(medium);
        img_edit = (ImageView) rootView.findViewById(R.id.img_edit);
        img_edit.setOnClickListener(this);
        LinearLayout llay_achievement_level_container = (LinearLayout) rootView.findViewById(R.id.llay_achievement_level_container);
        llay_achievement_level_container.setOnClickListener(this);
        txt_coin_count = (TextView) rootView.findViewById(R.id.txt_coin_count);
        txt_coin_count.setTypeface(medium);
        img_bronz_level = (ImageView) rootView.findViewById(R.id.img_bronz_level);
        txt_bronz_level = (TextView) rootView.findViewById(R.id.txt_bronz_level);
        txt_bronz_level.setTypeface(medium);
        llay_next_level_coins_box = (LinearLayout) rootView.findViewById(R.id.llay_next_level_coins_box);
        llay_next_level_coins_box.setOnClickListener(this);
        txt_next_level_coins_count = (TextView) rootView.findViewById(R.id.txt_next_level_coins_count);
        txt_next_level_coins_count.setTypeface(medium);
        txt_next_level_coins_message = (TextView) rootView.findViewById(R.id.txt_next_level_coins_message);
        txt_next_level_coins_message.setTypeface(regular);
        llay_you_are_at = (LinearLayout) rootView.findViewById(R.id.llay_you_are_at);
        llay_you_are_at.setOnClickListener(this);
        txt_you_are_at = (TextView) rootView.findViewById(R.id.txt_you_are_at);
        txt_you_are_at.setTypeface(medium);
        txt_you_are_at_location = (TextView) rootView.findViewById(R.id.txt_you_are_at_location);
        txt_you_are_at_location.setTypeface(regular);
        txt_nearest_outlets = (TextView) rootView.findViewById(R.id.txt_nearest_outlets);
        txt_nearest_outlets.setTypeface(medium);
        // The outlet count starts at 0 until setNearest_OutletsListing writes the real list size.
        TextViewUtils.setText(txt_nearest_outlets, getString(R.string.home_nearest_outlets, "0"));

        img_refresh = (ImageView) rootView.findViewById(R.id.img_refresh);
        img_refresh.setOnClickListener(this);
        llay_nearest_outlets_container = (LinearLayout) rootView.findViewById(R.id.llay_nearest_outlets_container);
        return rootView;
    }

    /**
     * Starts the first search page: PageNo 0 becomes page 1 in the request. It uses the current
     * filter code and trimmed text, so surrounding spaces are never sent.
     */
    private void searchOutletData(View v) {
        {
            CommonUtils.hideSoftKeyboard(v);
        }

        StartLocationListOnline(0, SearchFilter, edt_searchfilter_searchtext.getText().toString().trim());
    }

    /**
     * Runs after the views exist. It registers one-shot layout adjustments, selects the default
     * filter, then loads data through firstInit.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MyBugfender.Log.d(TAG, "onActivityCreated " + this.getClass().getSimpleName());

        if (getFragmentActivity() != null) {
            StatusBarHeight = CommonUtils.getStatusBarHeight(getFragmentActivity());

            rlay_header_bg_container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // Each layout listener removes itself on its first call, so its size or margin
                    // change is applied once per view and is not repeated by the requestLayout it
                    // triggers.
                    rlay_header_bg_container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int header_bg_container_height = rlay_header_bg_container.getHeight();
                    // Below KitKat the header is shortened by the status bar height; for example
                    // 600 px minus 72 px gives 528 px.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        header_bg_container_height = header_bg_container_height - StatusBarHeight;
                        rlay_header_bg_container.getLayoutParams().height = header_bg_container_height;
                        rlay_header_bg_container.requestLayout();
                    }
                }
            });
            rlay_search_container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    rlay_search_container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rlay_search_container.getLayoutParams();
                    // Zeroing the shared field below KitKat makes this margin 0 and makes the
                    // later listeners use only the action bar height.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        StatusBarHeight = 0;
                    }
                    // The search bar sits directly under the status bar; for example a 72 px
                    // status bar gives a 72 px top margin.
                    int Top = StatusBarHeight;
                    params.setMargins(0, Top, 0, 0);
                    rlay_search_container.setLayoutParams(params);
                    rlay_search_container.requestLayout();
                }
            });
            llay_search_filter_container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    llay_search_filter_container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) llay_search_filter_container.getLayoutParams();
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        StatusBarHeight = 0;
                    }
                    // The filter panel starts below both bars; for example 72 px plus a 168 px
                    // action bar gives a 240 px top margin.
                    int Top = StatusBarHeight + CommonUtils.getActionBarHeight(getFragmentActivity());
                    params.setMargins(0, Top, 0, 0);
                    llay_search_filter_container.setLayoutParams(params);
                    llay_search_filter_container.requestLayout();
                }
            });
            llay_header_container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    llay_header_container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) llay_header_container.getLayoutParams();
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        StatusBarHeight = 0;
                    }
                    int Top = StatusBarHeight + CommonUtils.getActionBarHeight(getFragmentActivity());
                    params.setMargins(0, Top, 0, 0);
                    llay_header_container.setLayoutParams(params);
                    llay_header_container.requestLayout();
                }
            });

            {
                // Customer is the default filter. The search text is empty at this point, so
                // selecting it highlights the tab without starting a search.
                selectSearchFilter(R.id.txt_searchfilter_customer);
            }

            // Does nothing if permission has not been granted yet; isGranted creates the location
            // helper and the next fix reruns firstInit through Block.INIT.
            firstInit();
            // Once per view: firstInit runs again on every location update while its block is set.
            if (userLoginModel != null) {
                setBackground(userLoginModel.getBackgroundImageURL());
            }
        }
    }

    /**
     * Reloads the cached login and home models and, when the search panel is closed, decides
     * whether to fetch. With no cached home model it shows the login model and fetches page 1.
     * With no location fix it waits for one. With no or empty cached outlets it fetches. When the
     * cache is at least 15 minutes old and the device has moved more than 3500 m it fetches again.
     * Otherwise it re-sorts and redraws the cached outlets. Example: a 20-minute-old cache at 1000
     * m away is reused.
     */
    public void firstInit() {
        // The finishing check stops work from starting while the activity is closing.
        if (getFragmentActivity() != null && getLocationUtils != null && !getFragmentActivity().isFinishing()) {
            userLoginModel = GsonParserUtils.getUserLoginModel(getFragmentActivity());
            userHomeModel = GsonParserUtils.getUserHomeModel(getFragmentActivity());
            if (!isSearch_Filter_Visible()) {
                if (userHomeModel == null) {
                    showLoginModel();
                    StartUserHome(0, null);
                } else {
                    showHomeModel(false);
                    // No fix yet: Block.INIT makes the next fix call firstInit again. The early
                    // return also skips the profile fetch at the end until then.
                    if (!getLocationUtils.isLocationAvailable()) {
                        block = Block.INIT;
                        getLocationUtils.LocationUpdateRequest();
                        return;
                    } else if (userHomeModel.getLocations() == null) {
                        StartUserHome(0, null);
                    } else if (userHomeModel.getLocations().size() == 0) {
                        StartUserHome(0, null);
                    } else if ((getLastHomeDateTimeMinutes() >= 15) && (getLastHomeLatitudeLongitudeLocationMeters() > 3500)) {
                        StartUserHome(0, null);
                    } else {
                        setLoadMoreVisible(true);
                        updatedLocationSort(userHomeModel == null ? null : userHomeModel.getLocations());
                        showHomeModel(true);
                    }
                }
            } else {
                // With the search panel open only the header is refreshed, so the search results
                // in the list are kept.
                if (userHomeModel == null) {
                    showLoginModel();
                } else {
                    showHomeModel(false);
                }
            }

            // The profile fetch starts only while no home fetch is pending. The profile task also
            // returns null if a home fetch starts while it runs.
            if (asyncTask_UserHome == null) {
                StartUserProfile(0, null);
            }
        }
    }

    /**
     * Does no network work itself. It records the tapped view, marks the request as REFRESH_CLICK
     * and asks for a fresh fix, and onLocationChanged does the actual reload.
     */
    private void refreshData(View v) {
        refreshDataView = v;
        if (getLocationUtils != null && !getFragmentActivity().isFinishing()) {
            block = Block.REFRESH_CLICK;
            getLocationUtils.LocationUpdateRequest();
        }
    }

    /**
     * Loads the next home page, or starts over at page 0 when the device has moved more than 3500
     * m since the last fetch, because the cached distances no longer fit. It does nothing without
     * a fix or with an empty cached list. The header is redrawn first in every case.
     */
    private void outletLoadMoreRequest() {
        if (userHomeModel == null) {
            showLoginModel();
        } else {
            showHomeModel(false);
            if (getLocationUtils != null && getLocationUtils.isLocationAvailable()) {
                if (userHomeModel.getLocations() != null && userHomeModel.getLocations().size() > 0) {
                    // Example: 4000 m moved restarts at page 0 and replaces the cache; 1200 m
                    // continues from the stored pageNo and LastSentOn, and the new results are
                    // merged into the cache.
                    if (getLastHomeLatitudeLongitudeLocationMeters() > 3500) {
                        StartUserHome(0, null);
                    } else {
                        StartUserHome(userHomeModel.getPageNo(), userHomeModel.getUpdatedLastSentOn());
                    }
                }
            }
        }
    }

    /**
     * Like refreshData, this only sets LOAD_MORE_CLICK and requests a fix; onLocationChanged
     * decides between home paging and search paging.
     */
    private void loadMore() {
        if (getFragmentActivity() != null && getLocationUtils != null && !getFragmentActivity().isFinishing()) {
            block = Block.LOAD_MORE_CLICK;
            getLocationUtils.LocationUpdateRequest();
        }
    }

    /**
     * Public entry point for reloading from outside the fragment; it reruns the same decision
     * logic as the first load.
     */
    public void reloadData() {
        firstInit();
    }

    /**
     * Fills the header from the login model. It is used while no home model is cached, and the
     * outlet list is left untouched.
     */
    private void showLoginModel() {
        if (userLoginModel != null) {
            setProfileImageUrl(userLoginModel.getProfileImageURL());
            setUserName(userLoginModel.getFirstName(), userLoginModel.getLastName());
            setCoinCount(userLoginModel.getTotalPoints());
            setAchievementLevelImage(userLoginModel.getAchievementLevelURL());
            setBronzLevelName(userLoginModel.getAchievementLevel());
            setPointsToNextAchievementLevel(userLoginModel.getPointsToNextAchievementLevel());
        }
    }

    /**
     * Matches the known level names ignoring case and shows their localized strings; any other
     * name is shown as received. An empty or null name leaves the previous text in place.
     */
    private void setBronzLevelName(String badgeName) {
        if (!TextUtils.isEmpty(badgeName)) {
            if (badgeName.equalsIgnoreCase("Bronze")) {
                TextViewUtils.setText(txt_bronz_level, getString(R.string.badgelist_bronzelevel));
            } else if (badgeName.equalsIgnoreCase("Silver")) {
                TextViewUtils.setText(txt_bronz_level, getString(R.string.badgelist_silverlevel));
            } else if (badgeName.equalsIgnoreCase("Gold")) {
                TextViewUtils.setText(txt_bronz_level, getString(R.string.badgelist_goldlevel));
            } else if (badgeName.equalsIgnoreCase("Platinum")) {
                TextViewUtils.setText(txt_bronz_level, getString(R.string.badgelist_platinumlevel));
            } else if (badgeName.equalsIgnoreCase("Diamond")) {
                TextViewUtils.setText(txt_bronz_level, getString(R.string.badgelist_diamondlevel));
            } else if (badgeName.equalsIgnoreCase("Start")) {
                TextViewUtils.setText(txt_bronz_level, getString(R.string.badgelist_startlevel));
            } else {
                TextViewUtils.setText(txt_bronz_level, badgeName);
            }
        }
    }

    /**
     * A null count shows "0", so a missing value never leaves old text behind.
     */
    private void setCoinCount(Integer count) {
        if (txt_coin_count != null) {
            if (count == null) {
                txt_coin_count.setText("0");
            } else {
                txt_coin_count.setText("" + count);
            }
        }
    }

    /**
     * Joins the non-empty parts with one space and upper-cases the result. For example "ann" and
     * "lee" give "ANN LEE", null and "lee" give "LEE", and two empty names clear the field.
     */
    private void setUserName(String firstname, String lastname) {
        if (txt_user_name != null) {
            String UserName = "";
            if (!TextUtils.isEmpty(firstname)) {
                UserName = firstname;
            }
            if (!TextUtils.isEmpty(lastname)) {
                if (!TextUtils.isEmpty(firstname)) {
                    UserName = UserName + " " + lastname;
                } else {
                    UserName = lastname;
                }
            }
            if (TextUtils.isEmpty(UserName)) {
                txt_user_name.setText("");
            } else {
                txt_user_name.setText(UserName.toUpperCase());
            }
        }
    }

    /**
     * An empty URL hides the badge with INVISIBLE, which keeps its layout space. Load failures are
     * logged and the view stays visible.
     */
    private void setAchievementLevelImage(String Url) {
        if (img_bronz_level != null) {
            if (TextUtils.isEmpty(Url)) {
                img_bronz_level.setVisibility(View.INVISIBLE);
            } else {
                img_bronz_level.setVisibility(View.VISIBLE);
                try {
                    Glide.with(this).load(Url).into(img_bronz_level);
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                }
            }
        }
    }

    private void setPointsToNextAchievementLevel(Integer count) {
        if (txt_next_level_coins_count != null) {
            if (count == null) {
                txt_next_level_coins_count.setText("0");
            } else {
                txt_next_level_coins_count.setText("" + count);
            }
        }
    }

    /**
     * An empty URL loads the bundled no-background drawable. Otherwise that drawable is the
     * placeholder shown while the URL loads. Exceptions from the image loader are logged, not
     * rethrown.
     */
    private void setBackground(String Url) {
        if (img_background != null) {
            if (TextUtils.isEmpty(Url)) {
                try {
                    Glide.with(this).load(R.drawable.img_nobackgroundimage).into(img_background);
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                }
            } else {
                try {
                    Glide.with(this).load(Url).placeholder(R.drawable.img_nobackgroundimage).into(img_background);
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                }
            }
        }
    }

    /**
     * Both the placeholder and the loaded photo are cropped to a circle, so the frame looks the
     * same before and after the load.
     */
    private void setProfileImageUrl(String Url) {
        if (img_add_your_photo != null) {
            if (TextUtils.isEmpty(Url)) {
                try {
                    Glide.with(this)
                            .load(R.drawable.ic_profile_placeholder)
                            .bitmapTransform(new CropCircleTransformation(getFragmentActivity()))
                            .into(img_add_your_photo);
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                }
            } else {
                try {
                    Glide.with(this)
                            .load(Url)
                            .placeholder(R.drawable.ic_profile_placeholder)
                            .bitmapTransform(new CropCircleTransformation(getFragmentActivity()))
                            .into(img_add_your_photo);
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MyBugfender.Log.d(TAG, "onViewCreated " + this.getClass().getSimpleName());
    }

    /**
     * Returns the activity cached by onAttach, or the first non-null getActivity result. Once set
     * it is kept, so callbacks that run after detach still get an activity for their isFinishing
     * checks.
     */
    public Activity getFragmentActivity() {
        if (activity == null) {
            activity = getActivity();
        }
        return activity;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        MyBugfender.Log.d(TAG, "onAttach " + this.getClass().getSimpleName());
    }

    /**
     * Every resume asks for a fresh fix with Block.INIT, so firstInit reruns and may refetch stale
     * data. Before permission is granted, getLocationUtils is null and nothing happens.
     */
    @Override
    public void onResume() {
        super.onResume();
        MyBugfender.Log.d(TAG, "onResume " + this.getClass().getSimpleName());
        if (getLocationUtils != null) {
            block = Block.INIT;
            getLocationUtils.LocationUpdateRequest();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MyBugfender.Log.d(TAG, "onPause " + this.getClass().getSimpleName());
    }

    @Override
    public void onStart() {
        super.onStart();
        MyBugfender.Log.d(TAG, "onStart " + this.getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
        MyBugfender.Log.d(TAG, "onStop " + this.getClass().getSimpleName());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MyBugfender.Log.d(TAG, "onDetach " + this.getClass().getSimpleName());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        MyBugfender.Log.d(TAG, "onViewStateRestored " + this.getClass().getSimpleName());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        MyBugfender.Log.d(TAG, "onSaveInstanceState " + this.getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyBugfender.Log.d(TAG, "onDestroyView " + this.getClass().getSimpleName());
    }

    /**
     * Stops address lookups and location updates, then dismisses any task dialogs through
     * dismissTaskProgressDialog so onDismiss sees a programmatic dismissal, and finally cancels
     * all four tasks directly.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // getAddress is created in onCreate, so it is non-null here.
        getAddress.StopGetAddress();

        if (getLocationUtils != null) {
            getLocationUtils.onDestroy();
        }
        // Only tasks still in their slot can have an open dialog, because each task clears its
        // slot in onPostExecute after dismissing.
        if (asyncTask_UserHome != null) {
            dismissTaskProgressDialog(asyncTask_UserHome.progressDialog);
        }
        if (asyncTask_LocationListOnline != null) {
            dismissTaskProgressDialog(asyncTask_LocationListOnline.progressDialog);
        }
        if (asyncTask_LocationListQRCode != null) {
            dismissTaskProgressDialog(asyncTask_LocationListQRCode.progressDialog);
        }
        StopUserHome();
        StopLocationListOnline();
        StopLocationListQRCode();
        StopUserProfile();
        MyBugfender.Log.d(TAG, "onDestroy " + this.getClass().getSimpleName());
    }

    /**
     * Sets SystemDismiss before dismissing so onDismiss does not treat this as a user cancel.
     * Errors from dismissing a dialog whose window is gone are logged.
     */
    private void dismissTaskProgressDialog(ProgressDialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                SystemDismiss = true;
                dialog.dismiss();
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * A visible filter panel is the search-mode flag; refresh, load more and firstInit all branch
     * on it.
     */
    private synchronized boolean isSearch_Filter_Visible() {
        if (llay_search_filter_container != null && llay_search_filter_container.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * Hides the keyboard for every tap, then dispatches by view id. Ids not listed here reach
     * selectSearchFilter; among the views registered with this listener those are the five filter
     * tabs.
     */
    @Override
    public void onClick(View v) {
        {
            CommonUtils.hideSoftKeyboard(v);
        }

        if (v.getId() == R.id.img_refresh) {
            refreshData(v);
        } else if (v.getId() == R.id.llay_you_are_at) {
            goToNearestStore();
        } else if (v.getId() == R.id.llay_achievement_level_container) {
            HomeActivity homeActivity = (HomeActivity) getFragmentActivity();
            if (homeActivity != null) {
                homeActivity.StartUserBadgeList();
            }
        } else if (v.getId() == R.id.llay_next_level_coins_box) {
            HomeActivity homeActivity = (HomeActivity) getFragmentActivity();
            if (homeActivity != null) {
                homeActivity.StartUserBadgeList();
            }
        } else if (v.getId() == R.id.img_edit) {
            HomeActivity homeActivity = (HomeActivity) getFragmentActivity();
            if (homeActivity != null) {
                homeActivity.setProfileFragment(null);
            }
        } else if (v.getId() == R.id.txt_loadmore) {
            {
                loadMore();
            }
        } else if (v.getId() == R.id.img_search) {
            toggleSearchFilter();
        } else if (v.getId() == R.id.txt_searchfilter_cancel) {
            toggleSearchFilter();
        } else {
            // An id that matches no tab still clears all tab highlights while leaving SearchFilter
            // unchanged.
            selectSearchFilter(v.getId());
        }
    }

    /**
     * Blank text fails through the validator, and the input layout shakes as feedback; only
     * non-blank text lets a search start.
     */
    private boolean checkValidation() {
        boolean validated = true;
        if (!blankValidator.IsValid(edt_searchfilter_searchtext, getString(R.string.home_you_need_to_enter_searchtext), true)) {
            til_searchfilter_searchtext.startAnimation(AnimationUtils.loadAnimation(getFragmentActivity(), R.anim.shake));
            validated = false;
        }
        return validated;
    }

    /**
     * Resets all five tabs to unselected colours so selectSearchFilter can highlight exactly one.
     */
    private void clearSearchFilter() {
        txt_searchfilter_customer.setBackgroundColor(Color.TRANSPARENT);
        txt_searchfilter_customer.setTextColor(getResources().getColor(R.color.colorPrimary));
        txt_searchfilter_outletcode.setBackgroundColor(Color.TRANSPARENT);
        txt_searchfilter_outletcode.setTextColor(getResources().getColor(R.color.colorPrimary));
        txt_searchfilter_address.setBackgroundColor(Color.TRANSPARENT);
        txt_searchfilter_address.setTextColor(getResources().getColor(R.color.colorPrimary));
        txt_searchfilter_postalcode.setBackgroundColor(Color.TRANSPARENT);
        txt_searchfilter_postalcode.setTextColor(getResources().getColor(R.color.colorPrimary));
        txt_searchfilter_salesrep.setBackgroundColor(Color.TRANSPARENT);
        txt_searchfilter_salesrep.setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Highlights the chosen tab and records its filter code. If the search text is not blank and
     * the code differs from PreviousSearchFilter, it reruns the search from page 1. Example: text
     * "12" with customer (1) active, tapping outlet code (2) searches again; tapping outlet code a
     * second time does not.
     */
    private void selectSearchFilter(int id) {
        clearSearchFilter();

        if (id == R.id.txt_searchfilter_customer) {
            txt_searchfilter_customer.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            txt_searchfilter_customer.setTextColor(getResources().getColor(R.color.white));
            SearchFilter = 1;
        } else if (id == R.id.txt_searchfilter_outletcode) {
            txt_searchfilter_outletcode.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            txt_searchfilter_outletcode.setTextColor(getResources().getColor(R.color.white));
            SearchFilter = 2;
        } else if (id == R.id.txt_searchfilter_address) {
            txt_searchfilter_address.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            txt_searchfilter_address.setTextColor(getResources().getColor(R.color.white));
            SearchFilter = 3;
        } else if (id == R.id.txt_searchfilter_postalcode) {
            txt_searchfilter_postalcode.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            txt_searchfilter_postalcode.setTextColor(getResources().getColor(R.color.white));
            SearchFilter = 4;
        } else if (id == R.id.txt_searchfilter_salesrep) {
            txt_searchfilter_salesrep.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            txt_searchfilter_salesrep.setTextColor(getResources().getColor(R.color.white));
            SearchFilter = 5;
        }

        // PreviousSearchFilter is only updated when a search fires, so switching tabs with empty
        // text and then typing still counts as a change on the next tab tap.
        if (getFragmentActivity() != null) {
            // The first check covers empty text, and the second rejects text made only of spaces.
            if (!TextUtils.isEmpty(edt_searchfilter_searchtext.getText()) && !TextUtils.isEmpty(edt_searchfilter_searchtext.getText().toString().trim())) {
                if (PreviousSearchFilter != SearchFilter) {
                    PreviousSearchFilter = SearchFilter;
                    // Reset QRCode data
                    QRCodeCaptureTime = 0;
                    QRCodeSearch = 0;

                    searchOutletData(edt_searchfilter_searchtext);
                }
            }
        }
    }

    private void showMessage(String message) {
        MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
        myAlertDialog.setMyAlertDialog(0, null, "" + message, true, getString(R.string.alert_OK), false, null, false, null, null);
        myAlertDialog.show();
    }

    /**
     * Opening shows the panel and focuses the editor, and the focus listener then brings up the
     * keyboard. Closing clears the QR state and the text, then reruns firstInit, which now sees
     * the panel closed and restores the home outlet list.
     */
    private void toggleSearchFilter() {
        if (!isSearch_Filter_Visible()) {
            llay_search_filter_container.setVisibility(View.VISIBLE);
            img_search.setImageResource(R.drawable.ic_searchminus);
            // Focus triggers the posted showSoftInput in the focus listener.
            edt_searchfilter_searchtext.requestFocus();
        } else {
            {
                // Reset QRCode data
                QRCodeCaptureTime = 0;
                QRCodeSearch = 0;
            }

            llay_search_filter_container.setVisibility(View.GONE);
            img_search.setImageResource(R.drawable.ic_searchplus);
            {
                edt_searchfilter_searchtext.setText("");
            }

            {
                // Runs after the panel is hidden so isSearch_Filter_Visible reports false and the
                // full home logic applies.
                firstInit();
            }
        }
    }

    /**
     * Opens the nearest-store screen unless the activity is closing.
     */
    private void goToNearestStore() {
        if (!getFragmentActivity().isFinishing()) {
            Intent intent = new Intent(getFragmentActivity(), NearestStoreActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Forwards permission results to the location helper and the permission checker, each only
     * when it exists.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MyBugfender.Log.d(TAG, this.getClass().getSimpleName() + " onRequestPermissionsResult requestCode = " + requestCode + " permissions[] = " + permissions + " grantResults[] = " + grantResults);
        if (getLocationUtils != null) {
            getLocationUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (checkPermission != null) {
            checkPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Forwards every result to the location helper and the permission checker, then handles two
     * codes itself. Results for request code 7000 go to StartUserProfile with their result code
     * and data. Successful scanner results are parsed as an outlet code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        MyBugfender.Log.d(TAG, this.getClass().getSimpleName() + " onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
        if (getLocationUtils != null) {
            getLocationUtils.onActivityResult(requestCode, resultCode, result);
        }
        if (checkPermission != null) {
            checkPermission.onActivityResult(requestCode, resultCode, result);
        }

        // The intent may carry a survey feedback model that AsyncTask_UserProfile inserts into the
        // cached survey questions.
        if (requestCode == 7000) {
            StartUserProfile(resultCode, result);
        } else if (requestCode == SCANNER_REQUEST && resultCode == Activity.RESULT_OK) {
            try {
                String contents = result.getStringExtra("SCAN_RESULT");
                // Only text starting with "AB~" and at least one more character is accepted;
                // anything else shows the invalid-code message.
                if (!TextUtils.isEmpty(contents) && contents.startsWith("AB~") && contents.length() >= 4) {
                    // The code is everything after the three-character prefix, trimmed; for
                    // example "AB~ X1 " yields "X1". Only spaces after the prefix also fail.
                    String QRCodeResult = contents.substring(3).trim();
                    if (!TextUtils.isEmpty(QRCodeResult)) {
                        if (getLocationUtils != null) {
                            // Block.NONE makes the requested fix only refresh the address line,
                            // without reloading the home or search lists.
                            block = Block.NONE;
                            getLocationUtils.LocationUpdateRequest();
                        }

                        // Marks the coming feedback flow as scan-based with the current time.
                        QRCodeCaptureTime = System.currentTimeMillis();
                        QRCodeSearch = 1;

                        CommonUtils.hideSoftKeyboard(edt_searchfilter_searchtext);
                        if (userHomeModel != null) {
                            // Filter 2 matches the code against the cached outlets' location codes
                            // locally, with no network call.
                            StartLocationListQRCode(2, QRCodeResult, userHomeModel.getLocations(), userHomeModel.getSurveyQuestions());
                        } else {
                            showMessage(getString(R.string.searchlist_nodataavailable));
                        }
                    } else {
                        showMessage("Invalid QRCode!");
                    }
                } else {
                    showMessage("Invalid QRCode!");
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
                showMessage("Invalid QRCode!");
            }
        }
    }

    /**
     * Starts the profile task only when its slot is empty and a network is present, using the
     * check variant without a message. The task is given the activity result it should apply
     * first.
     */
    private synchronized void StartUserProfile(int resultCode, Intent result) {
        if (asyncTask_UserProfile == null && CommonUtils.CheckNetworkNoMessage(getFragmentActivity())) {
            asyncTask_UserProfile = new AsyncTask_UserProfile(resultCode, result);

            // On HONEYCOMB and later, plain execute runs tasks one at a time, so the thread pool
            // executor lets this task run alongside the home and search tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                asyncTask_UserProfile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "UserProfile");
            } else {
                asyncTask_UserProfile.execute("UserProfile");
            }
        } else if (asyncTask_UserProfile == null && !CommonUtils.CheckNetworkNoMessage(getFragmentActivity())) {
        }
    }

    /**
     * Cancels with interruption and frees the slot. The task's onPostExecute is then not called,
     * so it cannot clear the slot later.
     */
    private synchronized void StopUserProfile() {
        if (asyncTask_UserProfile != null && !asyncTask_UserProfile.isCancelled()) {
            asyncTask_UserProfile.cancel(true);
            asyncTask_UserProfile = null;
        }
    }

    /**
     * Each fix starts an address lookup for the "you are at" line. The Block value then selects
     * the rest: INIT reruns firstInit, REFRESH_CLICK reloads, and LOAD_MORE_CLICK fetches the next
     * page. Exceptions are logged so a failed fix does not stop later updates.
     */
    @Override
    public void onLocationChanged(Location location) {
        try {
            if (!getFragmentActivity().isFinishing()) {
                if (getAddress != null) {
                    getAddress.StartGetAddress(location);
                }
                // NONE stops here, which is how a QR scan's fix only updates the address.
                if (block != Block.NONE) {
                    if (block == Block.INIT) {
                        firstInit();
                    } else if (block == Block.REFRESH_CLICK) {
                        // Refresh acts only with a known location, since the home request and the
                        // distance sort both use it.
                        if (getLocationUtils.isLocationAvailable()) {
                            if (!isSearch_Filter_Visible()) {
                                StartUserHome(0, null);
                            } else {
                                {
                                    // In search mode, refresh reruns the search from page 1 with
                                    // the current text, but only if that text passes validation.
                                    if (checkValidation()) {
                                        searchOutletData(refreshDataView);
                                    }
                                }
                            }
                        }
                    } else if (block == Block.LOAD_MORE_CLICK) {
                        // Closed panel, or open panel with blank text, pages the home list.
                        // Otherwise the search continues from globalPageNo. The text is sent
                        // untrimmed here, unlike in searchOutletData.
                        if (!isSearch_Filter_Visible()) {
                            outletLoadMoreRequest();
                        } else {
                            {
                                if (edt_searchfilter_searchtext != null) {
                                    if (TextUtils.isEmpty(edt_searchfilter_searchtext.getText())) {
                                        outletLoadMoreRequest();
                                    } else if (TextUtils.isEmpty(edt_searchfilter_searchtext.getText().toString().trim())) {
                                        outletLoadMoreRequest();
                                    } else {
                                        StartLocationListOnline(globalPageNo, SearchFilter, edt_searchfilter_searchtext.getText().toString());
                                    }
                                } else {
                                    outletLoadMoreRequest();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Provider changes need no handling; only fixes matter here.
     */
    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Writes the looked-up address into the location line, if the view exists.
     */
    @Override
    public void onGetAddress(String address) {
        if (txt_you_are_at_location != null) {
            TextViewUtils.setText(txt_you_are_at_location, address);
        }
    }

    /**
     * Fetches one page of home data, merges it into userHomeModel, persists it, and redraws the
     * header and outlet list. It shows a cancelable progress dialog while it runs.
     */
    private class AsyncTask_UserHome extends AsyncTask<String, String, Object> {
        private ProgressDialog progressDialog = null;
        private RequestBody formBody = null;
        private String jsonResponse = null;
        /**
         * Zero-based page index as known locally; it is sent one higher and stored one higher
         * after success.
         */
        private Integer pageNo = 0;
        private String updatedLastSentOn = null;
        /**
         * Number of outlets in this response alone, which decides whether Load More stays visible.
         */
        int LocationSize = 0;

        AsyncTask_UserHome(Integer pageNo, String updatedLastSentOn) {
            this.pageNo = pageNo;
            this.updatedLastSentOn = updatedLastSentOn;
        }

        /**
         * Builds the form on the UI thread so preferences and location are read before the
         * background work starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared before the dialog is shown, so a back press during the request counts as a
            // user cancel.
            SystemDismiss = false;
            progressDialog = getProgressDialog();

            FormBody.Builder formBody_Builder = new FormBody.Builder();
            // A missing token is sent as an empty string.
            formBody_Builder.add("AuthToken", mSharedPreferences_Private.getString("sp_authtoken", ""));
            if (getLocationUtils != null) {
                formBody_Builder.add("Latitude", "" + getLocationUtils.getLatitudeText());
                formBody_Builder.add("Longitude", "" + getLocationUtils.getLongitudeText());
            }
            // Local pages count from 0 and the server's from 1: pageNo 0 sends "1", 2 sends "3",
            // and null sends "1".
            formBody_Builder.add("pageNo", pageNo == null ? "1" : String.valueOf(pageNo + 1));
            // LastSentOn is always present in the form, as an empty value when none is known.
            if (!TextUtils.isEmpty(updatedLastSentOn)) {
                formBody_Builder.add("LastSentOn", updatedLastSentOn);
            } else {
                formBody_Builder.add("LastSentOn", "");
            }
            formBody = formBody_Builder.build();
        }

        @Override
        protected Object doInBackground(String... params) {
            CommonUtils mCommonUtils = new CommonUtils();
            // The endpoint base is chosen by the stored prefix index, 0 by default.
            String response = mCommonUtils.OKHTTP_PostConnection(UserHome.getURIV1(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "user/home"), formBody);
            if (!TextUtils.isEmpty(response) && !getFragmentActivity().isFinishing()) {
                try {
                    // A no-permission response becomes a failed model with a fixed message, which
                    // onPostExecute hands to the token check instead of parsing.
                    if (WebConfig.NoPermission(response)) {
                        UserHomeModel model = new UserHomeModel();
                        model.setSuccess(false);
                        model.setMessage("Token not valid");
                        return model;
                    } else {
                        final JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject != null) {
                            jsonResponse = jsonObject.toString();
                            Gson gson = new Gson();
                            // The body is first parsed as a JSONObject, so non-object JSON throws
                            // here and falls through to the null return.
                            Object result = gson.fromJson(jsonResponse, UserHomeModel.class);
                            if (result != null) {
                                if (result instanceof UserHomeModel) {
                                    UserHomeModel newUserHomeModel = (UserHomeModel) result;
                                    if (newUserHomeModel.getSuccess()) {
                                        if (newUserHomeModel.getLocations() != null) {
                                            // Counts only this page's locations, before any merge.
                                            LocationSize = newUserHomeModel.getLocations().size();
                                        }
                                        // With nothing cached the response becomes the cache as
                                        // is, and its page number is this request's index plus
                                        // one; for example 0 is stored as 1, so the next Load More
                                        // sends page 2.
                                        if (userHomeModel == null) {
                                            newUserHomeModel.setPageNo(++pageNo);
                                        } else {
                                            // A call with pageNo of 0 and no LastSentOn is a
                                            // fresh first page, so the new model replaces the
                                            // cached one. Any other call merges the new locations
                                            // and survey questions into the cached lists first.
                                            if (pageNo <= 0 && TextUtils.isEmpty(updatedLastSentOn)) {
                                                newUserHomeModel.setPageNo(++pageNo);
                                            } else {
                                                {
                                                    newUserHomeModel.setLocations(LocationAppend(userHomeModel.getLocations(), newUserHomeModel.getLocations()));
                                                    newUserHomeModel.setSurveyQuestions(SurveyQuestionsAppend(userHomeModel.getSurveyQuestions(), newUserHomeModel.getSurveyQuestions()));
                                                }
                                                newUserHomeModel.setPageNo(++pageNo);
                                            }
                                        }
                                        // Only a successful response replaces the cache. A failed
                                        // one leaves userHomeModel unchanged but is still returned
                                        // for its message.
                                        userHomeModel = newUserHomeModel;
                                    }
                                }

                                // The cached outlets are re-sorted by distance from the current
                                // fix. jsonResponse is replaced with the merged model so the
                                // stored cache matches what is shown.
                                updatedLocationSort(userHomeModel == null ? null : userHomeModel.getLocations());
                                if (userHomeModel != null) {
                                    jsonResponse = gson.toJson(userHomeModel);
                                }
                                // Returns the parsed response itself, not the merged cache;
                                // onPostExecute reads only its success flag, first name and
                                // message.
                                return result;
                            }
                        }
                    }
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                }
            }

            // On an empty response, a finishing activity or a parse error, the cached outlets are
            // still re-sorted, and the null return leads to the server-down alert.
            updatedLocationSort(userHomeModel == null ? null : userHomeModel.getLocations());
            return null;
        }

        /**
         * Closes the dialog as a programmatic dismissal. On success it records the fetch time and
         * position that firstInit and outletLoadMoreRequest compare against, sets Load More, and
         * persists the first name and cached JSON. It ends by redrawing and freeing the slot.
         */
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
                        if (result instanceof UserHomeModel) {
                            UserHomeModel newUserHomeModel = (UserHomeModel) result;
                            if (newUserHomeModel.getSuccess()) {
                                // Time and position are stored only on success, so failed fetches
                                // do not make the cache look fresh.
                                storeLastHomeDateTime();
                                if (getLocationUtils != null) {
                                    storeLastHomeLatitudeLongitude(getLocationUtils.getLatitudeText(), getLocationUtils.getLongitudeText());
                                }

                                // Load More is shown only when this page returned at least one
                                // outlet; an empty page hides it.
                                if (LocationSize > 0) {
                                    setLoadMoreVisible(true);
                                } else {
                                    setLoadMoreVisible(false);
                                }

                                SharedPreferences.Editor mEditor = mSharedPreferences_Private.edit();
                                if (!TextUtils.isEmpty(newUserHomeModel.getFirstName())) {
                                    mEditor.putString("sp_firstname", newUserHomeModel.getFirstName());
                                } else {
                                    mEditor.putString("sp_firstname", "");
                                }
                                if (!TextUtils.isEmpty(jsonResponse)) {
                                    mEditor.putString("sp_userhome_response", jsonResponse);
                                } else {
                                    mEditor.putString("sp_userhome_response", "");
                                }
                                // commit writes synchronously, so the cache is on disk before the
                                // redraw and before firstInit can read it back.
                                mEditor.commit();
                                MyBugfender.Log.d(TAG, "UserHome Parsing Successfully.");
                            } else {
                                // The token helper handles an invalid-token message on its own;
                                // any other failure message is shown in an alert.
                                if (LogoutUtils.isTokenInvaild(getFragmentActivity(), newUserHomeModel.getMessage())) {
                                } else {
                                    MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
                                    myAlertDialog.setMyAlertDialog(0, null, "" + newUserHomeModel.getMessage(), true, getString(R.string.alert_OK), false, null, false, null, null);
                                    myAlertDialog.show();
                                }
                            }
                        }
                    } else {
                        MyBugfender.Log.d(TAG, getString(R.string.server_down_message));
                        MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
                        myAlertDialog.setMyAlertDialog(R.drawable.ic_network, getString(R.string.server_down_title), getString(R.string.server_down_message), true, getString(R.string.alert_OK), false, null, false, null, null);
                        myAlertDialog.show();
                    }
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }

            // Runs on every outcome, including failure, so the list is redrawn from whatever is
            // cached.
            showHomeModel(true);
            // The slot is freed last, so firstInit and StartUserHome see the task as running until
            // the redraw is done.
            asyncTask_UserHome = null;
        }
    }

    /**
     * Does two jobs without a dialog. It first applies a survey feedback result to the cached
     * survey questions. It then refreshes the profile fields from the server while keeping the
     * cached outlets, promotions, questions and paging.
     */
    private class AsyncTask_UserProfile extends AsyncTask<String, String, Object> {
        private RequestBody formBody = null;
        private int resultCode = 0;
        private Intent result = null;
        private String jsonResponse = null;

        AsyncTask_UserProfile(int resultCode, Intent result) {
            this.resultCode = resultCode;
            this.result = result;
        }

        /**
         * Only the auth token is posted, under the key "authToken".
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            FormBody.Builder formBody_Builder = new FormBody.Builder();
            formBody_Builder.add("authToken", mSharedPreferences_Private.getString("sp_authtoken", ""));
            formBody = formBody_Builder.build();
        }

        /**
         * Returns null, doing nothing, when no home model is cached. Parse errors are logged and
         * also give null, which onPostExecute only logs.
         */
        @Override
        protected Object doInBackground(String... params) {
            if (userHomeModel == null) {
                return null;
            } else {
                try {
                    Gson gson = new Gson();

                    // A feedback model is applied only for RESULT_OK with data, and the survey
                    // type id defaults to 0 when absent.
                    if (resultCode == Activity.RESULT_OK && result != null) {
                        int SurveyTypeId = result.getIntExtra("key_surveytypeid", 0);
                        SurveyQuestionFeedbackModel surveyQuestionFeedbackModel = (SurveyQuestionFeedbackModel) result.getSerializableExtra("key_surveyquestionfeedbackmodel");
                        if (surveyQuestionFeedbackModel != null && userHomeModel != null) {
                            if (userHomeModel.getSurveyQuestions() != null) {
                                for (int i = 0; i < userHomeModel.getSurveyQuestions().size(); i++) {
                                    // add(i, ...) inserts before the first question with the same
                                    // survey type, so that entry moves one place down. When no
                                    // type matches, nothing is inserted but the cache is still
                                    // rewritten.
                                    if (userHomeModel.getSurveyQuestions().get(i).getSurveyTypeId() == SurveyTypeId) {
                                        // The loop breaks right after the insert, so the shifted
                                        // list is never scanned again.
                                        userHomeModel.getSurveyQuestions().add(i, surveyQuestionFeedbackModel);
                                        break;
                                    }
                                }
                                // apply stores the updated cache without waiting for the write,
                                // before the network call.
                                jsonResponse = gson.toJson(userHomeModel);
                                SharedPreferences.Editor mEditor = mSharedPreferences_Private.edit();
                                if (!TextUtils.isEmpty(jsonResponse)) {
                                    mEditor.putString("sp_userhome_response", jsonResponse);
                                }
                                mEditor.apply();
                            }
                        }
                    }

                    CommonUtils mCommonUtils = new CommonUtils();
                    String response = mCommonUtils.OKHTTP_PostConnection(UserProfile.getURIV1(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "user/profile"), formBody);
                    if (!TextUtils.isEmpty(response) && !getFragmentActivity().isFinishing()) {
                        // If a home fetch started meanwhile, the profile result is dropped,
                        // because the home response carries the same fields and will replace the
                        // cache.
                        if (asyncTask_UserHome == null) {
                            if (WebConfig.NoPermission(response)) {
                                UserHomeModel model = new UserHomeModel();
                                model.setSuccess(false);
                                model.setMessage("Token not valid");
                                return model;
                            } else {
                                final JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject != null) {
                                    jsonResponse = jsonObject.toString();
                                    Object result = gson.fromJson(jsonResponse, UserHomeModel.class);
                                    if (result != null) {
                                        if (result instanceof UserHomeModel) {
                                            UserHomeModel newUserHomeModel = (UserHomeModel) result;
                                            if (newUserHomeModel.getSuccess()) {
                                                // Only the profile fields come from the server. The
                                                // lists and paging state are copied from the cache
                                                // so a profile refresh never empties the outlet
                                                // list.
                                                newUserHomeModel.setLocations(userHomeModel.getLocations());
                                                newUserHomeModel.setPromotions(userHomeModel.getPromotions());
                                                newUserHomeModel.setSurveyQuestions(userHomeModel.getSurveyQuestions());
                                                newUserHomeModel.setUpdatedLastSentOn(userHomeModel.getUpdatedLastSentOn());
                                                newUserHomeModel.setPageNo(userHomeModel.getPageNo());
                                                userHomeModel = newUserHomeModel;
                                                jsonResponse = gson.toJson(userHomeModel);
                                            }
                                        }
                                        // Returns the parsed response; it now holds the copied
                                        // lists too, since those setters were applied to the same
                                        // object.
                                        return result;
                                    }
                                }
                            }
                        } else {
                            // Returning null here only logs in onPostExecute; no alert is shown
                            // for a profile refresh.
                            return null;
                        }
                    }
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                }
            }

            return null;
        }

        /**
         * On success it persists the first name and updated cache, then redraws the header only.
         */
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                if (!getFragmentActivity().isFinishing()) {
                    if (result != null) {
                        if (result instanceof UserHomeModel) {
                            UserHomeModel newUserHomeModel = (UserHomeModel) result;
                            if (newUserHomeModel.getSuccess()) {
                                SharedPreferences.Editor mEditor = mSharedPreferences_Private.edit();
                                if (!TextUtils.isEmpty(newUserHomeModel.getFirstName())) {
                                    mEditor.putString("sp_firstname", newUserHomeModel.getFirstName());
                                } else {
                                    mEditor.putString("sp_firstname", "");
                                }
                                if (!TextUtils.isEmpty(jsonResponse)) {
                                    mEditor.putString("sp_userhome_response", jsonResponse);
                                } else {
                                    mEditor.putString("sp_userhome_response", "");
                                }
                                mEditor.commit();

                                // false redraws the header but not the list, so open search
                                // results are left alone.
                                showHomeModel(false);
                                MyBugfender.Log.d(TAG, "UserHome Parsing Successfully.");
                            }
                        }
                    } else {
                        MyBugfender.Log.d(TAG, getString(R.string.server_down_message));
                    }
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
            // Cleared on every outcome so firstInit can start the next profile refresh.
            asyncTask_UserProfile = null;
        }
    }

    /**
     * Starts a home fetch only when its slot is empty and CheckNetwork passes. A second request
     * while one runs is dropped, not queued.
     */
    private synchronized void StartUserHome(Integer pageNo, String updatedLastSentOn) {
        // This uses the CheckNetwork variant, unlike the profile task's no-message check.
        if (asyncTask_UserHome == null && CommonUtils.CheckNetwork(getFragmentActivity(), null)) {
            asyncTask_UserHome = new AsyncTask_UserHome(pageNo, updatedLastSentOn);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                asyncTask_UserHome.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "UserHome");
            } else {
                asyncTask_UserHome.execute("UserHome");
            }
        } else if (asyncTask_UserHome == null && !CommonUtils.CheckNetworkNoMessage(getFragmentActivity())) {
        }
    }

    /**
     * Cancelling skips onPostExecute, so the dialog is not dismissed here; callers dismiss it
     * first or the user already did.
     */
    private synchronized void StopUserHome() {
        if (asyncTask_UserHome != null && !asyncTask_UserHome.isCancelled()) {
            asyncTask_UserHome.cancel(true);
            asyncTask_UserHome = null;
        }
    }

    /**
     * Stores the coordinates as the location helper's text form, which
     * getLastHomeLatitudeLongitudeLocationMeters parses back to doubles.
     */
    private synchronized void storeLastHomeLatitudeLongitude(String latitude, String longitude) {
        if (mSharedPreferences_Private != null) {
            SharedPreferences.Editor editor = mSharedPreferences_Private.edit();
            editor.putString("sp_lasthome_latitude", latitude);
            editor.putString("sp_lasthome_longitude", longitude);
            editor.apply();
        }
    }

    /**
     * Returns the distance in meters from the current fix to where the last home fetch happened.
     * It returns 0 when nothing is stored or there is no fix, so callers treat that case as not
     * having moved.
     */
    private synchronized float getLastHomeLatitudeLongitudeLocationMeters() {
        float LocationMeters = 0;
        if (mSharedPreferences_Private != null && getLocationUtils != null) {
            String latitude = mSharedPreferences_Private.getString("sp_lasthome_latitude", "");
            String longitude = mSharedPreferences_Private.getString("sp_lasthome_longitude", "");
            // Both stored values and a current fix are needed before the distance is computed.
            if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude) && getLocationUtils.isLocationAvailable()) {
                LocationMeters = GetLocationUtils.getDistanceInMeters(getLocationUtils.getLatitude(), getLocationUtils.getLongitude(), Double.parseDouble(latitude), Double.parseDouble(longitude));
            }
        }
        MyBugfender.Log.d(TAG, "getLastHomeLatitudeLongitudeLocationMeters => " + LocationMeters);
        return LocationMeters;
    }

    /**
     * Stores the current epoch milliseconds as the last successful home fetch.
     */
    private synchronized void storeLastHomeDateTime() {
        if (mSharedPreferences_Private != null) {
            SharedPreferences.Editor editor = mSharedPreferences_Private.edit();
            editor.putLong("sp_lasthome_datetime", System.currentTimeMillis());
            editor.apply();
        }
    }

    /**
     * Minutes between the last home fetch and now, as computed by DateUtils.getMinutes. When
     * nothing is stored, 0 is passed as the start time.
     */
    private synchronized Long getLastHomeDateTimeMinutes() {
        long MinutesOld = 0;
        if (mSharedPreferences_Private != null) {
            MinutesOld = mSharedPreferences_Private.getLong("sp_lasthome_datetime", 0);
        }
        long Minutes = DateUtils.getMinutes(MinutesOld, System.currentTimeMillis());
        MyBugfender.Log.d(TAG, "getLastHomeDateTimeMinutes => " + Minutes);
        return Minutes;
    }

    /**
     * A back press on a task dialog is a user cancel: it stops the home, search and QR tasks. The
     * profile task has no dialog and keeps running. Dismissals made by code set SystemDismiss
     * first and skip this.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!SystemDismiss) {
            MyBugfender.Log.d(TAG, "onDismiss StopUserHome");
            StopUserHome();
            StopLocationListOnline();
            StopLocationListQRCode();
        }
    }

    /**
     * Merges new locations into the old list in place by location id. Matches are replaced at the
     * same position and unmatched ones are appended. Example: old [1, 2] with new [2', 3] gives
     * [1, 2', 3]. If either list is null, the old list is returned unchanged, possibly null.
     */
    private List<LocationModel> LocationAppend(List<LocationModel> oldLocation, List<LocationModel> newLocation) {
        if (oldLocation != null && newLocation != null) {
            LocationModel newLocationModel = null;
            int index = -1;
            for (int x = 0; x < newLocation.size(); x++) {
                newLocationModel = newLocation.get(x);
                index = isContainLocation(newLocationModel.getLocationId(), oldLocation);
                // Ids not yet present go to the end, after the earlier pages.
                if (index == -1) {
                    oldLocation.add(newLocationModel);
                } else {
                    // Remove then insert at the same index keeps the order of the earlier pages.
                    oldLocation.remove(index);
                    oldLocation.add(index, newLocationModel);
                }
            }
        }
        return oldLocation;
    }

    /**
     * Linear search returning the index of the first location with the id, or -1.
     */
    private int isContainLocation(int newLocationId, List<LocationModel> oldlocation) {
        int index = -1;
        for (int x = 0; x < oldlocation.size(); x++) {
            if (newLocationId == oldlocation.get(x).getLocationId()) {
                index = x;
                break;
            }
        }
        return index;
    }

    /**
     * Same merge as LocationAppend, keyed by survey type id. Replaced questions keep their
     * position and new types are appended.
     */
    private List<SurveyQuestionFeedbackModel> SurveyQuestionsAppend(List<SurveyQuestionFeedbackModel> oldSurveyQuestion, List<SurveyQuestionFeedbackModel> newSurveyQuestion) {
        if (oldSurveyQuestion != null && newSurveyQuestion != null) {
            SurveyQuestionFeedbackModel newSurveyQuestionModel = null;
            int index = -1;
            for (int x = 0; x < newSurveyQuestion.size(); x++) {
                newSurveyQuestionModel = newSurveyQuestion.get(x);
                index = isContainSurveyQuestions(newSurveyQuestionModel.getSurveyTypeId(), oldSurveyQuestion);
                if (index == -1) {
                    oldSurveyQuestion.add(newSurveyQuestionModel);
                } else {
                    oldSurveyQuestion.remove(index);
                    oldSurveyQuestion.add(index, newSurveyQuestionModel);
                }
            }
        }
        return oldSurveyQuestion;
    }

    /**
     * Linear search returning the index of the first question with the survey type id, or -1.
     */
    private int isContainSurveyQuestions(int surveyTypeId, List<SurveyQuestionFeedbackModel> oldSurveyQuestion) {
        int index = -1;
        for (int x = 0; x < oldSurveyQuestion.size(); x++) {
            if (surveyTypeId == oldSurveyQuestion.get(x).getSurveyTypeId()) {
                index = x;
                break;
            }
        }
        return index;
    }

    /**
     * Redraws the header from the cached home model; true also rebuilds the outlet list. Does
     * nothing when no home model is cached.
     */
    private void showHomeModel(boolean isNew) {
        if (userHomeModel != null) {
            setProfileImageUrl(userHomeModel.getProfileImageURL());
            setUserName(userHomeModel.getFirstName(), userHomeModel.getLastName());
            setCoinCount(userHomeModel.getTotalPoints());
            setAchievementLevelImage(userHomeModel.getAchievementLevelURL());
            setBronzLevelName(userHomeModel.getAchievementLevel());
            setPointsToNextAchievementLevel(userHomeModel.getPointsToNextAchievementLevel());
            // Callers pass false when the list must be kept, for example during search or while a
            // fetch is pending.
            if (isNew) {
                setNearest_OutletsListing(userHomeModel.getLocations(), userHomeModel.getSurveyQuestions());
            }
        }
    }

    /**
     * Sets each outlet's distance in meters and a km label, then sorts the list in place, nearest
     * first. Example: 1534 m gives "1.53Km" and 2000 m gives "2Km". A failed distance computation
     * leaves the label "0.0Km". A null list or a missing location helper does nothing.
     */
    private synchronized void updatedLocationSort(List<LocationModel> locationModelList) {
        try {
            MyBugfender.Log.d(TAG, "updatedLocationSort");
            if (locationModelList != null && getLocationUtils != null) {
                LocationModel locationModel = null;
                String km = "0.0";
                for (int i = 0; i < locationModelList.size(); i++) {
                    locationModel = locationModelList.get(i);
                    if (locationModel != null) {
                        km = "0.0";
                        try {
                            locationModel.setDistanceMeters(GetLocationUtils.getDistanceInMeters(getLocationUtils.getLatitude(), getLocationUtils.getLongitude(), locationModel.getLatitude(), locationModel.getLongitude()));
                            // At most two decimals are shown, and trailing zeros are dropped by
                            // the optional digits.
                            km = new DecimalFormat("##.##").format(locationModel.getDistanceMeters() / 1000f);
                        } catch (Exception e) {
                            MyBugfender.Log.e(TAG, e);
                        }
                        locationModel.setDistance(km + "Km");
                    }
                }
                // The list passed in is sorted itself, so the cached model's order changes for
                // every later reader.
                Collections.sort(locationModelList, new Comparator<LocationModel>() {

                    @Override
                    public int compare(LocationModel obj1, LocationModel obj2) {
                        // A three-way comparison that returns 0 for equal distances keeps the
                        // comparator consistent for the sort.
                        return obj1.getDistanceMeters() == obj2.getDistanceMeters() ? 0 : obj1.getDistanceMeters() < obj2.getDistanceMeters() ? -1 : 1;
                    }
                });
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Rebuilds the outlet rows from scratch and updates the count heading. Row views come from
     * NearestOutletsRowView with this fragment and the survey questions. An empty or null list
     * hides the container; the search icon is made visible when there are rows and is never hidden
     * here.
     */
    private synchronized void setNearest_OutletsListing(List<LocationModel> locationModelList, List<SurveyQuestionFeedbackModel> surveyQuestions) {
        try {
            MyBugfender.Log.d(TAG, "setNearest_OutletsListing");

            if (llay_nearest_outlets_container != null) {
                {
                    // First clear all nearest outlets
                    llay_nearest_outlets_container.removeAllViews();
                }

                if (locationModelList != null) {
                    // The heading shows the full list size, for example 12 outlets gives the count
                    // "12".
                    TextViewUtils.setText(txt_nearest_outlets, getString(R.string.home_nearest_outlets, "" + locationModelList.size()));
                    if (locationModelList.size() > 0) {
                        {
                            // Search Visible and Nearest Visible
                            img_search.setVisibility(View.VISIBLE);
                            llay_nearest_outlets_container.setVisibility(View.VISIBLE);
                        }

                        NearestOutletsRowView nearestOutletsRowView = new NearestOutletsRowView(getFragmentActivity(), this, surveyQuestions);
                        LayoutInflater mLayoutInflater = LayoutInflater.from(getFragmentActivity());
                        View viewRow = null;
                        int resourcebgid = 0;
                        LocationModel locationModel = null;
                        for (int i = 0; i < locationModelList.size(); i++) {
                            // Backgrounds alternate by index, white on even and light gray on odd,
                            // so the first row is white.
                            resourcebgid = (i % 2 == 0) ? R.drawable.rectangle_border_white : R.drawable.rectangle_border_lowgray;
                            locationModel = locationModelList.get(i);
                            // A null row view is skipped, so the heading count can exceed the rows
                            // shown.
                            viewRow = nearestOutletsRowView.getView(mLayoutInflater, null, llay_nearest_outlets_container, locationModel, resourcebgid);
                            if (viewRow != null) {
                                llay_nearest_outlets_container.addView(viewRow);
                            }
                        }
                    } else {
                        {
                            // Nearest Hidden
                            llay_nearest_outlets_container.setVisibility(View.GONE);
                        }
                    }
                } else {
                    TextViewUtils.setText(txt_nearest_outlets, getString(R.string.home_nearest_outlets, "0"));

                    {
                        // Nearest Hidden
                        llay_nearest_outlets_container.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Creates and shows an indeterminate dialog at once. Back cancels it but outside touches do
     * not, and any dismissal reaches onDismiss.
     */
    private ProgressDialog getProgressDialog() {
        ProgressDialog mProgressDialog = new ProgressDialog(getFragmentActivity());
        mProgressDialog.setMessage(FontUtils.getSpannableFont(getFragmentActivity(), getString(R.string.webservice_loading), "Roboto_Regular.ttf"));
        mProgressDialog.setIndeterminate(true);
        // Being cancelable lets the user abort a request, which onDismiss turns into task
        // cancellation.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Routing dismissals to the fragment is what ties dialog cancellation to stopping the
        // tasks.
        mProgressDialog.setOnDismissListener(this);
        mProgressDialog.show();
        return mProgressDialog;
    }

    /**
     * Searches the given cached outlets locally for the scanned text. The first match can open the
     * feedback flow with the QR state attached.
     */
    private class AsyncTask_LocationListQRCode extends AsyncTask<String, String, Object> {
        private ProgressDialog progressDialog = null;
        private String searchedText = null;
        private int Filter = 0;
        private List<LocationModel> locations = null;
        private List<SurveyQuestionFeedbackModel> surveyQuestions = null;

        /**
         * The lists are held by reference, so the task reads the cached model's lists as they are
         * while it runs.
         */
        public AsyncTask_LocationListQRCode(int Filter, String searchedText, List<LocationModel> locations, List<SurveyQuestionFeedbackModel> surveyQuestions) {
            this.Filter = Filter;
            this.searchedText = searchedText;
            this.locations = locations;
            this.surveyQuestions = surveyQuestions;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            SystemDismiss = false;
            progressDialog = getProgressDialog();
        }

        /**
         * Returns a new list that may be empty; it is empty when the activity is finishing or
         * matching throws.
         */
        @Override
        protected Object doInBackground(String... params) {
            List<LocationModel> newLocationModelList = new ArrayList<>();
            if (!getFragmentActivity().isFinishing()) {
                try {
                    if (locations != null) {
                        String filterText = null;
                        LocationModel locationModel = null;
                        for (int i = 0; i < locations.size(); i++) {
                            locationModel = locations.get(i);
                            filterText = null;
                            // Filters 1, 2, 4 and 5 need an exact match ignoring case with the
                            // trimmed text. Filter 3 matches a substring of the street address, or
                            // failing that of the city; for example "main" matches "12 Main St".
                            // Any other filter code matches nothing.
                            if (locationModel != null && !TextUtils.isEmpty(searchedText)) {
                                if (Filter == 1) {
                                    filterText = locationModel.getLocationName();
                                } else if (Filter == 2) {
                                    filterText = locationModel.getLocationCode();
                                } else if (Filter == 3) {
                                    // Address matches on street address first, otherwise on city
                                    boolean findStreetAddress = false;
                                    // Street and city are checked in order and the flag stops a
                                    // second add, so an outlet is listed once even when both
                                    // match.
                                    if (!TextUtils.isEmpty(locationModel.getStreetAddress()) && locationModel.getStreetAddress().toLowerCase().contains(searchedText.trim().toLowerCase())) {
                                        newLocationModelList.add(locationModel);
                                        findStreetAddress = true;
                                    }
                                    if (!findStreetAddress) {
                                        if (!TextUtils.isEmpty(locationModel.getCity()) && locationModel.getCity().toLowerCase().contains(searchedText.trim().toLowerCase())) {
                                            newLocationModelList.add(locationModel);
                                        }
                                    }
                                    filterText = null;
                                } else if (Filter == 4) {
                                    filterText = locationModel.getPostalCode();
                                } else if (Filter == 5) {
                                    filterText = locationModel.getLocationSalesRep();
                                }
                                // filterText stays null for filter 3, so its matches are added
                                // only by the address branch above.
                                if (!TextUtils.isEmpty(filterText) && filterText.toLowerCase().equalsIgnoreCase(searchedText.trim().toLowerCase())) {
                                    newLocationModelList.add(locationModel);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                }
            }

            // Never null, which keeps the cast in onPostExecute simple.
            return newLocationModelList;
        }

        /**
         * Hides Load More because local results have no further pages, and relabels the cancel
         * button for search mode. Then the first match either opens feedback or, with no matches,
         * an alert is shown.
         */
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                // setLoadMoreVisible posts to the UI thread, so the change applies after this
                // method returns.
                setLoadMoreVisible(false);
                if (progressDialog != null) {
                    SystemDismiss = true;
                    progressDialog.dismiss();
                }
                if (!getFragmentActivity().isFinishing()) {
                    txt_searchfilter_cancel.setText(getString(R.string.home_searchfilter_cancel_search));
                    List<LocationModel> locationModelList = (List<LocationModel>) result;
                    if (locationModelList != null && locationModelList.size() > 0) {
                        LocationModel locationModel = locationModelList.get(0);
                        // Only the first match is used. If feedback is not available for it,
                        // nothing further happens.
                        if (locationModel != null && locationModel.getIsFeedbackAvailable()) {
                            // An empty availability date goes straight to feedback; otherwise the
                            // user is asked first.
                            if (TextUtils.isEmpty(locationModel.getFeedbackAvailableFrom())) {
                                NearestOutletsRowView.goToFeedback(getFragmentActivity(), FragmentHome.this, locationModel, surveyQuestions, QRCodeSearch, QRCodeCaptureTime);
                            } else {
                                NearestOutletsRowView.askForFeedback(getFragmentActivity(), FragmentHome.this, locationModel, surveyQuestions, QRCodeSearch, QRCodeCaptureTime);
                            }
                        }
                    } else {
                        showMessage("Outlet not found!");
                        MyBugfender.Log.d(TAG, "Location List Search Parsing Successfully.");
                    }
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
            asyncTask_LocationListQRCode = null;
        }
    }

    /**
     * Refuses a null or empty outlet list with a no-data message and starts nothing. It needs no
     * network check since matching is local. A request while one runs is dropped.
     */
    public synchronized void StartLocationListQRCode(int Filter, String searchedText, List<LocationModel> locations, List<SurveyQuestionFeedbackModel> surveyQuestions) {
        if (asyncTask_LocationListQRCode == null) {
            if (locations == null) {
                showMessage(getString(R.string.searchlist_nodataavailable));
            } else if (locations.size() <= 0) {
                showMessage(getString(R.string.searchlist_nodataavailable));
            } else {
                asyncTask_LocationListQRCode = new AsyncTask_LocationListQRCode(Filter, searchedText, locations, surveyQuestions);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    asyncTask_LocationListQRCode.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "LocationList");
                } else {
                    asyncTask_LocationListQRCode.execute("LocationList");
                }
            }
        }
    }

    /**
     * Cancels with interruption and frees the slot; the dialog is left to the caller or to the
     * user's own dismissal.
     */
    private synchronized void StopLocationListQRCode() {
        if (asyncTask_LocationListQRCode != null && !asyncTask_LocationListQRCode.isCancelled()) {
            asyncTask_LocationListQRCode.cancel(true);
            asyncTask_LocationListQRCode = null;
        }
    }

    /**
     * Posts one page of outlet search to the server. The first page replaces the accumulated
     * results and later pages extend them. On success the accumulated list is shown with
     * distances.
     */
    private class AsyncTask_LocationListOnline extends AsyncTask<String, String, Object> {
        private ProgressDialog progressDialog = null;
        private RequestBody formBody = null;
        private String jsonResponse = null;
        /**
         * Set when this page changes the accumulated list: always for page 1, and for later pages
         * only when they return rows.
         */
        private boolean RefreshData = false;
        private String searchedText = null;
        private int Filter = 0;
        private int PageNo = 0;

        public AsyncTask_LocationListOnline(int PageNo, int Filter, String searchedText) {
            this.PageNo = PageNo;
            this.Filter = Filter;
            this.searchedText = searchedText;
        }

        /**
         * Builds the form on the UI thread. Coordinates are added only with a known fix, and
         * exactly one search field is added for filters 1 to 5 when the text is not empty.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            SystemDismiss = false;
            progressDialog = getProgressDialog();

            FormBody.Builder formBody_Builder = new FormBody.Builder();
            formBody_Builder.add("AuthToken", mSharedPreferences_Private.getString("sp_authtoken", ""));
            if (getLocationUtils != null && getLocationUtils.isLocationAvailable()) {
                formBody_Builder.add("Latitude", "" + getLocationUtils.getLatitudeText());
                formBody_Builder.add("Longitude", "" + getLocationUtils.getLongitudeText());
            }
            // An unknown filter code or empty text sends no search field, leaving only the token,
            // location and page.
            if (!TextUtils.isEmpty(searchedText)) {
                if (Filter == 1) {
                    formBody_Builder.add("LocationName", "" + searchedText);
                } else if (Filter == 2) {
                    formBody_Builder.add("OutletCode", "" + searchedText);
                } else if (Filter == 3) {
                    formBody_Builder.add("Address", "" + searchedText);
                } else if (Filter == 4) {
                    formBody_Builder.add("PostalCode", "" + searchedText);
                } else if (Filter == 5) {
                    formBody_Builder.add("SalesRep", "" + searchedText);
                }
            }
            // The pre-increment turns the zero-based start into the one-based page sent: starting
            // from 0 sends "1", and Load More after page 1 passes 1 and sends "2". PageNo keeps
            // the sent value for the later checks.
            formBody_Builder.add("PageNo", "" + ++PageNo);
            formBody = formBody_Builder.build();

            // A first page starts a fresh accumulator, so results from an earlier search never mix
            // in.
            if (PageNo <= 1) {
                globalLocationListModel = new LocationListModel();
            }
        }

        /**
         * Reads and merges the response on the background thread and returns this page's model, or
         * null on an empty response, a finishing activity or a parse error. Load More visibility
         * is set from here through the UI thread.
         */
        @Override
        protected Object doInBackground(String... params) {
            CommonUtils mCommonUtils = new CommonUtils();
            String response = mCommonUtils.OKHTTP_PostConnection(LocationSearch.getURIV1(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "location/search"), formBody);
            if (!TextUtils.isEmpty(response) && !getFragmentActivity().isFinishing()) {
                try {
                    final JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null) {
                        jsonResponse = jsonObject.toString();
                        Gson gson = new Gson();
                        Object result = gson.fromJson(jsonResponse, LocationListModel.class);
                        if (result != null && result instanceof LocationListModel) {
                            LocationListModel locationListModel = (LocationListModel) result;
                            // The accumulator takes this page's success flag and message even when
                            // its list is later replaced.
                            if (globalLocationListModel != null) {
                                globalLocationListModel.setSuccess(locationListModel.getSuccess());
                                globalLocationListModel.setMessage(locationListModel.getMessage());
                            }
                            if (locationListModel.getLocations() != null) {
                                List<LocationModel> locationModelList = new ArrayList<>();
                                // The list is assigned directly from the model, so the page's own
                                // list object is what becomes the accumulated list on page 1.
                                locationModelList = (ArrayList<LocationModel>) locationListModel.getLocations();
                                if (locationModelList != null) {
                                    // Page 1 adopts the response as the accumulator; its emptiness
                                    // alone decides Load More.
                                    if (PageNo <= 1) {
                                        RefreshData = true;
                                        globalLocationListModel = locationListModel;
                                        if (locationModelList.size() > 0) {
                                            setLoadMoreVisible(true);
                                        } else {
                                            setLoadMoreVisible(false);
                                        }
                                    } else {
                                        // A later empty page hides Load More and leaves the
                                        // accumulated list and RefreshData unchanged.
                                        if (locationModelList.size() > 0) {
                                            RefreshData = true;
                                            setLoadMoreVisible(true);
                                            if (globalLocationListModel != null && globalLocationListModel.getLocations() != null) {
                                                // Appends at the end, keeping the server order of
                                                // earlier pages.
                                                globalLocationListModel.getLocations().addAll(globalLocationListModel.getLocations().size(), locationModelList);
                                            }
                                        } else {
                                            setLoadMoreVisible(false);
                                        }
                                    }
                                } else {
                                    setLoadMoreVisible(false);
                                }
                            } else {
                                setLoadMoreVisible(false);
                            }
                            // Returns this page only; the accumulated list is read from the field
                            // in onPostExecute.
                            return locationListModel;
                        }
                    }
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                }
            }
            return null;
        }

        /**
         * Closes the dialog as a programmatic dismissal. On success it records the page and
         * redraws the accumulated list when it changed. An empty later page shows a
         * no-more-locations alert. Failures go to the token check or an alert, and a null result
         * shows the server-down alert.
         */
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
                        if (result instanceof LocationListModel) {
                            LocationListModel locationListModel = (LocationListModel) result;
                            if (locationListModel.getSuccess()) {
                                // Only successful pages advance globalPageNo, so a failed Load
                                // More retries the same page.
                                globalPageNo = PageNo;

                                if (RefreshData && globalLocationListModel != null && globalLocationListModel.getLocations() != null) {
                                    // Sales-rep results are re-sorted by distance. Other filters
                                    // keep the server's order and only get distance labels,
                                    // computed the same way as in updatedLocationSort.
                                    if (Filter == 5) {
                                        updatedLocationSort(globalLocationListModel.getLocations());
                                    } else {
                                        // The label stays "0.0Km" when there is no location helper
                                        // or the distance computation throws.
                                        LocationModel locationModel = null;
                                        String km = "0.0";
                                        for (int i = 0; i < globalLocationListModel.getLocations().size(); i++) {
                                            locationModel = globalLocationListModel.getLocations().get(i);
                                            km = "0.0";
                                            try {
                                                if (getLocationUtils != null) {
                                                    locationModel.setDistanceMeters(GetLocationUtils.getDistanceInMeters(getLocationUtils.getLatitude(), getLocationUtils.getLongitude(), locationModel.getLatitude(), locationModel.getLongitude()));
                                                    km = new DecimalFormat("##.##").format(locationModel.getDistanceMeters() / 1000f);
                                                }
                                            } catch (Exception e) {
                                                MyBugfender.Log.e(TAG, e);
                                            }
                                            locationModel.setDistance(km + "Km");
                                        }
                                    }
                                    // Search rows get no survey questions, unlike home rows.
                                    setNearest_OutletsListing(globalLocationListModel.getLocations(), null);
                                }

                                // The alert appears only for an empty page after the first, for
                                // example when Load More reaches page 3 and it is empty.
                                if (locationListModel != null && locationListModel.getLocations() != null && locationListModel.getLocations().size() == 0 && globalPageNo > 1) {
                                    MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
                                    myAlertDialog.setMyAlertDialog(0, null, getString(R.string.searchlist_nolocation), true, getString(R.string.alert_OK), false, null, false, null, null);
                                    myAlertDialog.show();
                                }
                                MyBugfender.Log.d(TAG, "LocationList Parsing Successfully.");
                            } else {
                                // An invalid token is left to the token helper; any other failure
                                // message is shown.
                                if (LogoutUtils.isTokenInvaild(getFragmentActivity(), locationListModel.getMessage())) {
                                } else {
                                    MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
                                    myAlertDialog.setMyAlertDialog(0, null, "" + locationListModel.getMessage(), true, getString(R.string.alert_OK), false, null, false, null, null);
                                    myAlertDialog.show();
                                }
                            }
                        }
                    } else {
                        MyBugfender.Log.d(TAG, getString(R.string.server_down_message));
                        MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
                        myAlertDialog.setMyAlertDialog(R.drawable.ic_network, getString(R.string.server_down_title), getString(R.string.server_down_message), true, getString(R.string.alert_OK), false, null, false, null, null);
                        myAlertDialog.show();
                    }
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
            asyncTask_LocationListOnline = null;
        }
    }

    /**
     * Public so other classes can start a search. A request made while one is running is dropped,
     * and CheckNetwork decides whether to start.
     */
    public synchronized void StartLocationListOnline(int PageNo, int Filter, String searchedText) {
        if (asyncTask_LocationListOnline == null && CommonUtils.CheckNetwork(getFragmentActivity(), null)) {
            asyncTask_LocationListOnline = new AsyncTask_LocationListOnline(PageNo, Filter, searchedText);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                asyncTask_LocationListOnline.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "LocationList");
            } else {
                asyncTask_LocationListOnline.execute("LocationList");
            }
        } else if (asyncTask_LocationListOnline == null && !CommonUtils.CheckNetworkNoMessage(getFragmentActivity())) {
        }
    }

    /**
     * Cancels with interruption and frees the slot; cancelling skips onPostExecute, so
     * globalPageNo and the list stay as they were.
     */
    private synchronized void StopLocationListOnline() {
        if (asyncTask_LocationListOnline != null && !asyncTask_LocationListOnline.isCancelled()) {
            {
                asyncTask_LocationListOnline.cancel(true);
                asyncTask_LocationListOnline = null;
            }
        }
    }

    /**
     * What the next location fix should trigger. NONE only refreshes the address, INIT reruns
     * firstInit, REFRESH_CLICK reloads page 1 of home or search, and LOAD_MORE_CLICK fetches the
     * next page.
     */
    private enum Block {
        NONE, INIT, REFRESH_CLICK, LOAD_MORE_CLICK;
    }

    /**
     * Safe to call from doInBackground because the view change is posted to the UI thread and
     * skipped while the activity is finishing.
     */
    public void setLoadMoreVisible(final boolean visible) {
        // getFragmentActivity must return an activity here, which holds once onAttach has run.
        getFragmentActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (!getFragmentActivity().isFinishing()) {
                    if (txt_loadmore != null) {
                        if (visible) {
                            txt_loadmore.setVisibility(View.VISIBLE);
                        } else {
                            txt_loadmore.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }
}
