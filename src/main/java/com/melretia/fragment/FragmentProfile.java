/*
 * Shows a user's profile header above two tabbed child pages, and lets the user replace or remove
 * the profile photo. The header shows a background, a round profile photo, the name, a point total
 * and an achievement badge. Its values come from the cached home model when one exists, otherwise
 * from the login model; both are read once in onCreate. A photo change goes from a gallery or
 * camera pick, to a square crop, to an AsyncTask that posts a multipart form; on success the
 * active model is updated, saved back to shared preferences and redrawn. The fields fileUri,
 * filePath, filename and anchorview_selected carry state between these asynchronous steps, and
 * asyncTask_UserUpdate lets only one update run at a time.
 */
package com.melretia.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.bugfender.MyBugfender;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.melretia.activity.HomeActivity;
import com.melretia.activity.R;
import com.melretia.model.UserHomeModel;
import com.melretia.model.UserLoginModel;
import com.melretia.model.UserUpdateModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.GsonParserUtils;
import com.melretia.utility.LogoutUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.utility.TextViewUtils;
import com.melretia.utility.UriFileUtils;
import com.melretia.webservice.UserUpdate;
import com.melretia.webservice.WebConfig;
import com.prinerex.FontUtils;
import com.google.gson.Gson;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * The fragment is its own click listener for the header views and its own dismiss listener for the
 * upload progress dialog, so onClick and onDismiss are shared entry points for those views.
 */
public class FragmentProfile extends Fragment implements OnClickListener, DialogInterface.OnDismissListener {
    private static final String TAG = FragmentProfile.class.getName();
    /**
     * Private preferences file read for the auth token and server prefix index, and written with
     * the updated model JSON after a successful photo change.
     */
    private SharedPreferences mSharedPreferences_Private = null;

    public static final String IMAGE_PREFIX = "IMG_";
    public static final String IMAGE_EXTENSION = ".jpg";

    private RelativeLayout rlay_header_bg_container = null;
    private LinearLayout llay_header_container = null;
    private ImageView img_add_your_photo = null;
    private TextView txt_user_name = null;
    private TextView txt_coin_count = null;
    private ImageView img_bronz_level = null;
    private TextView txt_bronz_level = null;
    private ImageView img_background = null;

    private UserLoginModel userLoginModel = null;
    private UserHomeModel userHomeModel = null;

    private Typeface medium = null;
    private Typeface regular = null;

    private TabLayout tabLayout = null;
    private ViewPager viewPager = null;
    private FragmentResetPassword fragmentResetPassword = null;
    private FragmentEarningsPoints fragmentEarningsPoints = null;

    /**
     * Filled in onActivityCreated; the header layout listener overwrites it with 0 below API 19,
     * so later reads see 0 on those versions.
     */
    private int StatusBarHeight = 0;
    private Activity activity = null;

    /**
     * Local path of the cropped image, set in setPreviewMedia; it is both the file that gets
     * uploaded and the value stored as the new profile image URL on success.
     */
    private String filePath = null;
    /**
     * Holds the name from the latest getUniqueImageName call. beginCrop generates the crop
     * destination after any camera file, so at upload time it names the cropped file.
     */
    private String filename = null;
    /**
     * View that opened the picker dialog; the removal and crop paths check its id so that only the
     * profile photo view triggers an update.
     */
    private View anchorview_selected = null;
    private AlertDialog alertDialog = null;

    /**
     * Non-null while an update task is pending; StartUserUpdate refuses to start a second task
     * until onPostExecute or StopUserUpdate clears it.
     */
    private AsyncTask_UserUpdate asyncTask_UserUpdate = null;
    /**
     * Set to true just before onPostExecute dismisses the progress dialog, so onDismiss can tell a
     * finished task from a user cancel.
     */
    private boolean SystemDismiss = false;

    private static final MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpg");
    /**
     * Camera output target; it is saved in onSaveInstanceState and restored in onCreate, so the
     * camera result can still be found if the fragment is recreated while the camera is open.
     */
    private Uri fileUri;

    public FragmentProfile() {
        // Required empty public constructor
    }

