package com.melretia.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.bugfender.MyBugfender;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melretia.common.preferences;
import com.melretia.config.SettingsFix;
import com.melretia.database.model.FeedbackDataModel;
import com.melretia.fragment.FragmentFeedbackHistory;
import com.melretia.fragment.FragmentHelp;
import com.melretia.fragment.FragmentHome;
import com.melretia.fragment.FragmentNewProspect;
import com.melretia.fragment.FragmentProfile;
import com.melretia.fragment.FragmentProspectHistory;
import com.melretia.fragment.retailer.DialogFragmentPrivacyPolicy;
import com.melretia.fragment.retailer.DialogFragmentTermsAndConditions;
import com.melretia.fragment.retailer.FragmentRetailerCoolerStatus;
import com.melretia.fragment.retailer.FragmentRetailerHome;
import com.melretia.fragment.retailer.FragmentRetailersOrder;
import com.melretia.main.VirtualHubActivity;
import com.melretia.model.InfoAppModel;
import com.melretia.model.UserBadgeListModel;
import com.melretia.model.UserLoginModel;
import com.melretia.model.UserLogoutModel;
import com.melretia.modelretailer.CoolerImageSaveModel;
import com.melretia.service.DataUploadService;
import com.melretia.services.UploadDataService;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.DateUtils;
import com.melretia.utility.GsonParserUtils;
import com.melretia.utility.LogoutUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.utility.UriFileUtils;
import com.melretia.webservice.InfoApp;
import com.melretia.webservice.UserBadgeList;
import com.melretia.webservice.UserLogout;
import com.melretia.webservice.WebConfig;
import com.melretia.webserviceretailer.CoolerImageSave;
import com.prinerex.FontUtils;
import com.google.gson.Gson;
import com.soundcloud.android.crop.CropUtil;

import galvoRix.BluetoothUtils;

import java.io.File;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Serves as the drawer's item listener and as the click listener for the toolbar menu icon and the
 * two footer links, so both onNavigationItemSelected and onClick route through this activity.
 */
