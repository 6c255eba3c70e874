/*
 * Shows stores near the device on a two-tab screen, a list and a map, filled by paged requests to
 * a location search web service. Permission checks lead to isGranted, which starts location
 * updates; the first fix, or one already available in onCreate, loads page 1 through
 * StartLocationList. AsyncTask_LocationList builds a form with the auth token, coordinates, an
 * optional search filter and the page number, and parses the reply in the background into
 * globalLocationListModel. On the main thread it then computes distances and pushes the merged
 * list to both fragments. The asyncTask_LocationList field lets only one task run at a time, and
 * loadMore asks for the page after globalPageNo.
 */
package com.melretia.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.bugfender.MyBugfender;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.melretia.fragment.FragmentNearestStoreList;
import com.melretia.fragment.FragmentNearestStoreMap;
import com.melretia.model.LocationListModel;
import com.melretia.model.LocationModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.GetLocationUtils;
import com.melretia.utility.LogoutUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.utility.OpenActivity;
import com.melretia.webservice.LocationSearch;
import com.melretia.webservice.WebConfig;
import com.prinerex.FontUtils;
import com.google.gson.Gson;
import com.insigmainc.permissionutil.CPCallback;
import com.insigmainc.permissionutil.CheckPermission;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class NearestStoreActivity extends AppCompatActivity implements View.OnClickListener, GetLocationUtils.LocationListenerUtils, CPCallback {
    private static final String TAG = NearestStoreActivity.class.getName();

    /**
     * Holds the auth token under "sp_authtoken" and the server prefix index under
     * "sp_prefix_index", and receives the latest successful raw response under
     * "sp_locationlist_response".
     */
    private SharedPreferences mSharedPreferences_Private = null;

    private Typeface medium = null;
    private Typeface regular = null;

    private TabLayout tabLayout = null;
    private ViewPager viewPager = null;

    /**
     * Both fragments are created once in onCreate and shared by the pager adapter and the task,
     * which calls into them directly to show results.
     */
    private FragmentNearestStoreList fragmentNearestStoreList = null;
    private FragmentNearestStoreMap fragmentNearestStoreMap = null;

    /**
     * Stays null until isGranted runs, so every use below checks for null first.
     */
    private GetLocationUtils getLocationUtils = null;
    /**
     * True while page 1 is still waiting for a location fix; it is cleared as soon as that load
     * starts, so later fixes in onLocationChanged do not reload the list.
     */
    private boolean isReload = false;

    private CheckPermission checkPermission = null;

    /**
     * Results gathered across pages: reset to an empty model when a page 1 request starts,
     * replaced by the page 1 reply, and extended by later pages.
     */
    private LocationListModel globalLocationListModel = null;
    /**
     * Last page number loaded with success, as sent to the server; 0 before any load. loadMore
     * passes it on and the task adds one, so the next request asks for the following page.
     */
    private int globalPageNo = 0;

    /**
     * An empty value means the request carries no filter field.
     */
    private String searchedText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neareststore);

        // Mode 0 is Context.MODE_PRIVATE.
        mSharedPreferences_Private = getSharedPreferences("CocoColaSharedpreferences", 0);

        checkPermission = new CheckPermission(this, null, this);
        // Answers come back through this activity's CPCallback methods; isGranted is where
        // getLocationUtils gets created.
        checkPermission.IsPermissionsGranted();

        {
            //Create fragment once and use after
            fragmentNearestStoreList = FragmentNearestStoreList.newInstance(null);
            fragmentNearestStoreMap = FragmentNearestStoreMap.newInstance(null);
        }

        medium = FontUtils.getFont(this, "Roboto_Medium.ttf");
        regular = FontUtils.getFont(this, "Roboto_Regular.ttf");

        {
            ImageView img_back_arrow = (ImageView) findViewById(R.id.img_back_arrow);
            img_back_arrow.setOnClickListener(NearestStoreActivity.this);

            TextView txt_nearest_store_title = (TextView) findViewById(R.id.txt_nearest_store_title);
            txt_nearest_store_title.setTypeface(medium);
        }

        {
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            // A limit of 2 keeps both pages attached, so the map and the list can both be updated
            // while the other tab is showing.
            viewPager.setOffscreenPageLimit(2);
            setupViewPager(viewPager);

            tabLayout = (TabLayout) findViewById(R.id.tabLayout);
            // Tabs are built from the adapter here, so setupTabIcons must run after this line; it
            // relies on tabs 0 and 1 existing.
            tabLayout.setupWithViewPager(viewPager);
            setupTabIcons();

            if (tabLayout != null && tabLayout.getTabCount() > 1) {
                // Opens the screen on the map tab.
                tabLayout.getTabAt(1).select();
            }
        }

        // Page 1 waits for a fix by default. If isGranted already ran during this onCreate and a
        // location is known, the load starts here and onLocationChanged will not repeat it.
        isReload = true;

        if (getLocationUtils != null && getLocationUtils.isLocationAvailable()) {
            isReload = false;
            StartLocationList(0);
        }
    }

    @Override
    public void isGranted() {
        // Registers this activity as the listener, so fixes reach onLocationChanged; onCreate then
        // starts the helper.
        getLocationUtils = new GetLocationUtils(this, null, true, true, true);

        getLocationUtils.setLocationListenerUtils(this);

        getLocationUtils.onCreate();
    }

    @Override
    public void onStopApp() {

        // Runs when the permission helper stops the app, and sends the user to the login screen.
        OpenActivity.goToLogin(this, true);
    }

    /**
     * Puts a custom view with a font, label and icon on each tab. The label order matches the
     * adapter order, list first and map second.
     */
    private void setupTabIcons() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);

        {
            View tab1view = layoutInflater.inflate(R.layout.tab_custom_nearest_store, null);
            TextView tab_list = (TextView) tab1view.findViewById(R.id.tab);
            tab_list.setTypeface(medium);
            tab_list.setText(getString(R.string.nearest_store_tab_list));
            tab_list.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_listtab, 0, 0, 0);
            tabLayout.getTabAt(0).setCustomView(tab1view);
        }

        {
            View tab2view = layoutInflater.inflate(R.layout.tab_custom_nearest_store, null);
            TextView tab_map = (TextView) tab2view.findViewById(R.id.tab);
            tab_map.setTypeface(medium);
            tab_map.setText(getString(R.string.nearest_store_tab_map));
            tab_map.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_maptab, 0, 0, 0);
            tabLayout.getTabAt(1).setCustomView(tab2view);
        }

    }

    /**
     * Keeps fragments and titles in two parallel lists, so an index means the same page in both.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * The order of calls sets the tab position; both lists must grow together for getPageTitle
         * to match getItem.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        adapter.addFragment(fragmentNearestStoreList, getString(R.string.nearest_store_tab_list));
        adapter.addFragment(fragmentNearestStoreMap, getString(R.string.nearest_store_tab_map));

        viewPager.setAdapter(adapter);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Loads page 1 only for the first usable fix after onCreate; isReload stops every later
        // fix from starting another search.
        if (getLocationUtils != null && getLocationUtils.isLocationAvailable() && isReload) {
            isReload = false;
            StartLocationList(0);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any click is handled, so it does not stay open after
        // leaving.
        CommonUtils.hideSoftKeyboard(v);

        switch (v.getId()) {
            case R.id.img_back_arrow:
                finish();
                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MyBugfender.Log.d(TAG, getClass().getSimpleName() + " onRequestPermissionsResult requestCode = " + requestCode + " permissions[] = " + permissions + " grantResults[] = " + grantResults);

        // Results go to both helpers, because either one may have made the request and each
        // handles its own codes.
        if (getLocationUtils != null) {
            getLocationUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        if (checkPermission != null) {
            checkPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        MyBugfender.Log.d(TAG, getClass().getSimpleName() + " onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);

        if (getLocationUtils != null) {
            getLocationUtils.onActivityResult(requestCode, resultCode, result);
        }

        if (checkPermission != null) {
            checkPermission.onActivityResult(requestCode, resultCode, result);
        }
    }

    /**
     * Starts the next page only when no task is running, the network is up, and the list already
     * holds at least one non-null LocationModel. A reload in progress has reset the list to empty,
     * so nothing is requested then.
     */
    public synchronized void loadMore() {
        if ((asyncTask_LocationList == null) && (CommonUtils.CheckNetworkNoMessage(NearestStoreActivity.this))) {
            if (globalLocationListModel != null && globalLocationListModel.getLocations() != null && globalLocationListModel.getLocations().size() > 0) {
                boolean isLoadMore = false;
                // Scans from the end and stops at the first match, so a long list usually costs
                // one check.
                for (int i = globalLocationListModel.getLocations().size() - 1; i >= 0; i--) {
                    Object object = globalLocationListModel.getLocations().get(i);
                    if (object instanceof LocationModel) {
                        LocationModel locationModel = (LocationModel) object;
                        if (locationModel != null) {
                            isLoadMore = true;
                            break;
                        }
                    }
                }

                if (isLoadMore) {
                    // With globalPageNo equal to 1, the task adds one and the request asks for
                    // page 2.
                    StartLocationList(globalPageNo);
                }
            }
        }
    }

    /**
     * The single request in flight; null means idle. It is cleared at the end of onPostExecute or
     * by StopLocationList, and every start is gated on it.
     */
    private AsyncTask_LocationList asyncTask_LocationList = null;

    public synchronized void StartLocationList(int PageNo) {
        // CheckNetwork is the variant that takes an extra argument, while loadMore uses
        // CheckNetworkNoMessage; the else-if branch takes no action.
        if ((asyncTask_LocationList == null) && (CommonUtils.CheckNetwork(NearestStoreActivity.this, null))) {
            asyncTask_LocationList = new AsyncTask_LocationList(PageNo);
            // From Honeycomb on, this runs on the shared thread pool and does not queue behind
            // other AsyncTasks on the serial executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                asyncTask_LocationList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "LocationList");
            } else {
                asyncTask_LocationList.execute("LocationList");
            }
        } else if ((asyncTask_LocationList == null) && (!CommonUtils.CheckNetworkNoMessage(NearestStoreActivity.this))) {
            //DO NOTHING:
        }
    }

    /**
     * Runs one search request. onPreExecute builds the form and shows a dialog, doInBackground
     * posts it and merges the parsed page into globalLocationListModel, and onPostExecute
     * refreshes the fragments and shows alerts.
     */
    private class AsyncTask_LocationList extends AsyncTask<String, String, Object> {
        private ProgressDialog progressDialog = null;

        private RequestBody formBody = null;
        private String jsonResponse = null;

        /**
         * Set when this reply replaced or extended the shared list; onPostExecute redraws the
         * fragments only when it is true.
         */
        private boolean RefreshData = false;
        /**
         * 0 means no filter; values 1 to 5 pick the form field, as listed in onPreExecute.
         */
        private int Filter = 0;
        private int PageNo = 0;

        /**
         * Tells a programmatic dismiss in onPostExecute from a user dismiss. The dismiss listener
         * cancels the task only while this is false.
         */
        private AtomicBoolean systemDismissAtomicBoolean = new AtomicBoolean(false);

        public AsyncTask_LocationList(int PageNo) {
            this.PageNo = PageNo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            systemDismissAtomicBoolean.getAndSet(false);

            progressDialog = getProgressDialog();

            FormBody.Builder formBody_Builder = new FormBody.Builder();
            // Sends an empty token when none is stored.
            formBody_Builder.add("AuthToken", mSharedPreferences_Private.getString("sp_authtoken", ""));

            // Coordinates are sent only when a fix exists; otherwise the server gets no position
            // for this request.
            if (getLocationUtils != null && getLocationUtils.isLocationAvailable()) {
                formBody_Builder.add("Latitude", "" + getLocationUtils.getLatitudeText());
                formBody_Builder.add("Longitude", "" + getLocationUtils.getLongitudeText());
            }

            if (!TextUtils.isEmpty(getSearchedText())) {
                //FILTER : 1 = LocationName, 2 = OutletCode, 3 = Address, 4 = PostalCode, 5 = SalesRep
                if (fragmentNearestStoreList != null) {
                    // The filter comes from the list fragment at request time; a value outside 1
                    // to 5 adds no search field, though the text is not empty.
                    Filter = fragmentNearestStoreList.getSearchFilter();
                }

                if (Filter == 1) {
                    formBody_Builder.add("LocationName", "" + getSearchedText());
                } else if (Filter == 2) {
                    formBody_Builder.add("OutletCode", "" + getSearchedText());
                } else if (Filter == 3) {
                    formBody_Builder.add("Address", "" + getSearchedText());
                } else if (Filter == 4) {
                    formBody_Builder.add("PostalCode", "" + getSearchedText());
                } else if (Filter == 5) {
                    formBody_Builder.add("SalesRep", "" + getSearchedText());
                }
            }

            // The page number is moved past the last loaded page before sending:
            // StartLocationList(0) sends PageNo 1, and loadMore with globalPageNo 3 sends 4.
            PageNo++;
            formBody_Builder.add("PageNo", "" + PageNo);

            formBody = formBody_Builder.build();

            // A new first-page load empties the shared list at once, so loadMore finds nothing to
            // continue from until the reply arrives.
            if (PageNo <= 1) {
                globalLocationListModel = new LocationListModel();
            }
        }

        private ProgressDialog getProgressDialog() {
            ProgressDialog mProgressDialog = new ProgressDialog(NearestStoreActivity.this);
            mProgressDialog.setMessage(FontUtils.getSpannableFont(getApplicationContext(), getString(R.string.webservice_loading), "Roboto_Regular.ttf"));
            mProgressDialog.setIndeterminate(true);
            // Back can dismiss the dialog, which cancels the request through the listener below; a
            // touch outside cannot.
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    MyBugfender.Log.d(TAG, "onDismiss StopLocationList isSystemDismiss : " + systemDismissAtomicBoolean.get());

                    // The flag is false only when the user dismissed the dialog, since
                    // onPostExecute sets it to true before its own dismiss.
                    if (!systemDismissAtomicBoolean.get()) {
                        StopLocationList();
                    }
                }
            });
            mProgressDialog.show();

            return mProgressDialog;
        }


        @Override
        protected Object doInBackground(String... urlString) {
            // Posts the form to the "location/search" path; the URI depends on the stored prefix
            // index, default 0.
            String response = new CommonUtils().OKHTTP_PostConnection(LocationSearch.getURIV1(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "location/search"), formBody);
            // An empty reply, or an activity that is finishing, returns null, and onPostExecute
            // shows the server-down alert for null.
            if (!TextUtils.isEmpty(response)) {
                if (!NearestStoreActivity.this.isFinishing()) {

                    try {
                        // A no-permission reply becomes a failed model with "Token not valid",
                        // which onPostExecute passes to LogoutUtils.isTokenInvaild.
                        if (WebConfig.NoPermission(response)) {
                            LocationListModel locationListModel = new LocationListModel();
                            locationListModel.setSuccess(false);
                            locationListModel.setMessage("Token not valid");
                            return locationListModel;
                        }

                        // The reply goes through JSONObject first, so text that is not a JSON
                        // object throws into the catch below and gives null.
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject != null) {
                            jsonResponse = jsonObject.toString();
                            Gson gson = new Gson();
                            Object object = gson.fromJson(jsonResponse, LocationListModel.class);
                            if (object != null && object instanceof LocationListModel) {
                                LocationListModel locationListModel = (LocationListModel) object;
                                if (locationListModel.getLocations() != null) {
                                    ArrayList<LocationModel> locationArrayList = new ArrayList<>();
                                    locationArrayList = (ArrayList) locationListModel.getLocations();

                                    if (locationArrayList != null) {
                                        // A first page replaces the whole shared model, and the
                                        // load-more control shows only if this page had locations.
                                        if (PageNo <= 1) {
                                            RefreshData = true;
                                            // Locks on the activity, the same monitor as the
                                            // synchronized methods. A cancelled task does not
                                            // install its result.
                                            synchronized (NearestStoreActivity.this) {
                                                if (!isCancelled()) {
                                                    globalLocationListModel = locationListModel;
                                                }
                                            }

                                            if (locationArrayList != null && locationArrayList.size() > 0) {
                                                if (fragmentNearestStoreList != null) {
                                                    fragmentNearestStoreList.setLoadMoreVisible(true);
                                                }
                                            } else {
                                                if (fragmentNearestStoreList != null) {
                                                    fragmentNearestStoreList.setLoadMoreVisible(false);
                                                }
                                            }
                                        } else {
                                            // A later page is appended only when it has locations;
                                            // an empty page hides load-more and leaves RefreshData
                                            // false, so the fragments are not redrawn.
                                            if (locationArrayList != null && locationArrayList.size() > 0) {
                                                RefreshData = true;
                                                if (fragmentNearestStoreList != null) {
                                                    fragmentNearestStoreList.setLoadMoreVisible(true);
                                                }

                                                synchronized (NearestStoreActivity.this) {
                                                    if (!isCancelled() && globalLocationListModel != null && globalLocationListModel.getLocations() != null) {
                                                        // Adds the new page after the existing entries,
                                                        // keeping earlier pages first.
                                                        globalLocationListModel.getLocations().addAll(globalLocationListModel.getLocations().size(), locationArrayList);
                                                    }
                                                }
                                            } else {
                                                if (fragmentNearestStoreList != null) {
                                                    fragmentNearestStoreList.setLoadMoreVisible(false);
                                                }
                                            }
                                        }
                                    } else {
                                        if (fragmentNearestStoreList != null) {
                                            fragmentNearestStoreList.setLoadMoreVisible(false);
                                        }
                                    }
                                } else {
                                    if (fragmentNearestStoreList != null) {
                                        fragmentNearestStoreList.setLoadMoreVisible(false);
                                    }
                                }
                                // The parsed model is returned even when its locations are null,
                                // so onPostExecute can still act on its success flag and message.
                                return object;
                            }
                        }
                    } catch (Exception e) {
                        // Any parse or cast error ends here, and the method falls through to
                        // return null.
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            try {
                if (progressDialog != null) {
                    // The flag is set before dismiss, so the dismiss listener does not mistake
                    // this for a user cancel.
                    systemDismissAtomicBoolean.getAndSet(true);

                    MyBugfender.Log.d(TAG, "onPostExecute isSystemDismiss : " + systemDismissAtomicBoolean.get());

                    progressDialog.dismiss();
                    progressDialog = null;
                }

                if (!NearestStoreActivity.this.isFinishing()) {
                    // The flag stays false when onDestroy has already dismissed and cleared the
                    // dialog, so no UI work runs for a destroyed screen.
                    if (systemDismissAtomicBoolean.get()) {
                        if (object != null) {
                            if (object instanceof LocationListModel) {
                                LocationListModel locationListModel = (LocationListModel) object;
                                if (locationListModel.getSuccess()) {
                                    // The page counter moves only on success, so a failed
                                    // load-more retries the same page next time.
                                    globalPageNo = PageNo;

                                    if (fragmentNearestStoreList != null && fragmentNearestStoreMap != null && RefreshData) {
                                        if (globalLocationListModel != null && globalLocationListModel.getLocations() != null) {
                                            // Distances are worked out again for every entry,
                                            // including earlier pages, from the current fix.
                                            for (int i = 0; i < globalLocationListModel.getLocations().size(); i++) {

                                                LocationModel locationModel = (LocationModel) globalLocationListModel.getLocations().get(i);
                                                {
                                                    String Km = "0.0";

                                                    try {
                                                        if (getLocationUtils != null) {
                                                            locationModel.setDistanceMeters(GetLocationUtils.getDistanceInMeters(getLocationUtils.getLatitude(), getLocationUtils.getLongitude(), locationModel.getLatitude(), locationModel.getLongitude()));
                                                            // For 1534 metres, 1534 / 1000 gives 1.534,
                                                            // formatted "##.##" as "1.53", so the label becomes
                                                            // "1.53Km"; without the helper the label stays
                                                            // "0.0Km".
                                                            Km = new DecimalFormat("##.##").format(locationModel.getDistanceMeters() / 1000.0F);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                    locationModel.setDistance(Km + "Km");
                                                }
                                            }

                                            // Both fragments get the full merged list, not just
                                            // the new page.
                                            fragmentNearestStoreMap.showMarker(globalLocationListModel.getLocations());
                                            fragmentNearestStoreList.ShowLocationList(globalLocationListModel.getLocations());
                                        }
                                    }

                                    SharedPreferences.Editor mEditor = mSharedPreferences_Private.edit();
                                    if (!TextUtils.isEmpty(jsonResponse)) {
                                        // Only the latest page's JSON is stored, not the merged
                                        // list.
                                        mEditor.putString("sp_locationlist_response", jsonResponse);
                                    }
                                    mEditor.commit();

                                    // Checks the page just returned, so an empty later page also
                                    // shows the no-location alert.
                                    if (locationListModel != null && locationListModel.getLocations() != null && locationListModel.getLocations().size() == 0) {
                                        MyAlertDialog myAlertDialog = new MyAlertDialog(NearestStoreActivity.this);
                                        myAlertDialog.setMyAlertDialog(0, null,
                                                getString( R.string.nearest_store_list_nolocation),
                                                true, getString(R.string.alert_OK), false, null, false, null, null
                                        );
                                        myAlertDialog.show();
                                    }

                                    MyBugfender.Log.d(TAG, "LocationList Parsing Successfully.");
                                } else {
                                    // When the message marks an invalid token, LogoutUtils handles
                                    // it and no alert is shown here.
                                    if (!LogoutUtils.isTokenInvaild(NearestStoreActivity.this, locationListModel.getMessage())) {
                                        MyAlertDialog myAlertDialog = new MyAlertDialog(NearestStoreActivity.this);
                                        myAlertDialog.setMyAlertDialog(0, null, "" + locationListModel.getMessage(), true, getString(R.string.alert_OK), false, null, false, null, null);
                                        myAlertDialog.show();
                                    }
                                }
                            }
                        } else {
                            // Null comes from an empty reply, a parse error, or a finishing
                            // activity.
                            MyBugfender.Log.d(TAG, getString(R.string.server_down_message));

                            MyAlertDialog myAlertDialog = new MyAlertDialog(NearestStoreActivity.this);
                            myAlertDialog.setMyAlertDialog(R.drawable.ic_network, getString(R.string.server_down_title), getString(R.string.server_down_message), true, getString(R.string.alert_OK), false, null, false, null, null);
                            myAlertDialog.show();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs after the try/catch, so the guard is cleared whatever happened above and the
            // next load can start.
            asyncTask_LocationList = null;
        }
    }

    /**
     * Cancels with interrupt and frees the guard at once. A cancelled AsyncTask does not call
     * onPostExecute, so this is the only place that clears the field for a cancelled task.
     */
    private synchronized void StopLocationList() {
        if (asyncTask_LocationList != null && !asyncTask_LocationList.isCancelled()) {
            asyncTask_LocationList.cancel(true);
            asyncTask_LocationList = null;
        }
    }

    /**
     * Read by onPreExecute each time a request is built, so the text must be set before
     * StartLocationList to affect that request.
     */
    public String getSearchedText() {
        return searchedText;
    }

    public void setSearchedText(String searchedText) {
        this.searchedText = searchedText;
    }

    /**
     * Returns null until isGranted has run.
     */
    public GetLocationUtils getLocationUtils() {
        return getLocationUtils;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops location updates, so no fix triggers a load after destruction.
        if (getLocationUtils != null) {
            getLocationUtils.onDestroy();
        }

        // Clearing the dialog reference makes onPostExecute leave its flag false and skip all UI
        // work if the task still completes.
        if (asyncTask_LocationList != null && asyncTask_LocationList.progressDialog != null) {
            asyncTask_LocationList.progressDialog.dismiss();
            asyncTask_LocationList.progressDialog = null;
        }

        // Cancels any running request and frees the guard.
        StopLocationList();
    }
}