    /**
     * Arguments are attached only for a non-null bundle; with null the fragment has no arguments
     * at all.
     */
    public static FragmentProfile newInstance(Bundle bundle) {
        FragmentProfile fragment = new FragmentProfile();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyBugfender.Log.d(TAG, "onCreate " + this.getClass().getSimpleName());
        // Fonts are loaded here because onCreateView and the dialogs apply them; loading them
        // later would leave those views with null typefaces.
        medium = FontUtils.getFont(getFragmentActivity(), "Roboto_Medium.ttf");
        regular = FontUtils.getFont(getFragmentActivity(), "Roboto_Regular.ttf");
        mSharedPreferences_Private = getFragmentActivity().getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);
        // Restores the pending camera file Uri written by onSaveInstanceState; on a fresh start it
        // stays null.
        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable("fileUri");
        }
        // Both cached models are read once; later updates change these in-memory copies and write
        // them back to preferences, without reading them again.
        userLoginModel = GsonParserUtils.getUserLoginModel(getFragmentActivity());
        userHomeModel = GsonParserUtils.getUserHomeModel(getFragmentActivity());
        // Child pages are created once here, so setupViewPager hands the same instances to the
        // adapter each time the view is rebuilt.
        fragmentResetPassword = FragmentResetPassword.newInstance(null);
        fragmentEarningsPoints = FragmentEarningsPoints.newInstance(null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MyBugfender.Log.d(TAG, "onCreateView " + this.getClass().getSimpleName());
        // Only the photo view and the achievement container get click listeners; onClick tells
        // them apart by view id.
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        rlay_header_bg_container = (RelativeLayout) rootView.findViewById(R.id.rlay_header_bg_container);
        img_background = (ImageView) rootView.findViewById(R.id.img_background);
        llay_header_container = (LinearLayout) rootView.findViewById(R.id.llay_header_container);
        img_add_your_photo = (ImageView) rootView.findViewById(R.id.img_add_your_photo);
        img_add_your_photo.setOnClickListener(FragmentProfile.this);
        txt_user_name = (TextView) rootView.findViewById(R.id.txt_user_name);
        txt_user_name.setTypeface(medium);
        LinearLayout llay_achievement_level_container = (LinearLayout) rootView.findViewById(R.id.llay_achievement_level_container);
        llay_achievement_level_container.setOnClickListener(FragmentProfile.this);
        txt_coin_count = (TextView) rootView.findViewById(R.id.txt_coin_count);
        txt_coin_count.setTypeface(medium);
        img_bronz_level = (ImageView) rootView.findViewById(R.id.img_bronz_level);
        txt_bronz_level = (TextView) rootView.findViewById(R.id.txt_bronz_level);
        txt_bronz_level.setTypeface(medium);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // A limit of 2 keeps both tab pages alive when switching, so neither child page is torn
        // down.
        viewPager.setOffscreenPageLimit(2);
        setupViewPager(viewPager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons(inflater);
        return rootView;
    }

    /**
     * Must run after tabLayout.setupWithViewPager, because the tabs are created from the adapter
     * pages; getTabAt(0) and getTabAt(1) rely on exactly the two pages added in setupViewPager.
     */
    private void setupTabIcons(LayoutInflater layoutInflater) {
        View tab1view = layoutInflater.inflate(R.layout.tab_custom_profile, null);
        TextView tab_resetpassword = (TextView) tab1view.findViewById(R.id.tab);
        tab_resetpassword.setTypeface(medium);
        tab_resetpassword.setText(getString(R.string.profile_tab_resetpassword));
        tabLayout.getTabAt(0).setCustomView(tab1view);
        View tab2view = layoutInflater.inflate(R.layout.tab_custom_profile, null);
        TextView tab_earningspoints = (TextView) tab2view.findViewById(R.id.tab);
        tab_earningspoints.setTypeface(medium);
        tab_earningspoints.setText(getString(R.string.profile_tab_earningspoints));
        tabLayout.getTabAt(1).setCustomView(tab2view);
    }

    /**
     * The child fragment manager is used so the pages belong to this fragment; the order of
     * addFragment calls fixes the tab order, reset password first and earnings second.
     */
    private void setupViewPager(ViewPager viewPager) {
        FragmentProfile.ViewPagerAdapter adapter = new FragmentProfile.ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(fragmentResetPassword, getString(R.string.profile_tab_resetpassword));
        adapter.addFragment(fragmentEarningsPoints, getString(R.string.profile_tab_earningspoints));
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MyBugfender.Log.d(TAG, "onActivityCreated " + this.getClass().getSimpleName());
        if (getFragmentActivity() != null) {
            // The header sizes depend on the measured status bar height, so both adjustments wait
            // for a layout pass through global layout listeners.
            StatusBarHeight = CommonUtils.getStatusBarHeight(getFragmentActivity());
            /*
             * Below API Level 19 the header background height is reduced by StatusBarHeight.
             */
            rlay_header_bg_container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing the listener first makes the adjustment run once; without this,
                    // requestLayout would fire the listener again and shrink the header on every
                    // pass.
                    rlay_header_bg_container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int header_bg_container_height = rlay_header_bg_container.getHeight();
                    // Example: with a 300px header and a 24px status bar, devices below API 19 get
                    // a 276px header; API 19 and up keep 300px.
                    if (Build.VERSION.SDK_INT < 19) {
                        header_bg_container_height = header_bg_container_height - StatusBarHeight;
                        rlay_header_bg_container.getLayoutParams().height = header_bg_container_height;
                        rlay_header_bg_container.requestLayout();
                    }
                }
            });

            /*
             * Header top margin is the action bar height, plus StatusBarHeight from API Level 19 on.
             */
            llay_header_container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Again removed first so setting the margin, which triggers another layout,
                    // does not re-run this block.
                    llay_header_container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) llay_header_container.getLayoutParams();
                    if (Build.VERSION.SDK_INT < 19) {
                        StatusBarHeight = 0;
                    }
                    // Example: with a 24px status bar and a 56px action bar the top margin is 80px
                    // from API 19 on, and 56px below it, where the status bar part is zeroed.
                    int Top = StatusBarHeight + CommonUtils.getActionBarHeight(getFragmentActivity());
                    params.setMargins(0, Top, 0, 0);
                    llay_header_container.setLayoutParams(params);
                    llay_header_container.requestLayout();
                }
            });

            // The background always comes from the login model, even when the home model supplies
            // the other header values.
            if (userLoginModel != null) {
                setBackground(userLoginModel.getBackgroundImageURL());
            }
            // The home model takes priority; the login model is only a fallback when no home model
            // was cached.
            if (userHomeModel == null) {
                showLoginModel();
            } else {
                showHomeModel();
            }
        }
    }

    /**
     * Fills every header element from the home model; each setter handles its own empty or null
     * value.
     */
    private void showHomeModel() {
        if (userHomeModel != null) {
            setProfileImageUrl(userHomeModel.getProfileImageURL());
            setUserName(userHomeModel.getFirstName(), userHomeModel.getLastName());
            setCoinCount(userHomeModel.getTotalPoints());
            setAchievementLevelImage(userHomeModel.getAchievementLevelURL());
            BadgeNameChange(userHomeModel.getAchievementLevel());
        }
    }

    /**
     * Same header fill as showHomeModel, but sourced from the login model.
     */
    private void showLoginModel() {
        if (userLoginModel != null) {
            setProfileImageUrl(userLoginModel.getProfileImageURL());
            setUserName(userLoginModel.getFirstName(), userLoginModel.getLastName());
            setCoinCount(userLoginModel.getTotalPoints());
            setAchievementLevelImage(userLoginModel.getAchievementLevelURL());
            BadgeNameChange(userLoginModel.getAchievementLevel());
        }
    }

    /**
     * Known level names are matched case-insensitively and shown as localized strings; any other
     * non-empty name is shown as it is. An empty or null name leaves the previous text unchanged.
     */
    private void BadgeNameChange(String badgeName) {
        if (TextUtils.isEmpty(badgeName) == false) {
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
     * A null total shows "0" rather than "null", which string concatenation would give.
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
     * Joins the non-empty parts with one space and upper-cases the result. For example, "Ann" and
     * "Lee" give "ANN LEE", "Ann" and null give "ANN", and both empty give "".
     */
    private void setUserName(String firstname, String lastname) {
        if (txt_user_name != null) {
            String UserName = "";
            if (TextUtils.isEmpty(firstname) == false) {
                UserName = firstname;
            }
            if (TextUtils.isEmpty(lastname) == false) {
                if (TextUtils.isEmpty(firstname) == false) {
                    UserName = UserName + " " + lastname;
                } else {
                    UserName = lastname;
                }
            }
            if (TextUtils.isEmpty(UserName)) {
                txt_user_name.setText("");
            } else {
                txt_user_name.setText((UserName.toUpperCase()));
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the badge slot's space, so the surrounding layout does not
     * shift when no level image exists.
     */
    private void setAchievementLevelImage(String Url) {
        if (img_bronz_level != null) {
            if (TextUtils.isEmpty(Url)) {
                img_bronz_level.setVisibility(View.INVISIBLE);
            } else {
                img_bronz_level.setVisibility(View.VISIBLE);
                try {
                    Glide.with(FragmentProfile.this).load(Url).into(img_bronz_level);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * An empty URL loads the bundled no-background drawable directly; a real URL shows that
     * drawable as a placeholder until the download finishes.
     */
    private void setBackground(String Url) {
        if (img_background != null) {
            if (TextUtils.isEmpty(Url)) {
                try {
                    Glide.with(FragmentProfile.this).load(R.drawable.img_nobackgroundimage).into(img_background);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Glide.with(FragmentProfile.this).load(Url).placeholder(R.drawable.img_nobackgroundimage).into(img_background);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Both branches crop the picture to a circle. The placeholder is used for an empty URL. A
     * local file path stored after an upload is also passed here as the URL.
     */
    private void setProfileImageUrl(String Url) {
        if (img_add_your_photo != null) {
            if (TextUtils.isEmpty(Url)) {
                try {
                    Glide.with(FragmentProfile.this).load(R.drawable.ic_camera_box_placeholder).bitmapTransform(new CropCircleTransformation(getFragmentActivity())).into(img_add_your_photo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Glide.with(FragmentProfile.this).load(Url).placeholder(R.drawable.ic_camera_box_placeholder).bitmapTransform(new CropCircleTransformation(getFragmentActivity())).into(img_add_your_photo);
                } catch (Exception e) {
                    e.printStackTrace();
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
     * Caches the host activity on first use; onAttach also stores it, so later calls keep
     * returning that activity even when getActivity might already be null.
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
        MyBugfender.Log.d(TAG, "onAttach " + this.getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MyBugfender.Log.d(TAG, "onResume " + this.getClass().getSimpleName());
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
        // Persists the pending camera Uri; onCreate reads it back so the camera result still
        // points at the right file.
        outState.putParcelable("fileUri", fileUri);
        MyBugfender.Log.d(TAG, "onSaveInstanceState " + this.getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyBugfender.Log.d(TAG, "onDestroyView " + this.getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a running update so it does not deliver results, and dismisses its progress
        // dialog after the fragment is gone.
        StopUserUpdate();
        MyBugfender.Log.d(TAG, "onDestroy " + this.getClass().getSimpleName());
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden first on every click, whichever view was tapped.
        CommonUtils.hideSoftKeyboard(v);
        if (v.getId() == R.id.llay_achievement_level_container) {
            // The cast requires the host to be HomeActivity; the badge list is opened by that
            // activity.
            HomeActivity homeActivity = (HomeActivity) getFragmentActivity();
            if (homeActivity != null) {
                homeActivity.StartUserBadgeList();
            }
        } else if (v.getId() == R.id.img_add_your_photo) {
            // The remove option is offered only when the active model (home first, then login)
            // already has a non-empty profile image URL.
            if (userHomeModel != null) {
                Image_Picker_Dialog(v, TextUtils.isEmpty(userHomeModel.getProfileImageURL()) ? false : true);
            } else if (userLoginModel != null) {
                Image_Picker_Dialog(v, TextUtils.isEmpty(userLoginModel.getProfileImageURL()) ? false : true);
            }
        }
    }

    public View getAnchorview_Selected() {
        return anchorview_selected;
    }

    /**
     * Any dialog still showing is dismissed before a new one is built, so at most one picker is
     * visible. The anchor is stored for the later removal and crop steps.
     */
    private void Image_Picker_Dialog(View anchorview, boolean isRemove_Image) {
        anchorview_selected = anchorview;
        try {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getFragmentActivity());
        View view = LayoutInflater.from(getFragmentActivity()).inflate(R.layout.dialog_gallery_camera_layout, null);

        TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_title.setTypeface(medium);

        TextView txt_gallery = (TextView) view.findViewById(R.id.txt_gallery);
        txt_gallery.setTypeface(regular);
        txt_gallery.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option dismisses the picker before acting; alertDialog is non-null here
                // because it is assigned before show().
                if (alertDialog != null) {
                    alertDialog.dismiss();
                    OpenGallery();
                }
            }
        });

        TextView txt_camera = (TextView) view.findViewById(R.id.txt_camera);
        txt_camera.setTypeface(regular);
        txt_camera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                    OpenCamera();
                }
            }
        });

        TextView txt_remove_image = (TextView) view.findViewById(R.id.txt_remove_image);
        if (isRemove_Image) {
            txt_remove_image.setVisibility(View.VISIBLE);
            txt_remove_image.setTypeface(regular);
            txt_remove_image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                        // Removal goes straight to the server, with no crop step, and only when
                        // the picker was opened from the profile photo view.
                        if (getAnchorview_Selected().getId() == R.id.img_add_your_photo) {
                            StartUserUpdate(false);
                        }
                    }
                }
            });
        } else {
            txt_remove_image.setVisibility(View.GONE);
        }

        TextView txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
        txt_cancel.setTypeface(regular);
        txt_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });

        // The title bar is removed and outside touches do not close the dialog, so it closes only
        // through one of its four options.
        builder.setView(view);
        alertDialog = builder.create();
        alertDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private void OpenGallery() {
        try {
            // Request code 9163 is matched in onActivityResult to take the picked image Uri from
            // the result data.
            Intent Gallery_Intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            Gallery_Intent.setType("image/*");
            startActivityForResult(Gallery_Intent, 9163);
            MyBugfender.Log.d(TAG, "Gallery_Intent");
        } catch (Exception e) {
            e.printStackTrace();
            // If no app can handle the pick intent, startActivityForResult throws, and the user
            // sees a toast instead.
            CommonUtils.ShowToast(getFragmentActivity(), getString(R.string.gallery_not_available_message), Toast.LENGTH_LONG, Gravity.TOP, getResources().getDimension(R.dimen.yOffset));
        }
    }

    private void OpenCamera() {
        try {
            // The camera writes the photo into this file, so the result intent carries no image
            // and onActivityResult crops fileUri itself.
            fileUri = getCropedFileDestination(getFragmentActivity(), IMAGE_PREFIX, IMAGE_EXTENSION);
            Intent Intent_Camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Intent_Camera.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(Intent_Camera, 9164);
            MyBugfender.Log.d(TAG, "Camera_Intent");
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.ShowToast(getFragmentActivity(), getString(R.string.camera_not_available_message), Toast.LENGTH_LONG, Gravity.TOP, getResources().getDimension(R.dimen.yOffset));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        MyBugfender.Log.d(TAG, getClass().getSimpleName() + " onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
        MyBugfender.Log.d(TAG, "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
        // Gallery and camera results go on only with RESULT_OK; a cancelled pick does nothing.
        // Crop results go to handleCrop whatever the result code.
        if (requestCode == 9163 && resultCode == Activity.RESULT_OK) {
            // GET_IMAGE_VIA_GALLERY
            if (result != null) {
                beginCrop(result.getData());
            }
        } else if (requestCode == 9164 && resultCode == Activity.RESULT_OK) {
            // GET_IMAGE_VIA_CAMERA
            beginCrop(fileUri);
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, result);
        }
    }

    private String getUniqueImageName(String prefix, String extension) {
        // Builds prefix + yyyyMMdd_HHmmss + extension, for example "IMG_" plus a 15-character
        // stamp plus ".jpg". Locale.ENGLISH keeps the digits ASCII whatever the device locale.
        // Each call also overwrites the filename field.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        filename = prefix + timeStamp + extension;
        return filename;
    }

    private Uri getCropedFileDestination(Context mContext, String prefix, String extension) {
        // Files are placed in the app's external cache directory; each call names a new file by
        // the current second.
        return Uri.fromFile(new File(mContext.getExternalCacheDir(), getUniqueImageName(prefix, extension)));
    }

    private void beginCrop(Uri source) {
        // A 10:10 aspect forces a square crop of at most 720x720 at JPEG quality 90. Starting it
        // with this fragment sends the result back to onActivityResult with Crop.REQUEST_CROP.
        Crop.of(source, getCropedFileDestination(getFragmentActivity(), IMAGE_PREFIX, IMAGE_EXTENSION)).withAspect(CROP_DETAIL.ASPECT_X, CROP_DETAIL.ASPECT_Y).withMaxSize(CROP_DETAIL.MAX_WIDTH, CROP_DETAIL.MAX_HEIGHT).withImageQuality(CROP_DETAIL.QUALITY).start(getFragmentActivity(), FragmentProfile.this);
    }

    /**
     * RESULT_OK with data moves on to the upload step; a crop error shows the library's error
     * message as a toast; any other code, such as a cancel, does nothing.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            if (result != null) {
                setPreviewMedia(Crop.getOutput(result));
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            CommonUtils.ShowToast(getFragmentActivity(), Crop.getError(result).getMessage(), Toast.LENGTH_LONG, Gravity.TOP, getResources().getDimension(R.dimen.yOffset));
        }
    }

    private void setPreviewMedia(Uri contentUri) {
        // Resolves the cropped Uri to a file path; an empty path, or an anchor other than the
        // photo view, stops here with no upload.
        filePath = new UriFileUtils(getFragmentActivity(), contentUri).getFilePath();
        if (TextUtils.isEmpty(filePath) == false && getAnchorview_Selected() != null) {
            if (getAnchorview_Selected().getId() == R.id.img_add_your_photo) {
                StartUserUpdate(true);
            }
        }
    }

    /**
     * Synchronized, and guarded by the null task field, so taps made while an upload is pending
     * are ignored. On API 11 and up the thread pool executor lets the task run without queuing
     * behind other AsyncTasks on the serial executor.
     */
    private synchronized void StartUserUpdate(boolean isPhotoUpload) {
        if (asyncTask_UserUpdate == null && CommonUtils.CheckNetwork(getFragmentActivity(), null)) {
            asyncTask_UserUpdate = new AsyncTask_UserUpdate(isPhotoUpload);
            if (Build.VERSION.SDK_INT >= 11) {
                asyncTask_UserUpdate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"UserUpdate"});
            } else {
                asyncTask_UserUpdate.execute(new String[]{"UserUpdate"});
            }
        } else if (asyncTask_UserUpdate == null && CommonUtils.CheckNetworkNoMessage(getFragmentActivity()) == false) {
        }
    }

    /**
     * The task reference is kept in a local before the field is cleared, so its dialog can still
     * be dismissed. That dismissal calls onDismiss, which finds the field null and does nothing. A
     * cancelled task skips onPostExecute, so the field is cleared here.
     */
    private synchronized void StopUserUpdate() {
        if (asyncTask_UserUpdate != null) {
            if (asyncTask_UserUpdate.isCancelled() == false) {
                AsyncTask_UserUpdate task = asyncTask_UserUpdate;
                asyncTask_UserUpdate.cancel(true);
                asyncTask_UserUpdate = null;
                if (task.progressDialog != null && task.progressDialog.isShowing()) {
                    task.progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * The dialog can be cancelled with the back key but not by touching outside it. Its dismiss
     * listener is this fragment, so a user cancel stops the upload.
     */
    private ProgressDialog getProgressDialog() {
        ProgressDialog mProgressDialog = new ProgressDialog(FragmentProfile.this.getFragmentActivity());
        mProgressDialog.setMessage(FontUtils.getSpannableFont(FragmentProfile.this.getFragmentActivity(), getString(R.string.webservice_loading), "Roboto_Regular.ttf"));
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
        // Only dismissals not marked by onPostExecute count as a user cancel. A finished task sets
        // SystemDismiss first, so its own dismissal does not cancel anything.
        if (SystemDismiss == false) {
            MyBugfender.Log.d(TAG, "onDismiss StopUserUpdate");
            StopUserUpdate();
        }
    }

    /**
     * Result type is Object: doInBackground returns a UserUpdateModel or null, and onPostExecute
     * treats null as a server failure.
     */
    private class AsyncTask_UserUpdate extends AsyncTask<String, Integer, Object> {
        private ProgressDialog progressDialog = null;
        private MultipartBody.Builder multipartBodyBuilder = null;
        private boolean isPhotoUpload = false;

        public AsyncTask_UserUpdate(boolean isPhotoUpload) {
            this.isPhotoUpload = isPhotoUpload;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the network call: it resets the dismiss flag, shows the
            // progress dialog and builds the form. The file part is added only for an upload with
            // a path; the auth token is always sent, as "" if none is stored.
            SystemDismiss = false;
            progressDialog = getProgressDialog();
            multipartBodyBuilder = new MultipartBody.Builder();
            multipartBodyBuilder.setType(MultipartBody.FORM);
            if (isPhotoUpload) {
                if (TextUtils.isEmpty(filePath) == false) {
                    multipartBodyBuilder.addFormDataPart("file", filename, RequestBody.create(MEDIA_TYPE_JPG, new File(filePath)));
                }
            }
            multipartBodyBuilder.addFormDataPart("authToken", mSharedPreferences_Private.getString("sp_authtoken", ""));
        }

        @Override
        protected Object doInBackground(String... params) {
            String response = "";
            // The same form goes to the update endpoint for an upload or to the remove endpoint
            // for a removal; the prefix index from preferences, 0 by default, is passed to
            // UserUpdate.getURIV1.
            if (isPhotoUpload) {
                response = new CommonUtils().OKHTTP_PostConnection(UserUpdate.getURIV1(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "user/update"), multipartBodyBuilder.build());
            } else {
                response = new CommonUtils().OKHTTP_PostConnection(UserUpdate.getURIV1(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "user/removeProfilePicture"), multipartBodyBuilder.build());
            }
            if (TextUtils.isEmpty(response) == false && getFragmentActivity().isFinishing() == false) {
                try {
                    // A no-permission response becomes a failure model with the message "Token not
                    // valid", which onPostExecute passes to LogoutUtils.isTokenInvaild.
                    if (WebConfig.NoPermission(response)) {
                        UserUpdateModel userUpdateModel = new UserUpdateModel();
                        userUpdateModel.setSuccess(false);
                        userUpdateModel.setMessage("Token not valid");
                        return userUpdateModel;
                    }
                    // Malformed JSON throws here; it is caught and the method returns null, so the
                    // user sees the server-down alert, the same as for an empty response.
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null) {
                        String jsonResponse = jsonObject.toString();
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
                if (progressDialog != null) {
                    // The flag must be set before dismiss, because dismiss calls onDismiss at once
                    // and would otherwise cancel this finished task.
                    SystemDismiss = true;
                    progressDialog.dismiss();
                }
                if (getFragmentActivity().isFinishing() == false) {
                    if (result != null) {
                        if (result instanceof UserUpdateModel) {
                            UserUpdateModel userUpdateModel = (UserUpdateModel) result;
                            if (userUpdateModel.getSuccess()) {
                                // On success the same model that fills the header is changed: the
                                // login model when no home model exists, otherwise the home model.
                                // Each is saved under its own preferences key.
                                if (userHomeModel == null) {
                                    if (userLoginModel != null) {
                                        if (isPhotoUpload) {
                                            // The local cropped file path becomes the stored image
                                            // URL, so setProfileImageUrl shows the new photo from
                                            // disk; a removal stores "" so the placeholder shows.
                                            userLoginModel.setProfileImageURL(filePath);
                                            MyBugfender.Log.d(TAG, "UserUpdate Parsing Successfully.");
                                        } else {
                                            userLoginModel.setProfileImageURL("");
                                            MyBugfender.Log.d(TAG, "UserRemoveProfilePicture Parsing Successfully.");
                                        }
                                        SharedPreferences.Editor mEditor = mSharedPreferences_Private.edit();
                                        Gson gson = new Gson();
                                        String jsonResponse = gson.toJson(userLoginModel);
                                        if (TextUtils.isEmpty(jsonResponse) == false) {
                                            mEditor.putString("sp_userlogin_response", jsonResponse);
                                        }
                                        // commit writes synchronously, so the saved JSON is on
                                        // disk before the alert appears.
                                        mEditor.commit();
                                        setProfileImageUrl(userLoginModel.getProfileImageURL());
                                    }
                                } else {
                                    if (isPhotoUpload) {
                                        userHomeModel.setProfileImageURL(filePath);
                                        MyBugfender.Log.d(TAG, "UserUpdate Parsing Successfully.");
                                    } else {
                                        userHomeModel.setProfileImageURL("");
                                        MyBugfender.Log.d(TAG, "UserRemoveProfilePicture Parsing Successfully.");
                                    }
                                    SharedPreferences.Editor mEditor = mSharedPreferences_Private.edit();
                                    Gson gson = new Gson();
                                    String jsonResponse = gson.toJson(userHomeModel);
                                    if (TextUtils.isEmpty(jsonResponse) == false) {
                                        mEditor.putString("sp_userhome_response", jsonResponse);
                                    }
                                    mEditor.commit();
                                    setProfileImageUrl(userHomeModel.getProfileImageURL());
                                }
                                MyAlertDialog myAlertDialog = new MyAlertDialog(FragmentProfile.this.getFragmentActivity());
                                myAlertDialog.setMyAlertDialog(0, null, "" + userUpdateModel.getMessage(), true, getString(R.string.alert_OK), false, null, false, null, null);
                                myAlertDialog.show();
                            } else {
                                // A failure message that LogoutUtils treats as an invalid token is
                                // left to that helper, and no alert is shown; any other failure
                                // message is shown in an alert.
                                boolean isTokenInvaild = LogoutUtils.isTokenInvaild(getFragmentActivity(), userUpdateModel.getMessage());
                                if (isTokenInvaild == false) {
                                    MyAlertDialog myAlertDialog = new MyAlertDialog(FragmentProfile.this.getFragmentActivity());
                                    myAlertDialog.setMyAlertDialog(0, null, "" + userUpdateModel.getMessage(), true, getString(R.string.alert_OK), false, null, false, null, null);
                                    myAlertDialog.show();
                                }
                            }
                        }
                    } else {
                        MyBugfender.Log.d(TAG, getString(R.string.server_down_message));
                        MyAlertDialog myAlertDialog = new MyAlertDialog(FragmentProfile.this.getFragmentActivity());
                        myAlertDialog.setMyAlertDialog(R.drawable.ic_network, getString(R.string.server_down_title), getString(R.string.server_down_message), true, getString(R.string.alert_OK), false, null, false, null, null);
                        myAlertDialog.show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared outside the try so a new update can start even if showing the result threw.
            asyncTask_UserUpdate = null;
        }
    }

    /**
     * Crop limits read by beginCrop; the 10 by 10 aspect is a 1:1 square.
     */
    public static final class CROP_DETAIL {
        public static final int MAX_WIDTH = 720;
        public static final int MAX_HEIGHT = 720;
        public static final int ASPECT_X = 10;
        public static final int ASPECT_Y = 10;
        public static final int QUALITY = 90;
    }

    /**
     * Keeps two parallel lists, so index i holds both a page and its title; addFragment must be
     * the only way to add, or the lists would fall out of step.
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

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

}