@SuppressWarnings({"TryFinallyCanBeTryWithResources", "ResultOfMethodCallIgnored", "deprecation", "SameParameterValue"})
public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

     // The fully qualified class name, used as the tag for this activity's log lines.
     private static final String TAG = HomeActivity.class.getName();

     // Created in VHInit, which onCreate calls before SetVHConfig; checkBluetooth dereferences it,
     // so it must exist before any path that asks about Bluetooth.
     private BluetoothUtils mBluetoothUtils;

     // Private preferences file read here for the username, auth token and server prefix index,
     // and written with the time of the last successful cooler image upload.
     private SharedPreferences mSharedPreferences_Private = null;
     // Login model parsed in onCreate and replaced whenever SetVHConfig runs; its employee and
     // retailer flags choose the drawer menu, the highlighted item and whether the badge and
     // logout calls use the V1 or V2 address. A null model leaves the drawer without a menu and
     // without a first page.
     private UserLoginModel userLoginModel = null;

     private DrawerLayout drawerLayout = null;
     private NavigationView navigationView = null;
     private ImageView img_navigation_menu = null;
     private ImageView img_navigation_bg = null;
     private TextView txt_home_title = null;
     private RelativeLayout rlay_toolbar = null;

     private Typeface medium = null;
     private Typeface regular = null;

     // Lets navigationViewRefresh schedule exactly one repeat of itself, on the first refresh
     // after the activity is created.
     private boolean IsFirstTime = true;
     // Id of the drawer item highlighted most recently; actions that do not change the page
     // (upload, logout, the hub screen) pass it back to navigationViewRefresh so the page item
     // stays checked. Zero, the start value, means nothing is highlighted.
     private int previousSelectedId = 0;

     // Cached page fragments. Each setXFragment method looks up its fragment by class-name tag
     // first: when the manager has none, it creates one from the bundle only if this field is
     // still null and adds it; when the manager has one, that instance is written back here and
     // replaces the container contents.
     private FragmentRetailerHome fragmentRetailerHome = null;
     private FragmentRetailersOrder fragmentRetailersOrder = null;
     private FragmentHome fragmentHome = null;
     private FragmentProfile fragmentProfile = null;
     private FragmentFeedbackHistory fragmentFeedbackHistory = null;
     private FragmentNewProspect fragmentNewProspect = null;
     private FragmentProspectHistory fragmentProspectHistory = null;
     private FragmentRetailerCoolerStatus fragmentRetailerCoolerStatus = null;
     private FragmentHelp fragmentHelp = null;

     // Non-null while a logout request is in flight; StartUserLogout refuses to start a second one
     // until onPostExecute or StopUserLogout clears it.
     private AsyncTask_UserLogout asyncTask_UserLogout = null;
     // Shared between the progress dialog's dismiss listener and the tasks. Each task sets it
     // false before showing its dialog and true just before onPostExecute dismisses it, so the
     // listener cancels running tasks only when the dialog was cancelled by the user with back.
     private boolean SystemDismiss = false;

     private AsyncTask_UserBadgeList asyncTask_UserBadgeList = null;
     private AsyncTask_InfoApp asyncTask_InfoApp = null;

     // Content type given to the file part of the cooler image upload.
     private static final MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpg");
     // Camera file names are this prefix, a yyyyMMdd_HHmmss timestamp and the extension below,
     // built in getUniqueImageName.
     private static final String IMAGE_PREFIX = "IMG_";
     private static final String IMAGE_EXTENSION = ".jpg";

     // Last name produced by getUniqueImageName; the cooler upload sends it as the file part's
     // name.
     private String filename = null;
     // Target URI handed to the camera app as EXTRA_OUTPUT; onActivityResult feeds this field to
     // beginCrop for camera results, since the picture is written to this location rather than
     // read from the result intent.
     private Uri fileUri;

     // View whose id tells beginCrop what a newly picked image is for; only the id
     // rlay_coolerimage leads to an upload.
     private View anchorview_selected = null;
     // Image source dialog built by Image_Picker_Dialog; each of its buttons dismisses it before
     // acting.
     private AlertDialog alertDialog = null;

     // Non-null while a cooler image is being processed or uploaded; guards StartCoolerImageSave
     // against a second concurrent upload.
     private AsyncTask_CoolerImageSave asyncTask_CoolerImageSave = null;

     @Override
     protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          MyBugfender.Log.d(TAG, "onCreate " + getClass().getSimpleName());
          setContentView(R.layout.activity_home);

          // Opens the activity's private preferences file by its fixed name; other classes that
          // read the same keys must use the same name.
          mSharedPreferences_Private = getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);
          medium = FontUtils.getFont(this, "Roboto_Medium.ttf");
          regular = FontUtils.getFont(this, "Roboto_Regular.ttf");
          // The drawer is looked up early because the toggle, toggle() and onBackPressed all
          // depend on it.
          drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

          // The model is parsed before VHInit and SetVHConfig because SetVHConfig stores it and
          // applies its settings.
          userLoginModel = GsonParserUtils.getUserLoginModel(this);

          // VHInit must run before SetVHConfig so checkBluetooth has a BluetoothUtils; passing
          // false here means no Bluetooth prompt appears at start-up.
          VHInit();
          SetVHConfig(userLoginModel, false);

          // The toggle is given no toolbar, so it only tracks drawer state; opening from the
          // toolbar is handled by the img_navigation_menu click in onClick.
          ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
          drawerLayout.setDrawerListener(toggle);
          toggle.syncState();

          img_navigation_menu = (ImageView) findViewById(R.id.img_navigation_menu);
          img_navigation_menu.setOnClickListener(this);

          txt_home_title = (TextView) findViewById(R.id.txt_home_title);
          txt_home_title.setTypeface(medium);
          findViewById(R.id.view_toolbar_line).setAlpha(0.35f);

          rlay_toolbar = (RelativeLayout) findViewById(R.id.rlay_toolbar);
          // From KitKat on, the toolbar is moved down by the status bar height so its content
          // starts below the status bar instead of under it.
          if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
               rlay_toolbar.setY(CommonUtils.getStatusBarHeight(this));
          }

          img_navigation_bg = (ImageView) findViewById(R.id.img_navigation_bg);
          navigationView = (NavigationView) findViewById(R.id.nav_view);
          navigationView.setNavigationItemSelectedListener(this);

          TextView txt_app_version = (TextView) findViewById(R.id.txt_app_version);
          txt_app_version.setTypeface(regular);

          TextView txt_term_and_condition = (TextView) findViewById(R.id.txt_term_and_condition);
          txt_term_and_condition.setTypeface(regular);
          txt_term_and_condition.setOnClickListener(this);

          TextView txt_privacy_policy = (TextView) findViewById(R.id.txt_privacy_policy);
          txt_privacy_policy.setTypeface(regular);
          txt_privacy_policy.setOnClickListener(this);

          // Role checks run in order employee, retailer, then anything else as consumer, so a
          // model with both flags set gets the employee menu. With a null model no menu is
          // inflated and no fragment is added, leaving the container empty.
          if (userLoginModel != null) {
               if (userLoginModel.getIsEmployee()) {
                    navigationView.setItemIconTintList(getResources().getColorStateList(R.color.menu_white_textcolor_state));
                    navigationView.setItemTextColor(getResources().getColorStateList(R.color.menu_white_textcolor_state));
                    navigationView.inflateMenu(R.menu.activity_home_navdrawer_employee_menu);
                    img_navigation_bg.setImageResource(R.drawable.img_navdrawer_menu_employee_background);

                    // The fixed version literal fills the navigation_app_version format string;
                    // the line is hidden only when that string is empty.
                    String VersionName = "1.4.7";
                    if (TextUtils.isEmpty(VersionName)) {
                         txt_app_version.setText("");
                         txt_app_version.setVisibility(View.GONE);
                    } else {
                         txt_app_version.setText(String.format(getString(R.string.navigation_app_version), VersionName));
                         txt_app_version.setVisibility(View.VISIBLE);
                         txt_app_version.setTextColor(getResources().getColor(R.color.textcolor_white_state_normal));
                    }
                    // Employees start on the same FragmentHome page that consumers use; retailers
                    // start on FragmentRetailerHome instead.
                    setHomeFragment(null);
               } else {
                    if (userLoginModel.getIsRetailer()) {
                         navigationView.setItemIconTintList(getResources().getColorStateList(R.color.menu_white_textcolor_state));
                         navigationView.setItemTextColor(getResources().getColorStateList(R.color.menu_white_textcolor_state));
                         navigationView.inflateMenu(R.menu.activity_home_navdrawer_retailer_menu);
                         img_navigation_bg.setImageResource(R.drawable.img_navdrawer_menu_employee_background);

                         String VersionName = "1.4.7";
                         if (TextUtils.isEmpty(VersionName)) {
                              txt_app_version.setText("");
                              txt_app_version.setVisibility(View.GONE);
                         } else {
                              txt_app_version.setText(String.format(getString(R.string.navigation_app_version), VersionName));
                              txt_app_version.setVisibility(View.VISIBLE);
                              txt_app_version.setTextColor(getResources().getColor(R.color.textcolor_white_state_normal));
                         }
                         setHomeRetailerFragment(null);

                    } else {
                         // Consumers get the red state lists and their own drawer background
                         // instead of the white employee and retailer styling.
                         navigationView.setItemIconTintList(getResources().getColorStateList(R.color.menu_red_textcolor_state));
                         navigationView.setItemTextColor(getResources().getColorStateList(R.color.menu_red_textcolor_state));
                         navigationView.inflateMenu(R.menu.activity_home_navdrawer_consumer_menu);
                         img_navigation_bg.setImageResource(R.drawable.img_navdrawer_menu_consumer_background);

                         String VersionName = "1.4.7";
                         if (TextUtils.isEmpty(VersionName)) {
                              txt_app_version.setText("");
                              txt_app_version.setVisibility(View.GONE);
                         } else {
                              txt_app_version.setText(String.format(getString(R.string.navigation_app_version), VersionName));
                              txt_app_version.setVisibility(View.VISIBLE);
                              txt_app_version.setTextColor(getResources().getColor(R.color.textcolor_red_state_normal));
                         }
                         // The footer links take the version line's colour on the light consumer drawer too.
                         txt_term_and_condition.setTextColor(getResources().getColor(R.color.textcolor_red_state_normal));
                         txt_privacy_policy.setTextColor(getResources().getColor(R.color.textcolor_red_state_normal));
                         setHomeFragment(null);
                    }
               }
          }

          // Runs after the drawer is built for each role, including when the login model is null.
          FeedbackDataUpload();
     }

     // Queries locally stored feedback rows whose UserId matches the stored username and, when at
     // least one exists and the network is up, starts DataUploadService with ACTION_SYNC and the
     // feedback upload flag. It uses the no-message network check, so nothing is shown when
     // offline and the rows simply wait for a later launch.
     private void FeedbackDataUpload() {
          String UserName = mSharedPreferences_Private.getString("sp_username", "");
          List<FeedbackDataModel> feedbackDataModelList = new FeedbackDataModel().list(getApplicationContext(), 0, "UserId = ?", new String[]{UserName});
          if (feedbackDataModelList != null) {
               MyBugfender.Log.d(TAG, "FeedbackDataModel " + feedbackDataModelList.size());
               if (feedbackDataModelList.size() > 0) {
                    if (CommonUtils.CheckNetworkNoMessage(getApplicationContext())) {
                         Intent SyncIntent = new Intent(Intent.ACTION_SYNC, null, getApplicationContext(), DataUploadService.class);
                         SyncIntent.putExtra("extra_FeedbackUpload_Enable", true);
                         getApplicationContext().startService(SyncIntent);
                    }
               }
          }
     }

     // Stores the given model, applies its settings through SettingsFix, then aligns
     // UploadDataService with the preferences: started when logged in, run-as-service on and not
     // already running; stopped when running while run-as-service is off or the user is not logged
     // in. A null model clears the field and changes nothing else.
     public void SetVHConfig(UserLoginModel userLoginModel, boolean isBluetooth) {
          this.userLoginModel = userLoginModel;
          if (userLoginModel != null) {
               SettingsFix.changesApply(getApplicationContext(), userLoginModel);
               if (preferences.getIsLogin(getApplicationContext())) {
                    // With isBluetooth true, checkBluetooth may ask the user to enable Bluetooth,
                    // but its result is not used here, so the service decision below does not
                    // depend on Bluetooth state.
                    if (isBluetooth)
                         checkBluetooth();
                    if (preferences.getRunAsService(this)) {
                         // The running check keeps an already active service from being sent
                         // another start command.
                         if (!CommonUtils.isServiceRunning(getApplicationContext(), UploadDataService.class.getName())) {
                              getApplicationContext().startService(new Intent(getApplicationContext(), UploadDataService.class));
                         }
                    } else {
                         if (CommonUtils.isServiceRunning(getApplicationContext(), UploadDataService.class.getName())) {
                              getApplicationContext().stopService(new Intent(getApplicationContext(), UploadDataService.class));
                         }
                    }
               } else {
                    if (CommonUtils.isServiceRunning(getApplicationContext(), UploadDataService.class.getName())) {
                         getApplicationContext().stopService(new Intent(getApplicationContext(), UploadDataService.class));
                    }
               }
          }
     }

     //Bluetooth On Uploading data service start.
     public void uploadVHData() {
          // Re-highlights the previous page since this action does not change it. Then, only when
          // logged in, Bluetooth is on with LE support and run-as-service is enabled, the upload
          // service is stopped if running and started again so a new run begins, and a toast
          // confirms it; every other combination only writes a log line.
          navigationViewRefresh(previousSelectedId);
          if (preferences.getIsLogin(getApplicationContext())) {
               if (checkBluetooth()) {
                    if (preferences.getRunAsService(this)) {
                         if (CommonUtils.isServiceRunning(getApplicationContext(), UploadDataService.class.getName())) {
                              getApplicationContext().stopService(new Intent(getApplicationContext(), UploadDataService.class));
                         }
                         getApplicationContext().startService(new Intent(getApplicationContext(), UploadDataService.class));
                         CommonUtils.ShowToast(getApplicationContext(), getString(R.string.vh_upload_data), Toast.LENGTH_LONG, Gravity.CENTER_HORIZONTAL | Gravity.TOP, getResources().getDimension(R.dimen.yOffset));
                         MyBugfender.Log.d(TAG, "Bluetooth On VH Start Uploading data...");
                    } else {
                         MyBugfender.Log.d(TAG, "VH RunAsService Off From Server Configuration.");
                    }
               } else {
                    MyBugfender.Log.d(TAG, "Bluetooth Off Not Use VH.");
               }
          } else {
               MyBugfender.Log.d(TAG, "This user have no VH access.");
          }
     }

     @Override
     protected void onNewIntent(Intent intent) {
          super.onNewIntent(intent);
          // Only logs; the new intent is not stored, so getIntent() still returns the one that
          // created the activity.
          MyBugfender.Log.d(TAG, "onNewIntent " + getClass().getSimpleName());
     }

     // Defers its work to the navigation view's next global layout pass, when the menu has been
     // inflated and its item views exist; the listener removes itself so each call acts once. It
     // checks the item with selectedId (ignored when zero) and records it as previousSelectedId,
     // hides the nav_test_vh item, and applies the medium font to the text views showing the menu
     // titles. If no further layout pass happens, the listener stays attached until one does.
     private synchronized void navigationViewRefresh(final int selectedId) {
          if (navigationView != null) {
               navigationView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                         navigationView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                         final Menu navMenu = navigationView.getMenu();
                         if (navMenu != null) {
                              // A zero id skips highlighting, which is what the initial
                              // previousSelectedId produces before any page has been chosen.
                              if (selectedId > 0) {
                                   MenuItem nav_menuitem = navMenu.findItem(selectedId);
                                   if (nav_menuitem != null)
                                        nav_menuitem.setChecked(true);

                                   if (previousSelectedId != selectedId)
                                        previousSelectedId = selectedId;
                              }

                              // The hub test item exists in more than one role menu under the same
                              // id, and is hidden here on each refresh so it cannot be tapped from
                              // the drawer.
                              MenuItem nav_retailertest_vh = navMenu.findItem(R.id.nav_test_vh);
                              if (nav_retailertest_vh != null)
                                   nav_retailertest_vh.setVisible(false);

                              MenuItem nav_employeetest_vh = navMenu.findItem(R.id.nav_test_vh);
                              if (nav_employeetest_vh != null)
                                   nav_employeetest_vh.setVisible(false);

                              // Fonts are found by text: findViewsWithText collects the views
                              // whose text matches each item title, so any other view in the
                              // navigation view with the same text also gets the medium font.
                              for (int i = 0; i < navMenu.size(); i++) {
                                   ArrayList<View> mMenuItemsView = new ArrayList<>();
                                   MenuItem item = navMenu.getItem(i);
                                   if (item != null) {
                                        navigationView.findViewsWithText(mMenuItemsView, item.getTitle(), View.FIND_VIEWS_WITH_TEXT);
                                        if (mMenuItemsView != null) {
                                             for (View menuItemsView : mMenuItemsView) {
                                                  if (menuItemsView != null) {
                                                       if (menuItemsView instanceof TextView) {
                                                            ((TextView) menuItemsView).setTypeface(medium);
                                                       }
                                                  }
                                             }
                                        }
                                   }
                              }

                              // Only the first refresh after creation posts one repeat to the
                              // current thread's queue, so the highlight and fonts are applied
                              // again after the pending layout; the flag is cleared before
                              // posting, so the repeat does not schedule another.
                              if (IsFirstTime) {
                                   IsFirstTime = false;
                                   new Handler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                             navigationViewRefresh(selectedId);
                                        }
                                   });
                              }
                         }
                    }
               });
          }
     }

     // Null and empty titles both blank the toolbar title rather than leaving the previous page's
     // title in place.
     private void setToolbarTitle(String Title) {
          if (txt_home_title != null) {
               if (TextUtils.isEmpty(Title)) {
                    txt_home_title.setText("");
               } else {
                    txt_home_title.setText(Title);
               }
          }
     }

     // Highlights the role's home item, makes the toolbar transparent and sets the retailer home
     // title before swapping the fragment in.
     public void setHomeRetailerFragment(Bundle bundle) {
          try {
               if (userLoginModel != null) {
                    if (userLoginModel.getIsEmployee())
                         navigationViewRefresh(R.id.nav_employee_home);
                    else if (userLoginModel.getIsRetailer())
                         navigationViewRefresh(R.id.nav_retailer_home);
                    else
                         navigationViewRefresh(R.id.nav_consumer_home);
               }
               rlay_toolbar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
               setToolbarTitle(getString(R.string.retailer_home_title));
               String Tag = FragmentRetailerHome.class.getSimpleName();
               MyBugfender.Log.d(TAG, "Fragment Tag => " + Tag);
               FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
               ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
               // First visit adds the fragment, creating it from the bundle only if the field is
               // null; later visits replace the container contents with the manager's existing
               // instance and call reloadData so it shows fresh data. The bundle therefore has
               // effect only when the fragment is first created.
               if (getSupportFragmentManager().findFragmentByTag(Tag) == null) {
                    if (fragmentRetailerHome == null)
                         fragmentRetailerHome = FragmentRetailerHome.newInstance(bundle);
                    ft.add(R.id.fragment_container, fragmentRetailerHome, Tag);
               } else {
                    fragmentRetailerHome = (FragmentRetailerHome) getSupportFragmentManager().findFragmentByTag(Tag);
                    ft.replace(R.id.fragment_container, fragmentRetailerHome, Tag);
                    if (fragmentRetailerHome != null)
                         fragmentRetailerHome.reloadData();
               }
               // No transaction is added to the back stack, so back never returns to a previous
               // page. commit() throws IllegalStateException after the activity state has been
               // saved; the catch below prints it and the page stays as it was.
               ft.commit();
          } catch (Exception e) {
               e.printStackTrace();
          }
     }

     // Same add-or-replace pattern as the home page, except that an existing order fragment is
     // reused without a reloadData call.
     public void setOrderRetailerFragment(Bundle bundle) {
          try {
               navigationViewRefresh(R.id.nav_retailer_order);
               rlay_toolbar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
               setToolbarTitle(getString(R.string.retailer_order_title));
               String Tag = FragmentRetailersOrder.class.getSimpleName();
               MyBugfender.Log.d(TAG, "Fragment Tag => " + Tag);
               FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
               ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
               if (getSupportFragmentManager().findFragmentByTag(Tag) == null) {
                    if (fragmentRetailersOrder == null)
                         fragmentRetailersOrder = FragmentRetailersOrder.newInstance(bundle);
                    ft.add(R.id.fragment_container, fragmentRetailersOrder, Tag);
               } else {
                    fragmentRetailersOrder = (FragmentRetailersOrder) getSupportFragmentManager().findFragmentByTag(Tag);
                    ft.replace(R.id.fragment_container, fragmentRetailersOrder, Tag);
               }
               ft.commit();
          } catch (Exception e) {
               e.printStackTrace();
          }
     }

     // Shared home page for employees and consumers, also reached from the consumer and employee
     // home items; highlights by role, uses a transparent toolbar, and reloads the existing
     // fragment's data on repeat visits.
     public void setHomeFragment(Bundle bundle) {
          try {
               if (userLoginModel != null) {
                    if (userLoginModel.getIsEmployee())
                         navigationViewRefresh(R.id.nav_employee_home);
                    else if (userLoginModel.getIsRetailer())
                         navigationViewRefresh(R.id.nav_retailer_home);
                    else
                         navigationViewRefresh(R.id.nav_consumer_home);
               }
               rlay_toolbar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
               setToolbarTitle(getString(R.string.home_title));
               String Tag = FragmentHome.class.getSimpleName();
               MyBugfender.Log.d(TAG, "Fragment Tag => " + Tag);
               FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
               ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
               if (getSupportFragmentManager().findFragmentByTag(Tag) == null) {
                    if (fragmentHome == null)
                         fragmentHome = FragmentHome.newInstance(bundle);
                    ft.add(R.id.fragment_container, fragmentHome, Tag);
               } else {
                    fragmentHome = (FragmentHome) getSupportFragmentManager().findFragmentByTag(Tag);
                    ft.replace(R.id.fragment_container, fragmentHome, Tag);
                    if (fragmentHome != null)
                         fragmentHome.reloadData();
               }
               ft.commit();
          } catch (Exception e) {
               e.printStackTrace();
          }
     }

     // Employees get their own profile item highlighted; any other user is given the consumer
     // profile id, and when the inflated menu lacks that item nothing is checked while
     // previousSelectedId still takes that id. The profile fragment is reused without reloading.
     public void setProfileFragment(Bundle bundle) {
          try {
               if (userLoginModel != null) {
                    if (userLoginModel.getIsEmployee())
                         navigationViewRefresh(R.id.nav_employee_profile);
                    else
                         navigationViewRefresh(R.id.nav_consumer_profile);
               }
               rlay_toolbar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
               setToolbarTitle(getString(R.string.profile_title));
               String Tag = FragmentProfile.class.getSimpleName();
               MyBugfender.Log.d(TAG, "Fragment Tag => " + Tag);
               FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
               ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
               if (getSupportFragmentManager().findFragmentByTag(Tag) == null) {
                    if (fragmentProfile == null)
                         fragmentProfile = FragmentProfile.newInstance(bundle);
                    ft.add(R.id.fragment_container, fragmentProfile, Tag);
               } else {
                    fragmentProfile = (FragmentProfile) getSupportFragmentManager().findFragmentByTag(Tag);
                    ft.replace(R.id.fragment_container, fragmentProfile, Tag);
               }
               ft.commit();
          } catch (Exception e) {
               e.printStackTrace();
          }
     }

     // List pages use the primary colour for the toolbar background instead of transparency, and
     // an existing feedback history fragment reloads its data when shown again.
     private void setFeedbackHistoryFragment(Bundle bundle) {
          try {
               navigationViewRefresh(R.id.nav_employee_feedback_history);
               rlay_toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
               setToolbarTitle(getString(R.string.feedback_history_title));
               String Tag = FragmentFeedbackHistory.class.getSimpleName();
               MyBugfender.Log.d(TAG, "Fragment Tag => " + Tag);
               FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
               ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
               if (getSupportFragmentManager().findFragmentByTag(Tag) == null) {
                    if (fragmentFeedbackHistory == null)
                         fragmentFeedbackHistory = FragmentFeedbackHistory.newInstance(bundle);
                    ft.add(R.id.fragment_container, fragmentFeedbackHistory, Tag);
               } else {
                    fragmentFeedbackHistory = (FragmentFeedbackHistory) getSupportFragmentManager().findFragmentByTag(Tag);
                    ft.replace(R.id.fragment_container, fragmentFeedbackHistory, Tag);
                    if (fragmentFeedbackHistory != null)
                         fragmentFeedbackHistory.reloadData();
               }
               ft.commit();
          } catch (Exception e) {
               e.printStackTrace();
          }
     }

     // Unlike the other pages, a new prospect fragment is built on each call and added or used to
     // replace whatever is in the container, so no earlier instance is reused through the field.
     private void setNewProspectFragment(Bundle bundle) {
          try {
               navigationViewRefresh(R.id.nav_employee_new_prospect);
               rlay_toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
               setToolbarTitle(getString(R.string.new_prospect_title));
               String Tag = FragmentNewProspect.class.getSimpleName();
               MyBugfender.Log.d(TAG, "Fragment Tag => " + Tag);
               fragmentNewProspect = FragmentNewProspect.newInstance(bundle);
               FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
               ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
               if (getSupportFragmentManager().findFragmentByTag(Tag) == null) {
                    ft.add(R.id.fragment_container, fragmentNewProspect, Tag);
               } else {
                    ft.replace(R.id.fragment_container, fragmentNewProspect, Tag);
               }
               ft.commit();
          } catch (Exception e) {
               e.printStackTrace();
          }
     }

     private void setProspectHistoryFragment(Bundle bundle) {
          try {
               navigationViewRefresh(R.id.nav_employee_prospect_history);
               rlay_toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
               setToolbarTitle(getString(R.string.prospect_history_title));
               String Tag = FragmentProspectHistory.class.getSimpleName();
               MyBugfender.Log.d(TAG, "Fragment Tag => " + Tag);
               FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
               ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
               if (getSupportFragmentManager().findFragmentByTag(Tag) == null) {
                    if (fragmentProspectHistory == null)
                         fragmentProspectHistory = FragmentProspectHistory.newInstance(bundle);
                    ft.add(R.id.fragment_container, fragmentProspectHistory, Tag);
               } else {
                    fragmentProspectHistory = (FragmentProspectHistory) getSupportFragmentManager().findFragmentByTag(Tag);
                    ft.replace(R.id.fragment_container, fragmentProspectHistory, Tag);
                    if (fragmentProspectHistory != null)
                         fragmentProspectHistory.reloadData();
               }
               ft.commit();
          } catch (Exception e) {
               e.printStackTrace();
          }
     }

     // Uses the app's own transparent colour resource rather than the platform one, and reloads
     // the cooler status data when the fragment already exists.
     private void setRetailerCoolerStatusFragment(Bundle bundle) {
          try {
               navigationViewRefresh(R.id.nav_retailer_cooler_status);
               rlay_toolbar.setBackgroundColor(getResources().getColor(R.color.transparent));
               setToolbarTitle(getString(R.string.retailer_coolerstatus_title));
               String Tag = FragmentRetailerCoolerStatus.class.getSimpleName();
               MyBugfender.Log.d(TAG, "Fragment Tag => " + Tag);
               FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
               ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
               if (getSupportFragmentManager().findFragmentByTag(Tag) == null) {
                    if (fragmentRetailerCoolerStatus == null)
                         fragmentRetailerCoolerStatus = FragmentRetailerCoolerStatus.newInstance(bundle);
                    ft.add(R.id.fragment_container, fragmentRetailerCoolerStatus, Tag);
               } else {
                    fragmentRetailerCoolerStatus = (FragmentRetailerCoolerStatus) getSupportFragmentManager().findFragmentByTag(Tag);
                    ft.replace(R.id.fragment_container, fragmentRetailerCoolerStatus, Tag);
                    if (fragmentRetailerCoolerStatus != null)
                         fragmentRetailerCoolerStatus.reloadData();
               }
               ft.commit();
          } catch (Exception e) {
               e.printStackTrace();
          }
     }

     // The help item id to highlight is chosen by role in the same order as in onCreate: employee,
     // retailer, then consumer.
     private void setHelpFragment(Bundle bundle) {
          try {
               if (userLoginModel != null) {
                    if (userLoginModel.getIsEmployee())
                         navigationViewRefresh(R.id.nav_employee_help);
                    else if (userLoginModel.getIsRetailer())
                         navigationViewRefresh(R.id.nav_retailer_help);
                    else
                         navigationViewRefresh(R.id.nav_consumer_help);
               }
               rlay_toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
               setToolbarTitle(getString(R.string.help_title));
               String Tag = FragmentHelp.class.getSimpleName();
               MyBugfender.Log.d(TAG, "Fragment Tag => " + Tag);
               FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
               ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
               if (getSupportFragmentManager().findFragmentByTag(Tag) == null) {
                    if (fragmentHelp == null)
                         fragmentHelp = FragmentHelp.newInstance(bundle);
                    ft.add(R.id.fragment_container, fragmentHelp, Tag);
               } else {
                    fragmentHelp = (FragmentHelp) getSupportFragmentManager().findFragmentByTag(Tag);
                    ft.replace(R.id.fragment_container, fragmentHelp, Tag);
               }
               ft.commit();
          } catch (Exception e) {
               e.printStackTrace();
          }
     }

     @SuppressLint("InflateParams")
     @Override
     public void onClick(final View v) {
          CommonUtils.hideSoftKeyboard(v);
          if (v.getId() == R.id.img_navigation_menu) {
               toggle();
          } else if (v.getId() == R.id.txt_term_and_condition) {
               if (CommonUtils.CheckNetwork(getApplicationContext(), null)) {
                    if (userLoginModel != null) {
                         if (!TextUtils.isEmpty(userLoginModel.getTermsAndConditionsUrl())) {
                              DialogFragmentTermsAndConditions.showDialogFragmentTermsAndConditions(this);
                         }
                    }
               }
          } else if (v.getId() == R.id.txt_privacy_policy) {
               if (CommonUtils.CheckNetwork(getApplicationContext(), null)) {
                    if (userLoginModel != null) {
                         if (!TextUtils.isEmpty(userLoginModel.getPrivacyPolicyUrl())) {
                              DialogFragmentPrivacyPolicy.showDialogFragmentPrivacyPolicy(this);
                         }
                    }
               }
          }
     }

     // Closes the drawer when it is visible and not locked open; otherwise opens it unless it is
     // locked closed. For example, a visible drawer locked open fails the first test and reaches
     // openDrawer, which leaves it open.
     private void toggle() {
          int drawerLockMode = drawerLayout.getDrawerLockMode(Gravity.START);
          if (drawerLayout.isDrawerVisible(Gravity.START)
                    && (drawerLockMode != DrawerLayout.LOCK_MODE_LOCKED_OPEN)) {
               drawerLayout.closeDrawer(Gravity.START);
          } else if (drawerLockMode != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
               drawerLayout.openDrawer(Gravity.START);
          }
     }

     @Override
     public void onBackPressed() {
          // Back first closes a visible drawer that is not locked open; only otherwise does the
          // default handling run, and since page changes are not added to the back stack that
          // default finishes the activity.
          int drawerLockMode = drawerLayout.getDrawerLockMode(Gravity.START);
          if (drawerLayout.isDrawerVisible(Gravity.START)
                    && (drawerLockMode != DrawerLayout.LOCK_MODE_LOCKED_OPEN)) {
               drawerLayout.closeDrawer(Gravity.START);
          } else {
               super.onBackPressed();
          }
     }

     @SuppressWarnings("StatementWithEmptyBody")
     @Override
     public boolean onNavigationItemSelected(MenuItem item) {
          // Handle navigation view item clicks here.
          int id = item.getItemId();
          // One handler serves the three role menus because their item ids differ. Page items call
          // the matching setXFragment method, placeholder items only toast their label, the three
          // logout items share a confirmation, nav_test_vh opens the hub screen, and the retailer
          // upload items start the data or image upload.
          if (id == R.id.nav_consumer_home) {
               setHomeFragment(null);
          } else if (id == R.id.nav_consumer_profile) {
               setProfileFragment(null);
          } else if (id == R.id.nav_consumer_coca_coins) {
               Toast.makeText(getApplicationContext(), getString(R.string.menu_consumer_coca_coins), Toast.LENGTH_SHORT).show();
          } else if (id == R.id.nav_consumer_mywallet) {
               Toast.makeText(getApplicationContext(), getString(R.string.menu_consumer_my_wallet), Toast.LENGTH_SHORT).show();
          } else if (id == R.id.nav_consumer_dataupload) {
               Toast.makeText(getApplicationContext(), getString(R.string.menu_consumer_data_upload), Toast.LENGTH_SHORT).show();
          } else if (id == R.id.nav_consumer_postaselfie) {
               Toast.makeText(getApplicationContext(), getString(R.string.menu_consumer_postaselfie), Toast.LENGTH_SHORT).show();
          } else if (id == R.id.nav_consumer_bookatable) {
               Toast.makeText(getApplicationContext(), getString(R.string.menu_consumer_bookatable), Toast.LENGTH_SHORT).show();
          } else if (id == R.id.nav_consumer_placeaorder) {
               Toast.makeText(getApplicationContext(), getString(R.string.menu_consumer_placeaorder), Toast.LENGTH_SHORT).show();
          } else if (id == R.id.nav_consumer_juke_box) {
               Toast.makeText(getApplicationContext(), getString(R.string.menu_consumer_jukebox), Toast.LENGTH_SHORT).show();
          } else if (id == R.id.nav_consumer_closest_outlet) {
               Toast.makeText(getApplicationContext(), getString(R.string.menu_consumer_closest_outlet), Toast.LENGTH_SHORT).show();
          } else if (id == R.id.nav_consumer_referfriend) {
               Toast.makeText(getApplicationContext(), getString(R.string.menu_consumer_referfriend), Toast.LENGTH_SHORT).show();
          } else if (id == R.id.nav_consumer_notification) {
               Toast.makeText(getApplicationContext(), getString(R.string.menu_consumer_notification), Toast.LENGTH_SHORT).show();
          } else if (id == R.id.nav_consumer_logout) {
               wantToLogout();
          } else if (id == R.id.nav_consumer_help) {
               setHelpFragment(null);
          } else if (id == R.id.nav_employee_home) {
               setHomeFragment(null);
          } else if (id == R.id.nav_employee_profile) {
               setProfileFragment(null);
          } else if (id == R.id.nav_employee_feedback) {
               Toast.makeText(getApplicationContext(), getString(R.string.menu_employee_feedback), Toast.LENGTH_SHORT).show();
          } else if (id == R.id.nav_employee_feedback_history) {
               setFeedbackHistoryFragment(null);
          } else if (id == R.id.nav_employee_new_prospect) {
               setNewProspectFragment(null);
          } else if (id == R.id.nav_employee_prospect_history) {
               setProspectHistoryFragment(null);
          } else if (id == R.id.nav_employee_share) {
               Toast.makeText(getApplicationContext(), getString(R.string.menu_employee_share), Toast.LENGTH_SHORT).show();
          } else if (id == R.id.nav_employee_logout) {
               wantToLogout();
          } else if (id == R.id.nav_employee_help) {
               setHelpFragment(null);
          } else if (id == R.id.nav_test_vh) {
               onRunServiceClick(null);
          } else if (id == R.id.nav_retailer_home) {
               setHomeRetailerFragment(null);
          } else if (id == R.id.nav_retailer_order) {
               setOrderRetailerFragment(null);
          } else if (id == R.id.nav_retailer_upload_data) {
               uploadVHData();
          } else if (id == R.id.nav_retailer_upload_image) {
               Upload_Cooler_Image();
          } else if (id == R.id.nav_retailer_cooler_status) {
               setRetailerCoolerStatusFragment(null);
          } else if (id == R.id.nav_retailer_logout) {
               wantToLogout();
          } else if (id == R.id.nav_retailer_help) {
               setHelpFragment(null);
          }

          // The drawer is closed after any item; returning true lets the navigation view show the
          // tapped item as selected, which the action handlers undo by re-highlighting
          // previousSelectedId.
          DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
          drawer.closeDrawer(Gravity.START);
          return true;
     }

     // Re-highlights the current page, then, when the network check passes, creates a detached
     // view carrying the rlay_coolerimage id as the anchor so beginCrop treats the next picture as
     // a cooler photo, and opens the camera directly without the source dialog.
     public void Upload_Cooler_Image() {
          navigationViewRefresh(previousSelectedId);
          if (CommonUtils.CheckNetwork(this, null)) {
               @SuppressLint("ResourceType") View view = new View(this);
               view.setId(R.id.rlay_coolerimage);
               anchorview_selected = view;
               OpenCamera();
          }
     }

     // Must run before any call to checkBluetooth or SetVHConfig with Bluetooth enabled.
     private void VHInit() {
          mBluetoothUtils = new BluetoothUtils(this);
     }

     // Only acts for a logged-in user. With run-as-service on, it needs Bluetooth on with LE
     // support, then restarts the upload service and opens VirtualHubActivity; with Bluetooth off
     // only the enable prompt from checkBluetooth appears. With run-as-service off it stops any
     // running service, still opens VirtualHubActivity and toasts that the option must be enabled
     // there.
     public void onRunServiceClick(View view) {
          navigationViewRefresh(previousSelectedId);
          if (preferences.getIsLogin(getApplicationContext())) {
               if (preferences.getRunAsService(this)) {
                    if (checkBluetooth()) {
                         if (CommonUtils.isServiceRunning(getApplicationContext(), UploadDataService.class.getName())) {
                              getApplicationContext().stopService(new Intent(getApplicationContext(), UploadDataService.class));
                         }
                         getApplicationContext().startService(new Intent(getApplicationContext(), UploadDataService.class));
                         Intent fullscreen = new Intent(this, VirtualHubActivity.class);
                         startActivity(fullscreen);
                    }
               } else {
                    if (CommonUtils.isServiceRunning(getApplicationContext(), UploadDataService.class.getName())) {
                         getApplicationContext().stopService(new Intent(getApplicationContext(), UploadDataService.class));
                    }
                    Intent fullscreen = new Intent(this, VirtualHubActivity.class);
                    startActivity(fullscreen);
                    Toast.makeText(this, "Please check Run as service option from VirtualHub setting screen.", Toast.LENGTH_LONG).show();
               }
          }
     }

     // Both states are read before the user is prompted, so the result reflects the moment of the
     // call; turning Bluetooth on from the prompt does not change this return value. True only
     // when Bluetooth is on and LE is supported.
     private boolean checkBluetooth() {
          final boolean mIsBluetoothOn = mBluetoothUtils.isBluetoothOn();
          final boolean mIsBluetoothLePresent = mBluetoothUtils.isBluetoothLeSupported();
          mBluetoothUtils.askUserToEnableBluetoothIfNeeded(this);
          return mIsBluetoothOn && mIsBluetoothLePresent;
     }

     // Re-highlights the current page, then shows a confirmation; only the positive button starts
     // the logout request, while the negative button and back leave the user signed in.
     private void wantToLogout() {
          navigationViewRefresh(previousSelectedId);
          MyAlertDialog myAlertDialog = new MyAlertDialog(this);
          myAlertDialog.setMyAlertDialog(0, null, getString(R.string.are_you_sure_logout), true, getString(R.string.alert_LOGOUT), true, getString(R.string.alert_NO), false, null, new MyAlertDialog.OnAlertActivityListener() {
               @Override
               public void onPositiveClick(boolean isfinish, Object tag) {
                    StartUserLogout();
               }

               @Override
               public void onNegativeClick(Object tag) {
               }

               @Override
               public void onBackPressedAlert(boolean isfinish, Object tag) {
               }
          });
          myAlertDialog.show();
     }

     // At most one logout runs at a time, and only when the network check passes. From Honeycomb
     // on the task goes to the thread pool executor so it does not queue behind other AsyncTasks
     // on the default serial executor.
     private synchronized void StartUserLogout() {
          if ((asyncTask_UserLogout == null) && CommonUtils.CheckNetwork(this, null)) {
               asyncTask_UserLogout = new AsyncTask_UserLogout();
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    asyncTask_UserLogout.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "UserLogout");
               else
                    asyncTask_UserLogout.execute("UserLogout");
          } else if ((asyncTask_UserLogout == null) && (!CommonUtils.CheckNetworkNoMessage(this))) {
          }
     }

     // Cancels before dismissing the dialog: the dismiss listener calls back into this method, and
     // by then the task is cancelled or the field is null, so nothing runs twice. The field must
     // be cleared here because a cancelled task gets onCancelled rather than onPostExecute, which
     // is where it would otherwise clear itself.
     private synchronized void StopUserLogout() {
          if ((asyncTask_UserLogout != null) && (!asyncTask_UserLogout.isCancelled())) {
               asyncTask_UserLogout.cancel(true);
               if (asyncTask_UserLogout.progressDialog != null)
                    asyncTask_UserLogout.progressDialog.dismiss();
               asyncTask_UserLogout = null;
          }
     }

     @TargetApi(Build.VERSION_CODES.M)
     @Override
     protected void onResume() {
          // Runs the battery optimisation (Doze) check each time the activity comes back to the
          // foreground.
          super.onResume();
          CommonUtils.isDozeWhiteListing(this);
     }

     @SuppressLint("InflateParams")
     private ProgressDialog getProgressDialog() {
          ProgressDialog mProgressDialog = new ProgressDialog(this);
          mProgressDialog.setMessage(FontUtils.getSpannableFont(this, getString(R.string.webservice_loading), "Roboto_Regular.ttf"));
          mProgressDialog.setIndeterminate(true);
          mProgressDialog.setCancelable(true);
          mProgressDialog.setCanceledOnTouchOutside(false);
          mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
          mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
               @Override
               public void onDismiss(DialogInterface dialog) {
                    if (!SystemDismiss) {
                         MyBugfender.Log.d(TAG, "onDismiss StopUserLogout");
                         StopUserLogout();
                         StopUserBadgeList();
                         StopCoolerImageSave();
                    }
               }
          });
          mProgressDialog.show();
          return mProgressDialog;
     }

     // Same one-at-a-time guard as the logout start: nothing happens while a badge list request is
     // running or when the network check fails.
     public synchronized void StartUserBadgeList() {
          if ((asyncTask_UserBadgeList == null) && CommonUtils.CheckNetwork(this, null)) {
               asyncTask_UserBadgeList = new AsyncTask_UserBadgeList();
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    asyncTask_UserBadgeList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "UserBadgeList");
               else
                    asyncTask_UserBadgeList.execute("UserBadgeList");
          } else if ((asyncTask_UserBadgeList == null) && (!CommonUtils.CheckNetworkNoMessage(this))) {
          }
     }

     // Cancel, dismiss, then clear the field, in the same order and for the same reasons as
     // StopUserLogout.
     private synchronized void StopUserBadgeList() {
          if ((asyncTask_UserBadgeList != null) && (!asyncTask_UserBadgeList.isCancelled())) {
               asyncTask_UserBadgeList.cancel(true);
               if (asyncTask_UserBadgeList.progressDialog != null)
                    asyncTask_UserBadgeList.progressDialog.dismiss();
               asyncTask_UserBadgeList = null;
          }
     }

     // Posts the auth token with isRemaining set to false to the badge list address. A successful
     // reply opens the badge list screen; an unsuccessful one shows its message unless LogoutUtils
     // treats it as an invalid token; a null result, from an empty reply or a parse failure, shows
     // the server-down dialog.
     private class AsyncTask_UserBadgeList extends AsyncTask<String, String, Object> {

          private ProgressDialog progressDialog = null;
          private RequestBody formBody = null;
          private String jsonResponse = null;

          @Override
          protected void onPreExecute() {
               super.onPreExecute();
               // Reset before the dialog appears so a back press from the user during this request
               // counts as a cancellation.
               SystemDismiss = false;
               progressDialog = getProgressDialog();
               // The form body is built on the main thread before doInBackground, from the token
               // stored in preferences.
               formBody = new FormBody.Builder()
                         .add("authToken", mSharedPreferences_Private.getString("sp_authtoken", ""))
                         .add("isRemaining", "false")
                         .build();
          }

          @Override
          protected Object doInBackground(String... params) {
               String URL = null;
               if(userLoginModel != null) {
                    // The retailer flag is a boxed Boolean; a null value is treated as not a
                    // retailer and selects the V1 address.
                    if(userLoginModel.getIsRetailer() != null && userLoginModel.getIsRetailer()) {
                         URL = UserBadgeList.getURIV2(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "user/badgeList");
                    } else {
                         URL = UserBadgeList.getURIV1(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "user/badgeList");
                    }
               }

               // Runs on the background thread; an empty reply falls through to return null, which
               // onPostExecute reports as the server being down.
               String response = new CommonUtils().OKHTTP_PostConnection(URL, formBody);
               if (!TextUtils.isEmpty(response)) {
                    // Skips parsing when the activity is already finishing, returning null.
                    if (isFinishing())
                         return null;
                    try {
                         // A no-permission reply is turned into an unsuccessful model carrying the
                         // message that LogoutUtils.isTokenInvaild is given later, so an expired
                         // token takes the logout path rather than a generic error.
                         if (WebConfig.NoPermission(response)) {
                              UserBadgeListModel model = new UserBadgeListModel();
                              model.setSuccess(false);
                              model.setMessage("Token not valid");
                              return model;
                         }

                         // Parsing through JSONObject first makes a reply that is not a JSON
                         // object throw, which the catch turns into a null result; Gson then reads
                         // the re-serialised text into the model.
                         JSONObject jsonObject = new JSONObject(response);
                         if (jsonObject != null) {
                              jsonResponse = jsonObject.toString();
                              Gson gson = new Gson();
                              return gson.fromJson(jsonResponse, UserBadgeListModel.class);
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
                         // Set before dismissing so the dismiss listener does not cancel the tasks
                         // this request just finished.
                         SystemDismiss = true;
                         progressDialog.dismiss();
                    }

                    // No dialog or activity is started once the activity is finishing.
                    if (!isFinishing()) {
                         if (result != null) {

                              if (result instanceof UserBadgeListModel) {
                                   UserBadgeListModel userBadgeListModel = (UserBadgeListModel) result;
                                   if (userBadgeListModel.getSuccess()) {
                                        showBadgeListDialog(userBadgeListModel);
                                        MyBugfender.Log.d(TAG, "UserBadgeList Parsing Successfully.");
                                   } else {
                                        if (!LogoutUtils.isTokenInvaild(HomeActivity.this, userBadgeListModel.getMessage())) {
                                             MyAlertDialog myAlertDialog = new MyAlertDialog(HomeActivity.this);
                                             myAlertDialog.setMyAlertDialog(0, null, "" + userBadgeListModel.getMessage(), true, getString(R.string.alert_OK), false, null, false, null, null);
                                             myAlertDialog.show();
                                        }
                                   }
                              }

                         } else {
                              MyBugfender.Log.d(TAG, getString(R.string.server_down_message));

                              MyAlertDialog myAlertDialog = new MyAlertDialog(HomeActivity.this);
                              myAlertDialog.setMyAlertDialog(R.drawable.ic_network, getString(R.string.server_down_title), getString(R.string.server_down_message), true, getString(R.string.alert_OK), false, null, false, null, null);
                              myAlertDialog.show();
                         }
                    }
               } catch (Exception e) {
                    e.printStackTrace();
               }
               // Cleared after the try block, so it is reset even when handling the result throws,
               // allowing the next StartUserBadgeList call.
               asyncTask_UserBadgeList = null;
          }
     }

     // Starts BadgeListActivity with the model as the key_badgelist extra and a slide-up
     // transition, but only when the model reports success.
     private void showBadgeListDialog(UserBadgeListModel userBadgeListModel) {
          if (userBadgeListModel.getSuccess()) {
               Intent intent = new Intent(this, BadgeListActivity.class);
               intent.putExtra("key_badgelist", userBadgeListModel);
               startActivity(intent);
               HomeActivity.this.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
          }
     }

     // Same one-at-a-time guard as the other Start methods.
     private synchronized void StartInfoApp() {
          if ((asyncTask_InfoApp == null) && CommonUtils.CheckNetwork(this, null)) {
               asyncTask_InfoApp = new AsyncTask_InfoApp();
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    asyncTask_InfoApp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "InfoApp");
               else
                    asyncTask_InfoApp.execute("InfoApp");
          } else if ((asyncTask_InfoApp == null) && (!CommonUtils.CheckNetworkNoMessage(this))) {
          }
     }

     // Only cancels and clears the field, since this task shows no progress dialog.
     private synchronized void StopInfoApp() {
          if ((asyncTask_InfoApp != null) && (!asyncTask_InfoApp.isCancelled())) {
               asyncTask_InfoApp.cancel(true);
               asyncTask_InfoApp = null;
          }
     }

     // Posts os=android to the app info address without a progress dialog. On success it compares
     // the server's developer app version with the fixed literal, and any difference, whether
     // newer or older, offers to open the store link. Failures are only logged and never shown to
     // the user.
     private class AsyncTask_InfoApp extends AsyncTask<String, Integer, Object> {

          private RequestBody formBody = null;
          private String jsonResponse = null;

          @Override
          protected void onPreExecute() {
               super.onPreExecute();
               formBody = new FormBody.Builder()
                         .add("os", "android")
                         .build();
          }

          @Override
          protected Object doInBackground(String... params) {
               String response = new CommonUtils().OKHTTP_PostConnection(InfoApp.getURIV1(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "info/app"), formBody);
               if (!TextUtils.isEmpty(response)) {
                    if (isFinishing())
                         return null;
                    try {
                         if (WebConfig.NoPermission(response)) {
                              InfoAppModel model = new InfoAppModel();
                              model.setSuccess(false);
                              model.setMessage("Token not valid");
                              return model;
                         }

                         JSONObject jsonObject = new JSONObject(response);
                         if (jsonObject != null) {
                              jsonResponse = jsonObject.toString();
                              Gson gson = new Gson();
                              return gson.fromJson(jsonResponse, InfoAppModel.class);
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
                    if (!isFinishing()) {
                         if (result != null) {

                              if (result instanceof InfoAppModel) {
                                   InfoAppModel infoAppModel = (InfoAppModel) result;
                                   if (infoAppModel.getSuccess()) {

                                        // A null version makes equals throw; the outer catch
                                        // prints it and no prompt appears.
                                        if (!infoAppModel.getDeveloperAppVersion().equals("1.4.7")) {
                                             MyAlertDialog myAlertDialog = new MyAlertDialog(HomeActivity.this);
                                             myAlertDialog.setMyAlertDialog(0, null, getString(R.string.new_version_available_message), true, getString(R.string.alert_YES), true, getString(R.string.alert_NO), false, null, new MyAlertDialog.OnAlertActivityListener() {
                                                  @Override
                                                  public void onPositiveClick(boolean isfinish, Object tag) {
                                                       // Opening the store link is guarded because
                                                       // startActivity throws when no installed app can
                                                       // handle the link.
                                                       try {
                                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                                            intent.setData(Uri.parse(CommonUtils.getGooglePlayLink(getApplicationContext())));
                                                            startActivity(intent);
                                                       } catch (Exception e) {
                                                            e.printStackTrace();
                                                       }
                                                  }

                                                  @Override
                                                  public void onNegativeClick(Object tag) {
                                                  }

                                                  @Override
                                                  public void onBackPressedAlert(boolean isfinish, Object tag) {
                                                  }
                                             });
                                             myAlertDialog.show();
                                        }
                                        MyBugfender.Log.d(TAG, "InfoApp Parsing Successfully.");
                                   }
                              }

                         } else {
                              MyBugfender.Log.d(TAG, getString(R.string.server_down_message));
                         }
                    }
               } catch (Exception e) {
                    e.printStackTrace();
               }
               asyncTask_InfoApp = null;
          }
     }

     // Posts the auth token under the AuthToken key to the logout address, chosen V2 for retailers
     // and V1 otherwise; a successful reply hands over to LogoutUtils.doLogout, and failures are
     // reported the same way as for the badge list.
     private class AsyncTask_UserLogout extends AsyncTask<String, Integer, Object> {

          private ProgressDialog progressDialog = null;
          private RequestBody formBody = null;
          private String jsonResponse = null;

          @Override
          protected void onPreExecute() {
               super.onPreExecute();
               // Reset before the dialog appears so the user can cancel the logout with back.
               SystemDismiss = false;
               progressDialog = getProgressDialog();
               formBody = new FormBody.Builder()
                         .add("AuthToken", "" + mSharedPreferences_Private.getString("sp_authtoken", ""))
                         .build();
          }

          @Override
          protected Object doInBackground(String... params) {
               String URL = null;
               if(userLoginModel != null) {
                    // A null retailer flag counts as not a retailer and selects the V1 logout
                    // address.
                    if(userLoginModel.getIsRetailer() != null && userLoginModel.getIsRetailer()) {
                         URL = UserLogout.getURIV2(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "user/logout");
                    } else {
                         URL = UserLogout.getURIV1(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "user/logout");
                    }
               }

               String response = new CommonUtils().OKHTTP_PostConnection(URL, formBody);
               if (!TextUtils.isEmpty(response)) {
                    if (isFinishing())
                         return null;
                    try {
                         // A no-permission reply becomes an unsuccessful model whose message
                         // LogoutUtils.isTokenInvaild later checks.
                         if (WebConfig.NoPermission(response)) {
                              UserLogoutModel model = new UserLogoutModel();
                              model.setSuccess(false);
                              model.setMessage("Token not valid");
                              return model;
                         }

                         // A reply that is not a JSON object throws here and ends as a null
                         // result, shown as the server-down dialog.
                         JSONObject jsonObject = new JSONObject(response);
                         if (jsonObject != null) {
                              jsonResponse = jsonObject.toString();
                              Gson gson = new Gson();
                              return gson.fromJson(jsonResponse, UserLogoutModel.class);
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
                         // Marks the dismissal as coming from the task so the listener leaves
                         // other running tasks alone.
                         SystemDismiss = true;
                         progressDialog.dismiss();
                    }

                    if (!isFinishing()) {
                         if (result != null) {

                              if (result instanceof UserLogoutModel) {
                                   UserLogoutModel userLogoutModel = (UserLogoutModel) result;
                                   if (userLogoutModel.getSuccess()) {
                                        // Successful logout hands over to LogoutUtils.doLogout
                                        // with this activity.
                                        LogoutUtils.doLogout(HomeActivity.this);
                                        MyBugfender.Log.d(TAG, "UserLogout Parsing Successfully.");
                                   } else {
                                        if (!LogoutUtils.isTokenInvaild(HomeActivity.this, userLogoutModel.getMessage())) {
                                             MyAlertDialog myAlertDialog = new MyAlertDialog(HomeActivity.this);
                                             myAlertDialog.setMyAlertDialog(0, null, "" + userLogoutModel.getMessage(), true, getString(R.string.alert_OK), false, null, false, null, null);
                                             myAlertDialog.show();
                                        }
                                   }
                              }

                         } else {
                              MyBugfender.Log.d(TAG, getString(R.string.server_down_message));

                              MyAlertDialog myAlertDialog = new MyAlertDialog(HomeActivity.this);
                              myAlertDialog.setMyAlertDialog(R.drawable.ic_network, getString(R.string.server_down_title), getString(R.string.server_down_message), true, getString(R.string.alert_OK), false, null, false, null, null);
                              myAlertDialog.show();
                         }
                    }
               } catch (Exception e) {
                    e.printStackTrace();
               }
               // Cleared after the try block so a later logout can start even if result handling
               // threw.
               asyncTask_UserLogout = null;
          }
     }

     @Override
     protected void onDestroy() {
          // Cancels the four tasks so none delivers results to a destroyed activity; each Stop
          // method clears its own field because cancelled tasks never reach onPostExecute.
          super.onDestroy();
          StopUserLogout();
          StopInfoApp();
          StopUserBadgeList();
          StopCoolerImageSave();
     }

     // Read by beginCrop and the picker dialog's remove handler to learn what the current image is
     // for.
     public View getAnchorview_Selected() {
          return anchorview_selected;
     }

     @SuppressLint("InflateParams")
     private void Image_Picker_Dialog(View anchorview, boolean isRemove_Image) {
          anchorview_selected = anchorview;
          AlertDialog.Builder builder = new AlertDialog.Builder(this);
          View view = LayoutInflater.from(this).inflate(R.layout.dialog_gallery_camera_layout, null);

          TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
          txt_title.setTypeface(medium);

          TextView txt_gallery = (TextView) view.findViewById(R.id.txt_gallery);
          txt_gallery.setTypeface(regular);
          txt_gallery.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    if (alertDialog != null) {
                         alertDialog.dismiss();
                         OpenGallery();
                    }
               }
          });

          TextView txt_camera = (TextView) view.findViewById(R.id.txt_camera);
          txt_camera.setTypeface(regular);
          txt_camera.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    if (alertDialog != null) {
                         alertDialog.dismiss();
                         OpenCamera();
                    }
               }
          });

          TextView txt_remove_image = (TextView) view.findViewById(R.id.txt_remove_image);
          // The remove row is shown only when asked for; otherwise it is hidden and gets no
          // handler.
          if (isRemove_Image) {
               txt_remove_image.setVisibility(View.VISIBLE);
               txt_remove_image.setTypeface(regular);
               txt_remove_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                         if (alertDialog != null) {
                              alertDialog.dismiss();
                              if (getAnchorview_Selected().getId() == R.id.img_add_your_photo) {

                              }
                         }
                    }
               });
          } else {
               txt_remove_image.setVisibility(View.GONE);
          }

          TextView txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
          txt_cancel.setTypeface(regular);
          txt_cancel.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                    if (alertDialog != null) {
                         alertDialog.dismiss();
                    }
               }
          });

          builder.setView(view);
          alertDialog = builder.create();
          // Window features must be requested before the dialog is shown, so this comes before
          // show().
          alertDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
          alertDialog.setCanceledOnTouchOutside(false);
          alertDialog.show();
     }

     // Opens an image picker for external images with request code 9163, which onActivityResult
     // matches; if no activity can handle the intent, the exception is caught and a toast says the
     // gallery is unavailable.
     private void OpenGallery() {
          try {
               Intent Gallery_Intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
               Gallery_Intent.setType("image/*");
               startActivityForResult(Gallery_Intent, 9163);
               MyBugfender.Log.d(TAG, "Gallery_Intent");
          } catch (Exception e) {
               e.printStackTrace();
               CommonUtils.ShowToast(this, getString(R.string.gallery_not_available_message), Toast.LENGTH_LONG, Gravity.TOP, getResources().getDimension(R.dimen.yOffset));
          }
     }

     // Creates a fresh timestamped file URI in the external cache directory, stores it in fileUri,
     // and asks the camera to write there with request code 9164. If starting the camera throws, a
     // toast says it is unavailable and fileUri keeps the new URI.
     private void OpenCamera() {
          try {
               fileUri = getCropedFileDestination(this, IMAGE_PREFIX, IMAGE_EXTENSION);
               Intent Camera_Intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
               Camera_Intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
               startActivityForResult(Camera_Intent, 9164);
               MyBugfender.Log.d(TAG, "Camera_Intent");
          } catch (Exception e) {
               e.printStackTrace();
               CommonUtils.ShowToast(this, getString(R.string.camera_not_available_message), Toast.LENGTH_LONG, Gravity.TOP, getResources().getDimension(R.dimen.yOffset));
          }
     }

     @Override
     public void onActivityResult(int requestCode, int resultCode, Intent result) {
          // Gallery results use the URI returned in the result intent, camera results use the
          // stored fileUri; cancelled results and other request codes are ignored.
          super.onActivityResult(requestCode, resultCode, result);
          MyBugfender.Log.d(TAG, getClass().getSimpleName() + " onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
          MyBugfender.Log.d(TAG, "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
          if ((requestCode == 9163) && (resultCode == RESULT_OK)) {
               if (result != null) {
                    beginCrop(result.getData());
               }
          } else if ((requestCode == 9164) && (resultCode == RESULT_OK)) {
               beginCrop(fileUri);
          }
     }

     // Builds prefix plus a yyyyMMdd_HHmmss timestamp plus extension and also stores it in the
     // filename field for the upload. Two calls within the same second yield the same name;
     // Locale.ENGLISH keeps the digits ASCII whatever the device language.
     private String getUniqueImageName(String prefix, String extension) {
          String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
          filename = prefix + timeStamp + extension;
          return filename;
     }

     // Combines the external cache directory with a new unique name and wraps the file in a file
     // URI.
     private Uri getCropedFileDestination(Context context, String prefix, String extension) {
          return Uri.fromFile(new File(context.getExternalCacheDir(), getUniqueImageName(prefix, extension)));
     }

     // Routes a picked or captured image: only when its URI is non-null, an anchor exists with the
     // cooler image id, and a login model is present does it start the upload, using the model's
     // outlet code. No cropping step happens here.
     private void beginCrop(Uri sourceUri) {
          if (sourceUri != null) {
               if (getAnchorview_Selected() != null) {
                    if (getAnchorview_Selected().getId() == R.id.rlay_coolerimage) {
                         if (userLoginModel != null) {
                              StartCoolerImageSave(sourceUri, userLoginModel.getOutletCode());
                         }
                    }
               }
          }
     }

     // One cooler upload at a time: a photo taken while another upload is still running is
     // ignored, as is one taken when the network check fails.
     private synchronized void StartCoolerImageSave(Uri sourceUri, String outletCode) {
          if ((asyncTask_CoolerImageSave == null) && CommonUtils.CheckNetwork(this, null)) {
               asyncTask_CoolerImageSave = new AsyncTask_CoolerImageSave(sourceUri, outletCode);
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    asyncTask_CoolerImageSave.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "CoolerImageSave");
               else
                    asyncTask_CoolerImageSave.execute("CoolerImageSave");
          } else if ((asyncTask_CoolerImageSave == null) && (!CommonUtils.CheckNetworkNoMessage(this))) {
          }
     }

     // Cancel, dismiss, then clear, in the same order and for the same reasons as StopUserLogout.
     private synchronized void StopCoolerImageSave() {
          if ((asyncTask_CoolerImageSave != null) && (!asyncTask_CoolerImageSave.isCancelled())) {
               asyncTask_CoolerImageSave.cancel(true);
               if (asyncTask_CoolerImageSave.progressDialog != null)
                    asyncTask_CoolerImageSave.progressDialog.dismiss();
               asyncTask_CoolerImageSave = null;
          }
     }

     // Runs the whole image pipeline off the main thread: rotate by EXIF data, fit within the size
     // limits, stamp text on it, re-encode it as JPEG back into the source URI, then upload that
     // file with the outlet code and token. A null result with imageNotSavedMessage set means the
     // image could not be prepared; a null result without it means the server reply was empty or
     // unreadable.
     private class AsyncTask_CoolerImageSave extends AsyncTask<String, Integer, Object> {

          private ProgressDialog progressDialog = null;
          private MultipartBody.Builder multipartBodyBuilder = null;
          private String jsonResponse = null;
          private String outletCode = null;
          private Uri sourceUri = null;
          private String imageNotSavedMessage = null;

          public AsyncTask_CoolerImageSave(Uri sourceUri, String outletCode) {
               this.sourceUri = sourceUri;
               this.outletCode = outletCode;
          }

          @Override
          protected void onPreExecute() {
               super.onPreExecute();
               // Reset before the dialog appears so the user can cancel the upload with back.
               SystemDismiss = false;
               progressDialog = getProgressDialog();
               // The multipart form is begun on the main thread with the outlet code and token;
               // the file part is added in doInBackground only after the image has been rewritten.
               // The empty-string concatenation turns a null outlet code into the text null rather
               // than failing.
               multipartBodyBuilder = new MultipartBody.Builder();
               multipartBodyBuilder.setType(MultipartBody.FORM);
               multipartBodyBuilder.addFormDataPart("outletCode", "" + outletCode);
               multipartBodyBuilder.addFormDataPart("authToken", mSharedPreferences_Private.getString("sp_authtoken", ""));
          }

          @Override
          protected Object doInBackground(String... params) {
               OutputStream outputStream = null;
               if (sourceUri != null) {
                    try {
                         int quality = CROP_DETAIL.QUALITY;
                         // The stamp reads Coolers Image, then the current date and time in MMM dd
                         // yyyy hh:mm a form on the next line, then the outlet code on a third
                         // line when it is not empty.
                         String OverlayText = String.format("Coolers Image \n%s", DateUtils.getSimpleDateFormat("MMM dd yyyy hh:mm a", new Date()));
                         if (!TextUtils.isEmpty(outletCode)) {
                              OverlayText = OverlayText + " \n" + outletCode;
                         }

                         // The rotation is read from the source image's EXIF data before decoding,
                         // because the decoded bitmap itself carries no orientation.
                         int exifRotation = CropUtil.getExifRotation(CropUtil.getFromMediaUri(HomeActivity.this, getContentResolver(), sourceUri));
                         Bitmap CompressedImage = CropUtil.getBitmapFromUri(HomeActivity.this, sourceUri);
                         if (CompressedImage != null) {
                              Matrix matrix = new Matrix();
                              // Rotates about the centre; createBitmap with a matrix returns a
                              // bitmap sized to the rotated bounds, so a 4000 by 3000 image with a
                              // 90 degree rotation becomes 3000 by 4000.
                              matrix.setRotate(exifRotation, CompressedImage.getWidth() / 2.0f, CompressedImage.getHeight() / 2.0f);
                              CompressedImage = Bitmap.createBitmap(CompressedImage, 0, 0, CompressedImage.getWidth(), CompressedImage.getHeight(), matrix, true);
                              if (CompressedImage != null) {
                                   if (exifRotation == 90 || exifRotation == 270) {
                                        CompressedImage = Bitmap.createScaledBitmap(CompressedImage, CompressedImage.getWidth(), CompressedImage.getHeight(), true);
                                   }
                                   if (CompressedImage != null) {

                                        // The target width and height come from the current size
                                        // together with the 720 by 1280 limits in CROP_DETAIL, and
                                        // the bitmap is rescaled to that pair.
                                        int[] width_height = CropUtil.calculateAspectRatioFit(CompressedImage.getWidth(), CompressedImage.getHeight(), CROP_DETAIL.MAX_WIDTH, CROP_DETAIL.MAX_HEIGHT);
                                        CompressedImage = Bitmap.createScaledBitmap(CompressedImage, width_height[0], width_height[1], true);
                                        if (CompressedImage != null) {
                                             CompressedImage = CropUtil.drawTextOnBitmap(HomeActivity.this, CompressedImage, OverlayText);

                                             if (CompressedImage != null && sourceUri != null) {
                                                  // The processed image is written back over the image
                                                  // at sourceUri itself, so the file uploaded below is
                                                  // the stamped, resized version rather than the
                                                  // original.
                                                  outputStream = getContentResolver().openOutputStream(sourceUri);
                                                  if (outputStream != null) {

                                                       // Bitmap.compress takes a quality from 0 to 100; a
                                                       // value outside 1 to 100 falls back to
                                                       // CROP_DETAIL.QUALITY.
                                                       if ((quality > 0) && (quality <= 100)) {
                                                            CompressedImage.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                                                       } else {
                                                            CompressedImage.compress(Bitmap.CompressFormat.JPEG, CROP_DETAIL.QUALITY, outputStream);
                                                       }

                                                       // The bitmap is recycled right after encoding so its
                                                       // pixel memory is freed before the network request
                                                       // starts.
                                                       if (CompressedImage != null && (!CompressedImage.isRecycled())) {
                                                            CompressedImage.recycle();
                                                       }

                                                       // The URI is resolved to a file path; an empty path,
                                                       // or a file that is missing or has zero length,
                                                       // stops the upload with the not-saved message.
                                                       String newfilePath = new UriFileUtils(HomeActivity.this, sourceUri).getFilePath();
                                                       if (TextUtils.isEmpty(newfilePath)) {
                                                            imageNotSavedMessage = getString(R.string.retailer_image_not_saved);
                                                            return null;
                                                       } else {
                                                            if (new File(newfilePath).exists() && new File(newfilePath).length() > 0) {
                                                                 // The file part is sent under the field name file,
                                                                 // named by the filename field from the last
                                                                 // getUniqueImageName call, with the JPEG media type.
                                                                 multipartBodyBuilder.addFormDataPart("file", filename, RequestBody.create(MEDIA_TYPE_JPG, new File(newfilePath)));
                                                            } else {
                                                                 imageNotSavedMessage = getString(R.string.retailer_image_not_saved);
                                                                 return null;
                                                            }
                                                       }

                                                       //Request For Cooler Image Upload
                                                       String response = new CommonUtils().OKHTTP_PostConnection(CoolerImageSave.getURIV2(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "coolerImage/save"), multipartBodyBuilder.build());
                                                       if (!TextUtils.isEmpty(response)) {
                                                            // Skips parsing when the activity is already
                                                            // finishing.
                                                            if (isFinishing())
                                                                 return null;
                                                            // A no-permission reply becomes an unsuccessful
                                                            // model so onPostExecute can pass its message to
                                                            // LogoutUtils.isTokenInvaild.
                                                            if (WebConfig.NoPermission(response)) {
                                                                 CoolerImageSaveModel model = new CoolerImageSaveModel();
                                                                 model.setSuccess(false);
                                                                 model.setMessage("Token not valid");
                                                                 return model;
                                                            }

                                                            JSONObject jsonObject = new JSONObject(response);
                                                            if (jsonObject != null) {
                                                                 jsonResponse = jsonObject.toString();
                                                                 Gson gson = new Gson();
                                                                 return gson.fromJson(jsonResponse, CoolerImageSaveModel.class);
                                                            }
                                                       }
                                                  }
                                             }
                                        }
                                   }
                              }
                         }
                    } catch (Exception e) {
                         // Any failure while decoding, writing, uploading or parsing is printed
                         // and reported as the image not being saved; the finally block closes the
                         // output stream on every path, including the early returns above.
                         e.printStackTrace();
                         imageNotSavedMessage = getString(R.string.retailer_image_not_saved);
                    } finally {
                         CropUtil.closeSilently(outputStream);
                    }
               }

               return null;
          }

          @Override
          protected void onPostExecute(Object result) {
               super.onPostExecute(result);
               try {
                    if (progressDialog != null) {
                         // Marks the dismissal as coming from the task so the listener does not
                         // cancel other running work.
                         SystemDismiss = true;
                         progressDialog.dismiss();
                    }

                    if (!isFinishing()) {
                         if (result != null) {

                              if (result instanceof CoolerImageSaveModel) {
                                   CoolerImageSaveModel coolerImageSaveModel = (CoolerImageSaveModel) result;
                                   if (coolerImageSaveModel.getSuccess()) {
                                        // On success the current time in milliseconds is saved
                                        // under sp_imageuploadedtimestamp; commit writes it
                                        // synchronously before the confirmation dialog appears.
                                        SharedPreferences.Editor editor = mSharedPreferences_Private.edit();
                                        editor.putLong("sp_imageuploadedtimestamp", System.currentTimeMillis());//Current Timestamp Store.
                                        editor.commit();

                                        MyAlertDialog myAlertDialog = new MyAlertDialog(HomeActivity.this);
                                        myAlertDialog.setMyAlertDialog(0, null, "" + coolerImageSaveModel.getMessage(), true, getString(R.string.alert_OK), false, null, false, null, null);
                                        myAlertDialog.show();
                                   } else {
                                        // Unsuccessful replies show the server's message unless
                                        // LogoutUtils handles it as an invalid token.
                                        if (!LogoutUtils.isTokenInvaild(HomeActivity.this, coolerImageSaveModel.getMessage())) {
                                             MyAlertDialog myAlertDialog = new MyAlertDialog(HomeActivity.this);
                                             myAlertDialog.setMyAlertDialog(0, null, "" + coolerImageSaveModel.getMessage(), true, getString(R.string.alert_OK), false, null, false, null, null);
                                             myAlertDialog.show();
                                        }
                                   }
                              }

                         } else {
                              MyBugfender.Log.d(TAG, getString(R.string.server_down_message));

                              // With no image-specific message, the dialog shows the server-down
                              // title and message; when the image could not be prepared, it shows
                              // that message under no title.
                              String Title = null;
                              if (TextUtils.isEmpty(imageNotSavedMessage)) {
                                   Title = getString(R.string.server_down_title);
                                   imageNotSavedMessage = getString(R.string.server_down_message);
                              }

                              MyAlertDialog myAlertDialog = new MyAlertDialog(HomeActivity.this);
                              myAlertDialog.setMyAlertDialog(R.drawable.ic_network, Title, imageNotSavedMessage, true, getString(R.string.alert_OK), false, null, false, null, null);
                              myAlertDialog.show();
                         }
                    }
               } catch (Exception e) {
                    e.printStackTrace();
               }
               // Cleared after the try block so the next photo can start an upload even if result
               // handling threw.
               asyncTask_CoolerImageSave = null;
          }
     }

     // Size and quality limits for the cooler image pipeline: MAX_WIDTH and MAX_HEIGHT bound the
     // resize step, and QUALITY is the JPEG quality used for the re-encode and as its fallback.
     private static final class CROP_DETAIL {
          public static final int ASPECT_X = 9;
          public static final int ASPECT_Y = 16;
          public static final int MAX_WIDTH = 720;
          public static final int MAX_HEIGHT = 1280;
          public static final int QUALITY = 90;
     }
}
