/*
 * Shows a retailer's home screen and keeps it in step with the server. A cached login model first
 * fills the header: banner, profile photo, name, points, badge and rank. Three background requests
 * then run as a chain, each started from the previous one's onPostExecute: user/home refreshes the
 * model, the leaderboard request fills the ranking rows, and the out-of-stock request fills the
 * cooler SKU strip. The profile photo can be replaced through gallery or camera followed by a crop
 * and a multipart upload, or removed, and the name can be edited in a dialog. Every change is
 * written back into the model and stored as JSON in private preferences. The task fields, the
 * SystemDismiss flag and the photo file fields are shared state, read and written across these
 * flows.
 */
package com.melretia.fragment.retailer;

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
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melretia.activity.HomeActivity;
import com.melretia.activity.R;
import com.melretia.model.UserLoginModel;
import com.melretia.model.UserUpdateModel;
import com.melretia.modelretailer.leaderboard.LeaderBoardModel;
import com.melretia.modelretailer.leaderboard.LeaderData;
import com.melretia.modelretailer.oossku.OosSkuDetailModel;
import com.melretia.modelretailer.oossku.OutOfStockModel;
import com.melretia.modelretailer.oossku.StockDetailModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.GsonParserUtils;
import com.melretia.utility.LogoutUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.utility.TextViewUtils;
import com.melretia.utility.UriFileUtils;
import com.melretia.validator.BlankValidator;
import com.melretia.viewgeneratorretailer.LeaderboardRowView;
import com.melretia.viewgeneratorretailer.OOSSkuRowView;
import com.melretia.webservice.UserHome;
import com.melretia.webservice.UserUpdate;
import com.melretia.webservice.WebConfig;
import com.melretia.webserviceretailer.InfoGetLeaderBoard;
import com.melretia.webserviceretailer.OosSkuDetail;
import com.prinerex.FontUtils;
import com.google.gson.Gson;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Acts as the single click listener for every tappable view in the layout, dispatching on view id.
 * It is also the dismiss listener for the progress dialogs, so a user cancelling one reaches
 * onDismiss.
 */
public class FragmentRetailerHome extends Fragment implements View.OnClickListener, DialogInterface.OnDismissListener {

    /**
     * Joined with a yyyyMMdd_HHmmss timestamp and IMAGE_EXTENSION to name camera and crop files,
     * giving "IMG_" + timestamp + ".jpg".
     */
    public static final String IMAGE_PREFIX = "IMG_";
    public static final String IMAGE_EXTENSION = ".jpg";

    /**
     * Content type of the "file" part in the profile photo upload, matching the JPEG written by
     * the crop step.
     */
    private static final MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpg");

    private static final String TAG = FragmentRetailerHome.class.getName();

    /**
     * Arguments are attached only when a bundle is given; a null bundle leaves the fragment with
     * no arguments.
     */
    public static FragmentRetailerHome newInstance(Bundle bundle) {
        FragmentRetailerHome mFragmentRetailerHome = new FragmentRetailerHome();
        if (bundle != null) {
            mFragmentRetailerHome.setArguments(bundle);
        }
        return mFragmentRetailerHome;
    }

    /**
     * Private preferences that supply the auth token ("sp_authtoken") and the server prefix index
     * ("sp_prefix_index") for every request, and receive the refreshed login JSON under
     * "sp_userlogin_response".
     */
    private SharedPreferences mSharedPreferences_Private = null;

    private RelativeLayout rlay_refresh_container = null;

    private RelativeLayout rlay_header_bg_container = null;

    private ImageView img_background = null, img_refresh = null;

    private ImageView img_RetailerBannerAds = null;

    private ImageView img_bronz_level = null;

    private TextView txt_bronz_level = null;

    private LinearLayout llay_header_container = null;

    private ImageView img_add_your_photo = null;

    private TextView txt_user_name = null;

    private ImageView img_edit = null;

    private TextView txt_coin_count = null;

    private ImageView img_rank_level = null;

    private TextView txt_rank_level = null;

    private ImageView img_next_arrow = null;

    /**
     * Scroll view around the out-of-stock strip; img_next_arrow scrolls it right by 100dp per tap.
     */
    private HorizontalScrollView hsview_addmoreimage_parentcontainer = null;

    private LinearLayout llay_leaderboard_container = null;

    /**
     * Holds one row per out-of-stock SKU; after it is laid out, its width is compared with the
     * screen width to decide whether img_next_arrow is shown.
     */
    private LinearLayout llay_chilled_oss_sku_in_cooler_container = null;

    /**
     * Source for every header view. It is loaded from storage in onCreate, replaced by a
     * successful user/home response and edited in place after a successful profile update. While
     * it is null, reloadData starts nothing.
     */
    private UserLoginModel userLoginModel = null;

    /**
     * Loaded in onCreate and applied in onCreateView and in both dialogs, so onCreate must run
     * before any of those.
     */
    private Typeface medium = null, regular = null;

    private BlankValidator blankValidator = null;

    /**
     * Status bar height in pixels, read in onActivityCreated. The layout listeners reset it to 0
     * on devices below KitKat, where the content does not draw under the status bar.
     */
    private int StatusBarHeight = 0;

    /**
     * Activity cached at attach time so callers get it even when getActivity() is briefly null
     * during the lifecycle.
     */
    private Activity activity = null;

    /**
     * Each task field is non-null only while its task runs. The Start methods refuse to launch a
     * second copy, onPostExecute clears the field, and the Stop methods cancel the task and clear
     * the field.
     */
    private AsyncTask_OosSkuDetail asyncTask_OosSkuDetail = null;

    private AsyncTask_InfoGetLeaderBoard asyncTask_InfoGetLeaderBoard = null;

    private AsyncTask_UserUpdate asyncTask_UserUpdate = null;

    /**
     * Set true just before code dismisses a progress dialog, and false when a new dialog is shown.
     * onDismiss cancels work only while it is false, which means the user backed out of the
     * dialog.
     */
    private boolean SystemDismiss = false;

    private AsyncTask_UserHome asyncTask_UserHome = null;

    /**
     * filename is set by every call to getUniqueImageName, so it ends up naming the crop output.
     * filePath is set from the crop result in setPreviewMedia. The upload task reads both, and a
     * successful photo upload copies filePath into the model.
     */
    private String filePath = null, filename = null;

    /**
     * Camera output destination. It is kept because a camera capture written to EXTRA_OUTPUT is
     * cropped from this URI rather than from the result intent.
     */
    private Uri fileUri;

    /**
     * View that opened the image picker; removal and upload only proceed when it is
     * img_add_your_photo.
     */
    private View anchorview_selected = null;

    /**
     * Picker dialog, held in a field so the option listeners can dismiss it before acting.
     */
    private AlertDialog alertDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyBugfender.Log.d(TAG, "onCreate " + getClass().getSimpleName());

        medium = FontUtils.getFont(getFragmentActivity(), "Roboto_Medium.ttf");
        regular = FontUtils.getFont(getFragmentActivity(), "Roboto_Regular.ttf");

        mSharedPreferences_Private = getFragmentActivity()
                .getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);

        userLoginModel = GsonParserUtils.getUserLoginModel(getFragmentActivity());

        blankValidator = new BlankValidator(getFragmentActivity());

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        MyBugfender.Log.d(TAG, "onCreateView " + getClass().getSimpleName());

        View rootView = inflater.inflate(R.layout.fragment_retailer_home, container, false);

        rlay_header_bg_container = (RelativeLayout) rootView.findViewById(R.id.rlay_header_bg_container);
        rlay_refresh_container = (RelativeLayout) rootView.findViewById(R.id.rlay_refresh_container);
        img_refresh = (ImageView) rootView.findViewById(R.id.img_refresh);
        img_refresh.setOnClickListener(this);

        RelativeLayout rlay_uploadData = (RelativeLayout) rootView.findViewById(R.id.rlay_uploadData);
        rlay_uploadData.setOnClickListener(this);

        TextView txt_uploadData = (TextView) rootView.findViewById(R.id.txt_uploadData);
        txt_uploadData.setTypeface(regular);

        RelativeLayout rlay_coolerimage = (RelativeLayout) rootView.findViewById(R.id.rlay_coolerimage);
        rlay_coolerimage.setOnClickListener(this);

        TextView txt_coolerimage = (TextView) rootView.findViewById(R.id.txt_coolerimage);
        txt_coolerimage.setTypeface(regular);

        img_RetailerBannerAds = (ImageView) rootView.findViewById(R.id.img_RetailerBannerAds);

        TextView txt_leaderboard = (TextView) rootView.findViewById(R.id.txt_leaderboard);
        txt_leaderboard.setTypeface(medium);

        llay_leaderboard_container = (LinearLayout) rootView.findViewById(R.id.llay_leaderboard_container);

        TextView txt_chilled_oos_sku_in_cooler = (TextView) rootView.findViewById(R.id.txt_chilled_oos_sku_in_cooler);
        txt_chilled_oos_sku_in_cooler.setTypeface(medium);

        LinearLayout llay_oss_order = (LinearLayout) rootView.findViewById(R.id.llay_oss_order);
        llay_oss_order.setOnClickListener(this);

        TextView txt_oos_order = (TextView) rootView.findViewById(R.id.txt_oos_order);
        txt_oos_order.setTypeface(medium);

        hsview_addmoreimage_parentcontainer = (HorizontalScrollView) rootView
                .findViewById(R.id.hsview_addmoreimage_parentcontainer);

        llay_chilled_oss_sku_in_cooler_container = (LinearLayout) rootView
                .findViewById(R.id.llay_chilled_oss_sku_in_cooler_container);

        img_next_arrow = (ImageView) rootView.findViewById(R.id.img_next_arrow);
        img_next_arrow.setOnClickListener(this);

        llay_header_container = (LinearLayout) rootView.findViewById(R.id.llay_header_container);

        img_background = (ImageView) rootView.findViewById(R.id.img_background);

        img_add_your_photo = (ImageView) rootView.findViewById(R.id.img_add_your_photo);
        img_add_your_photo.setOnClickListener(this);

        txt_user_name = (TextView) rootView.findViewById(R.id.txt_user_name);
        txt_user_name.setTypeface(medium);

        img_edit = (ImageView) rootView.findViewById(R.id.img_edit);
        img_edit.setOnClickListener(this);

        LinearLayout llay_achievement_level_container = (LinearLayout) rootView
                .findViewById(R.id.llay_achievement_level_container);
        llay_achievement_level_container.setOnClickListener(this);

        txt_coin_count = (TextView) rootView.findViewById(R.id.txt_coin_count);
        txt_coin_count.setTypeface(medium);

        img_bronz_level = (ImageView) rootView.findViewById(R.id.img_bronz_level);

        txt_bronz_level = (TextView) rootView.findViewById(R.id.txt_bronz_level);
        txt_bronz_level.setTypeface(medium);

        img_rank_level = (ImageView) rootView.findViewById(R.id.img_rank_level);

        txt_rank_level = (TextView) rootView.findViewById(R.id.txt_rank_level);
        txt_rank_level.setTypeface(medium);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MyBugfender.Log.d(TAG, "onActivityCreated " + getClass().getSimpleName());

        if (getFragmentActivity() != null) {

            StatusBarHeight = CommonUtils.getStatusBarHeight(getFragmentActivity());

            rlay_header_bg_container.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            // Each listener removes itself first so it runs once; requestLayout
                            // below would otherwise fire it again on every pass.
                            rlay_header_bg_container.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            final int header_bg_container_height = rlay_header_bg_container.getHeight();

                            // Below KitKat the header background is shortened by the status bar
                            // height; for example, a 300px container with a 24px status bar
                            // becomes 276px.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

                                int HeaderBG_Height = header_bg_container_height - StatusBarHeight;

                                rlay_header_bg_container.getLayoutParams().height = HeaderBG_Height;
                                rlay_header_bg_container.requestLayout();
                            }

                        }
                    });

            rlay_refresh_container.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            rlay_refresh_container.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rlay_refresh_container
                                    .getLayoutParams();

                            // Below KitKat the refresh button gets no top margin; on newer
                            // versions it sits just under the status bar.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) StatusBarHeight = 0;

                            final int Top = StatusBarHeight;

                            params.setMargins(0, Top, 0, 0);
                            rlay_refresh_container.setLayoutParams(params);
                            rlay_refresh_container.requestLayout();
                        }
                    });

            llay_header_container.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            llay_header_container.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) llay_header_container
                                    .getLayoutParams();

                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) StatusBarHeight = 0;

                            // The header content starts below both bars, for example 24px status
                            // bar plus 56px action bar gives an 80px top margin, or only the
                            // action bar height below KitKat.
                            final int Top = StatusBarHeight + CommonUtils.getActionBarHeight(getFragmentActivity());

                            params.setMargins(0, Top, 0, 0);
                            llay_header_container.setLayoutParams(params);
                            llay_header_container.requestLayout();
                        }
                    });

            reloadData();
        }

    }

    /**
     * Shows the cached model at once, then starts the user/home, leaderboard, out-of-stock chain.
     * It is also bound to the refresh button and does nothing while the activity or the login
     * model is null.
     */
    public void reloadData() {

        if (getFragmentActivity() != null) {
            if (userLoginModel != null) {
                showLoginModel(false);
                StartUserHome();
            }
        }
    }

    /**
     * Pushes every header field from userLoginModel into its view. Only when vhupdate is true,
     * which is the case after a fresh user/home response, is the model also handed to
     * HomeActivity.SetVHConfig; local edits pass false.
     */
    private void showLoginModel(boolean vhupdate) {
        if (userLoginModel != null) {

            setBannerBackground(userLoginModel.getPromotionBanner());
            setProfileImageUrl(userLoginModel.getProfileImageURL());
            setUserName(userLoginModel.getFirstName(), userLoginModel.getLastName());
            setCoinCount(userLoginModel.getTotalPoints());
            setAchievementLevelImage(userLoginModel.getAchievementLevelURL());
            setBronzLevelName(userLoginModel.getAchievementLevel());
            setRankCount(userLoginModel.getUserRank());

            if (getFragmentActivity() != null) {
                if (vhupdate) {
                    if (getFragmentActivity() instanceof HomeActivity) {
                        HomeActivity mHomeActivity = (HomeActivity) getFragmentActivity();
                        if (mHomeActivity != null)
                            mHomeActivity.SetVHConfig(userLoginModel, true);
                    }
                }
            }

        }
    }

    /**
     * Known level names are matched case-insensitively to their localized strings, and any other
     * name is shown unchanged. A null or empty name leaves the previous text in place.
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
     * A null rank hides both icon and text with INVISIBLE, which keeps their space in the layout;
     * otherwise rank 7 shows as "#7".
     */
    private void setRankCount(Integer userRank) {
        if (txt_rank_level != null && img_rank_level != null) {
            if (userRank == null) {
                img_rank_level.setVisibility(View.INVISIBLE);
                txt_rank_level.setVisibility(View.INVISIBLE);
            } else {
                img_rank_level.setVisibility(View.VISIBLE);
                txt_rank_level.setVisibility(View.VISIBLE);
                txt_rank_level.setText("#" + userRank);
            }
        }
    }

    /**
     * A null point total shows as "0".
     */
    private void setCoinCount(Integer count) {
        if (txt_coin_count != null) {
            if (count == null) {
                txt_coin_count.setText("" + 0);
            } else {
                txt_coin_count.setText("" + count);
            }
        }
    }

    /**
     * Joins the two names with one space when both are present, otherwise uses whichever exists,
     * and upper-cases the result. For example "abc" and "xyz" give "ABC XYZ", only "xyz" gives
     * "XYZ", and neither gives an empty label.
     */
    private void setUserName(String firstname, String lastname) {
        if (txt_user_name != null) {

            String UserName = "";

            if (!TextUtils.isEmpty(firstname)) UserName = firstname;
            if (!TextUtils.isEmpty(lastname)) {
                if (!TextUtils.isEmpty(firstname)) UserName = UserName + " " + lastname;
                else UserName = lastname;
            }

            if (TextUtils.isEmpty(UserName)) txt_user_name.setText("");
            else txt_user_name.setText(UserName.toUpperCase());

        }
    }

    /**
     * An empty URL hides the badge image with INVISIBLE. Otherwise Glide loads it, and any
     * exception from starting the load is printed and ignored.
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
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * An empty URL removes the banner with GONE so it takes no space. Otherwise a placeholder
     * shows while Glide loads the image, with both source and resized images cached on disk.
     */
    private void setBannerBackground(String Url) {
        if (img_RetailerBannerAds != null) {
            if (TextUtils.isEmpty(Url)) {
                img_RetailerBannerAds.setVisibility(View.GONE);
            } else {
                img_RetailerBannerAds.setVisibility(View.VISIBLE);
                try {
                    Glide.with(this).load(Url).placeholder(R.drawable.ic_bannerbackgroundimage)
                            .diskCacheStrategy(DiskCacheStrategy.ALL).into(img_RetailerBannerAds);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Both branches crop the image into a circle. An empty URL shows the placeholder drawable
     * itself. After a successful photo upload the model holds the local cropped file path, so the
     * new photo is loaded from disk here.
     */
    private void setProfileImageUrl(String Url) {
        if (img_add_your_photo != null) {
            if (TextUtils.isEmpty(Url)) {
                try {
                    Glide.with(this).load(R.drawable.ic_profile_placeholder)
                            .bitmapTransform(new CropCircleTransformation(getFragmentActivity())).into(img_add_your_photo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Glide.with(this).load(Url).placeholder(R.drawable.ic_profile_placeholder)
                            .bitmapTransform(new CropCircleTransformation(getFragmentActivity())).into(img_add_your_photo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rebuilds the leaderboard from scratch, clearing old rows first. A null or empty list hides
     * the container. A null list from the response never reaches here, so the old rows stay in
     * that case.
     */
    private synchronized void setLeaderBoard(List<LeaderData> leaderDataList) {
        try {
            MyBugfender.Log.d(TAG, "setLeaderBoard");

            if (llay_leaderboard_container != null) {
                llay_leaderboard_container.removeAllViews();
                if (leaderDataList != null) {
                    if (leaderDataList.size() > 0) {

                        llay_leaderboard_container.setVisibility(View.VISIBLE);

                        LeaderboardRowView leaderboardRowView = new LeaderboardRowView(getFragmentActivity(),
                                FragmentRetailerHome.this);
                        LayoutInflater layoutInflater = LayoutInflater.from(getFragmentActivity());

                        for (int i = 0; i < leaderDataList.size(); i++) {

                            int resourcebgid;

                            // Rows alternate backgrounds by index: 0, 2, 4 get the white border
                            // and 1, 3, 5 the light gray one.
                            if ((i % 2) == 0) {
                                resourcebgid = R.drawable.rectangle_border_white;
                            } else {
                                resourcebgid = R.drawable.rectangle_border_lowgray;
                            }

                            LeaderData leaderData = leaderDataList.get(i);

                            if (leaderDataList != null) {

                                // Overwrites each entry's id with its 1-based position, so the
                                // third entry shows as "3". The rank displayed follows the
                                // server's list order.
                                leaderData.setLeaderId(String.valueOf(i + 1));

                                View viewRow = leaderboardRowView.getView(layoutInflater, null, llay_leaderboard_container,
                                        leaderData, resourcebgid);
                                if (viewRow != null) {
                                    llay_leaderboard_container.addView(viewRow);
                                }
                            }

                        }

                    } else {
                        llay_leaderboard_container.setVisibility(View.GONE);
                    }
                } else {
                    llay_leaderboard_container.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the out-of-stock strip the same way as the leaderboard, with one white background
     * for every row and null entries skipped. It then waits for layout to decide whether the
     * scroll arrow is needed.
     */
    private synchronized void setOSSSku(List<OutOfStockModel> outOfStockModelList) {
        try {
            MyBugfender.Log.d(TAG, "setNearest_OutletsListing");

            if (llay_chilled_oss_sku_in_cooler_container != null) {
                llay_chilled_oss_sku_in_cooler_container.removeAllViews();
                if (outOfStockModelList != null) {

                    if (outOfStockModelList.size() > 0) {

                        llay_chilled_oss_sku_in_cooler_container.setVisibility(View.VISIBLE);

                        OOSSkuRowView OOSSkuRowView = new OOSSkuRowView(getFragmentActivity(), FragmentRetailerHome.this);
                        LayoutInflater layoutInflater = LayoutInflater.from(getFragmentActivity());

                        for (int i = 0; i < outOfStockModelList.size(); i++) {

                            int resourcebgid = R.drawable.rectangle_border_white;

                            OutOfStockModel outOfStockModel = outOfStockModelList.get(i);

                            if (outOfStockModel != null) {

                                View viewRow = OOSSkuRowView.getView(layoutInflater, null, llay_chilled_oss_sku_in_cooler_container,
                                        outOfStockModel, resourcebgid);
                                if (viewRow != null) {
                                    llay_chilled_oss_sku_in_cooler_container.addView(viewRow);
                                }
                            }
                        }

                    } else {
                        llay_chilled_oss_sku_in_cooler_container.setVisibility(View.GONE);
                    }
                } else {
                    llay_chilled_oss_sku_in_cooler_container.setVisibility(View.GONE);
                }
            }

            // Screen width in pixels, captured now and compared after the container has been
            // measured.
            final int ScreenWidth = getResources().getDisplayMetrics().widthPixels;

            llay_chilled_oss_sku_in_cooler_container.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            llay_chilled_oss_sku_in_cooler_container.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);

                            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) llay_chilled_oss_sku_in_cooler_container
                                    .getLayoutParams();

                            final float ContainerWidth = llay_chilled_oss_sku_in_cooler_container.getWidth();
                            MyBugfender.Log
                                    .d(TAG, "ScreenWidth = " + ScreenWidth + " ContainerWidth = " + ContainerWidth);

                            // The arrow shows only when the rows are wider than the screen; for
                            // example, a 1500px container on a 1080px screen shows it, and a 900px
                            // one hides it.
                            if (ScreenWidth < (int) ContainerWidth) {
                                img_next_arrow.setVisibility(View.VISIBLE);
                            } else {
                                img_next_arrow.setVisibility(View.GONE);
                            }

                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MyBugfender.Log.d(TAG, "onViewCreated " + getClass().getSimpleName());
    }

    /**
     * Returns the cached activity, falling back to getActivity() and caching that result. A null
     * result is not kept, since the next call tries again.
     */
    public Activity getFragmentActivity() {
        return activity == null ? activity = getActivity() : activity;
    }

    /**
     * Caches the activity before onCreate runs, so the getFragmentActivity calls there find it.
     */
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

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (asyncTask_UserHome != null && asyncTask_UserHome.progressDialog != null) {
            SystemDismiss = true;
            asyncTask_UserHome.progressDialog.dismiss();
        }
        if (asyncTask_UserUpdate != null && asyncTask_UserUpdate.progressDialog != null) {
            SystemDismiss = true;
            asyncTask_UserUpdate.progressDialog.dismiss();
        }
        StopUserHome();
        StopInfoGetLeaderBoard();
        StopOosSkuDetail();
        StopUserUpdate();
    }

    /**
     * Hides the keyboard first, then dispatches on the clicked view's id. Actions that belong to
     * HomeActivity are forwarded only when the host is a HomeActivity, except the badge list,
     * which casts directly.
     */
    @Override
    public void onClick(View v) {

        CommonUtils.hideSoftKeyboard(v);

        if (v.getId() == R.id.rlay_uploadData) {

            if (getFragmentActivity() != null) {
                if (getFragmentActivity() instanceof HomeActivity) {
                    HomeActivity mHomeActivity = (HomeActivity) getFragmentActivity();
                    if (mHomeActivity != null)
                        mHomeActivity.uploadVHData();
                }
            }

        } else if (v.getId() == R.id.img_add_your_photo) {

            if (userLoginModel != null) {
                // The remove option is offered only when the model currently has a profile image
                // URL.
                boolean isRemove_Image = !TextUtils.isEmpty(userLoginModel.getProfileImageURL());
                Image_Picker_Dialog(v, isRemove_Image);
            }

        } else if (v.getId() == R.id.rlay_coolerimage) {

            if (getFragmentActivity() != null) {
                if (getFragmentActivity() instanceof HomeActivity) {
                    HomeActivity mHomeActivity = (HomeActivity) getFragmentActivity();
                    if (mHomeActivity != null)
                        mHomeActivity.Upload_Cooler_Image();
                }
            }

        } else if (v.getId() == R.id.llay_oss_order) {

            if (getFragmentActivity() != null) {
                if (getFragmentActivity() instanceof HomeActivity) {
                    HomeActivity mHomeActivity = (HomeActivity) getFragmentActivity();
                    if (mHomeActivity != null)
                        mHomeActivity.setOrderRetailerFragment(null);
                }
            }

        } else if (v.getId() == R.id.img_edit) {

            ChangeUserName_Dialog();

        } else if (v.getId() == R.id.img_next_arrow) {

            if (hsview_addmoreimage_parentcontainer != null) {

                // Converts 100dp to pixels for the current density; at density 3.0 each tap
                // scrolls 300px.
                final int scrollvalue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
                        getResources().getDisplayMetrics());

                hsview_addmoreimage_parentcontainer.scrollBy(scrollvalue, 0);
            }

        } else if (v.getId() == R.id.llay_achievement_level_container) {

            HomeActivity mHomeActivity = (HomeActivity) getFragmentActivity();
            if (mHomeActivity != null) mHomeActivity.StartUserBadgeList();

        } else if (v.getId() == R.id.img_refresh) {

            reloadData();

        }
    }

    /**
     * Launches the out-of-stock request only when none is running and the network check passes.
     * From Honeycomb on it uses the thread pool executor so it does not queue behind other tasks
     * on the default serial executor.
     */
    private synchronized void StartOosSkuDetail() {
        if (asyncTask_OosSkuDetail == null && CommonUtils.CheckNetwork(getFragmentActivity(), null)) {
            asyncTask_OosSkuDetail = new AsyncTask_OosSkuDetail();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                asyncTask_OosSkuDetail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "OosSkuDetail");
            } else {
                asyncTask_OosSkuDetail.execute("OosSkuDetail");
            }
        } else if (asyncTask_OosSkuDetail != null) {
        } else if (!CommonUtils.CheckNetworkNoMessage(getFragmentActivity())) {
        }
    }

    /**
     * Cancels with interruption and clears the field so a later start can run; a task that is
     * already cancelled is left alone.
     */
    private synchronized void StopOosSkuDetail() {
        if (asyncTask_OosSkuDetail != null && !asyncTask_OosSkuDetail.isCancelled()) {
            asyncTask_OosSkuDetail.cancel(true);
            asyncTask_OosSkuDetail = null;
        }
    }

    /**
     * Second step of the chain, started from AsyncTask_UserHome.onPostExecute, under the same
     * one-at-a-time and network guard.
     */
    private synchronized void StartInfoGetLeaderBoard() {
        if (asyncTask_InfoGetLeaderBoard == null && CommonUtils.CheckNetwork(getFragmentActivity(), null)) {
            asyncTask_InfoGetLeaderBoard = new AsyncTask_InfoGetLeaderBoard();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                asyncTask_InfoGetLeaderBoard.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "InfoGetLeaderBoard");
            } else {
                asyncTask_InfoGetLeaderBoard.execute("InfoGetLeaderBoard");
            }
        } else if (asyncTask_InfoGetLeaderBoard != null) {
        } else if (!CommonUtils.CheckNetworkNoMessage(getFragmentActivity())) {
        }
    }

    /**
     * Stops the leaderboard request and clears its field; once it is cancelled its onPostExecute
     * does not run, so the out-of-stock request is not started.
     */
    private synchronized void StopInfoGetLeaderBoard() {
        if (asyncTask_InfoGetLeaderBoard != null && !asyncTask_InfoGetLeaderBoard.isCancelled()) {
            asyncTask_InfoGetLeaderBoard.cancel(true);
            asyncTask_InfoGetLeaderBoard = null;
        }
    }

    /**
     * Starts a profile update unless one is already running; the arguments pick the mode, as
     * worked through in doInBackground.
     */
    private synchronized void StartUserUpdate(boolean isPhotoUpload, String FirstName, String LastName) {
        if (asyncTask_UserUpdate == null && CommonUtils.CheckNetwork(getFragmentActivity(), null)) {
            asyncTask_UserUpdate = new AsyncTask_UserUpdate(isPhotoUpload, FirstName, LastName);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                asyncTask_UserUpdate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "UserUpdate");
            } else {
                asyncTask_UserUpdate.execute("UserUpdate");
            }
        } else if (asyncTask_UserUpdate != null) {
        } else if (!CommonUtils.CheckNetworkNoMessage(getFragmentActivity())) {
        }
    }

    /**
     * Called from onDestroy and from a user-cancelled progress dialog. It clears the field, so a
     * new update can be started afterwards.
     */
    private synchronized void StopUserUpdate() {
        if (asyncTask_UserUpdate != null && !asyncTask_UserUpdate.isCancelled()) {
            asyncTask_UserUpdate.cancel(true);
            asyncTask_UserUpdate = null;
        }
    }

    /**
     * Posts the auth token to info/getLeaderBoard, parses the reply into LeaderBoardModel and
     * renders its data. It then starts the out-of-stock request whatever the outcome.
     */
    private class AsyncTask_InfoGetLeaderBoard extends AsyncTask<String, String, Object> {

        private ProgressDialog progressDialog = null;

        private RequestBody formBody = null;

        private String jsonResponse = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The form body is built on the UI thread before the background work starts. The token
            // defaults to an empty string when none is stored.
            FormBody.Builder formBody_Builder = new FormBody.Builder();
            formBody_Builder.add("authToken", mSharedPreferences_Private
                    .getString("sp_authtoken", ""));

            formBody = formBody_Builder.build();
        }

        @Override
        protected Object doInBackground(String... params) {

            // The endpoint URL comes from the stored server prefix index, 0 when unset, plus the
            // request path.
            final String response = new CommonUtils()
                    .OKHTTP_PostConnection(InfoGetLeaderBoard.getURIV2(
                            mSharedPreferences_Private.getInt("sp_prefix_index", 0),
                            "info/getLeaderBoard"), formBody);

            // An empty response, or an activity that is finishing, yields null, which
            // onPostExecute treats as a server failure.
            if (!TextUtils.isEmpty(response) && !getFragmentActivity().isFinishing()) {
                try {

                    // A no-permission response is turned into a failed model with the message
                    // "Token not valid" instead of being parsed.
                    if (WebConfig.NoPermission(response)) {
                        LeaderBoardModel leaderBoardModel = new LeaderBoardModel();
                        leaderBoardModel.setSuccess(false);
                        leaderBoardModel.setMessage("Token not valid");
                        return leaderBoardModel;
                    }

                    // Parsing through JSONObject first rejects malformed JSON. The exception is
                    // caught and null is returned; valid JSON is re-serialized and handed to Gson.
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null) {

                        jsonResponse = jsonObject.toString();

                        Gson gson = new Gson();

                        return gson.fromJson(jsonResponse, LeaderBoardModel.class);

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

            // Only a successful model with non-null data changes the screen. A failed model is
            // ignored, and null only logs the server-down message.
            try {
                if (!getFragmentActivity().isFinishing()) {

                    if (result != null) {

                        if (result instanceof LeaderBoardModel) {
                            LeaderBoardModel leaderBoardModel = (LeaderBoardModel) result;

                            if (leaderBoardModel.getSuccess()) {

                                if (leaderBoardModel.getData() != null) {
                                    setLeaderBoard(leaderBoardModel.getData());
                                }

                                MyBugfender.Log.d(TAG, "InfoGetLeaderBoard Parsing Successfully.");
                            }
                        }

                    } else {
                        MyBugfender.Log.d(TAG, getString(R.string.server_down_message));
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs even after a failure or exception so the chain always moves on; the field is
            // cleared afterwards.
            StartOosSkuDetail();

            asyncTask_InfoGetLeaderBoard = null;
        }

    }

    /**
     * Last step of the chain. It posts the token, plus the outlet code when the model has one, to
     * oosSku/detail and renders stockDetail.outOfStock into the SKU strip.
     */
    private class AsyncTask_OosSkuDetail extends AsyncTask<String, String, Object> {

        private ProgressDialog progressDialog = null;

        private RequestBody formBody = null;

        private String jsonResponse = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            FormBody.Builder formBody_Builder = new FormBody.Builder();
            formBody_Builder.add("authToken", mSharedPreferences_Private
                    .getString("sp_authtoken", ""));

            // Without a non-empty outlet code the request is sent with the token alone.
            if (userLoginModel != null && !TextUtils.isEmpty(userLoginModel.getOutletCode())) {

                formBody_Builder.add("outletCode", userLoginModel.getOutletCode());

            }

            formBody = formBody_Builder.build();
        }

        @Override
        protected Object doInBackground(String... params) {

            final String response = new CommonUtils()
                    .OKHTTP_PostConnection(OosSkuDetail.getURIV2(
                            mSharedPreferences_Private.getInt("sp_prefix_index", 0),
                            "oosSku/detail"), formBody);

            if (!TextUtils.isEmpty(response) && !getFragmentActivity().isFinishing()) {
                try {

                    if (WebConfig.NoPermission(response)) {
                        OosSkuDetailModel oosSkuDetailModel = new OosSkuDetailModel();
                        oosSkuDetailModel.setSuccess(false);
                        oosSkuDetailModel.setMessage("Token not valid");
                        return oosSkuDetailModel;
                    }

                    final JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null) {

                        jsonResponse = jsonObject.toString();

                        final Gson gson = new Gson();

                        return gson.fromJson(jsonResponse, OosSkuDetailModel.class);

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
                if (!getFragmentActivity().isFinishing()) {

                    if (result != null) {

                        if (result instanceof OosSkuDetailModel) {
                            OosSkuDetailModel oosSkuDetailModel = (OosSkuDetailModel) result;

                            if (oosSkuDetailModel.getSuccess()) {

                                // Each level of stockDetail.outOfStock must be non-null before
                                // setOSSSku runs; a missing list leaves the previous rows on
                                // screen.
                                if (oosSkuDetailModel.getStockDetail() != null) {

                                    StockDetailModel stockDetailModel = oosSkuDetailModel.getStockDetail();

                                    if (stockDetailModel != null) {
                                        if (stockDetailModel.getOutOfStock() != null) {
                                            setOSSSku(stockDetailModel.getOutOfStock());
                                        }
                                    }
                                }

                                MyBugfender.Log.d(TAG, "OosSkuDetail Parsing Successfully.");
                            }
                        }

                    } else {
                        MyBugfender.Log.d(TAG, getString(R.string.server_down_message));
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Clearing the field is the only cleanup; no further request follows this one.
            asyncTask_OosSkuDetail = null;
        }

    }

    /**
     * Sends a multipart profile update in one of three modes chosen by its arguments: photo
     * upload, name change or photo removal. It shows a progress dialog meanwhile and, on success,
     * mirrors the change into the login model and preferences.
     */
    private class AsyncTask_UserUpdate extends AsyncTask<String, Integer, Object> {

        private ProgressDialog progressDialog = null;

        private MultipartBody.Builder multipartBodyBuilder = null;

        private boolean isPhotoUpload = false;

        private String FirstName = null, LastName = null;

        public AsyncTask_UserUpdate(boolean isPhotoUpload, String FirstName, String LastName) {
            this.isPhotoUpload = isPhotoUpload;
            this.FirstName = FirstName;
            this.LastName = LastName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Cleared before the dialog is shown, so a back press during the request is seen by
            // onDismiss as a user cancel.
            SystemDismiss = false;

            progressDialog = getProgressDialog();

            multipartBodyBuilder = new MultipartBody.Builder();
            multipartBodyBuilder.setType(MultipartBody.FORM);

            // The photo part is added only in upload mode and only when setPreviewMedia produced a
            // path. It is sent under the field name "file" with filename as its name.
            if (isPhotoUpload && !TextUtils.isEmpty(filePath)) {
                multipartBodyBuilder.addFormDataPart("file", filename,
                        RequestBody.create(MEDIA_TYPE_JPG, new File(filePath)));
            }

            // Each name part is sent only when non-empty, and the auth token is added in every
            // mode.
            if (!TextUtils.isEmpty(FirstName))
                multipartBodyBuilder.addFormDataPart("firstName", FirstName);

            if (!TextUtils.isEmpty(LastName))
                multipartBodyBuilder.addFormDataPart("lastName", LastName);

            multipartBodyBuilder.addFormDataPart("authToken", mSharedPreferences_Private
                    .getString("sp_authtoken", ""));

        }

        @Override
        protected Object doInBackground(String... params) {

            String URL = null;

            // Not uploading and missing either name means removal. For example (false, null, null)
            // calls user/removeProfilePicture, (false, "a", "b") calls user/update, and (true,
            // null, null) also calls user/update.
            if (!isPhotoUpload && (TextUtils.isEmpty(FirstName) || TextUtils.isEmpty(LastName))) {

                if (userLoginModel != null) {
                    // A null or false retailer flag selects the V1 endpoint, and true selects V2.
                    if (userLoginModel.getIsRetailer() == null || !userLoginModel.getIsRetailer())
                        URL = UserUpdate.getURIV1(
                                mSharedPreferences_Private.getInt("sp_prefix_index", 0),
                                "user/removeProfilePicture");
                    else
                        URL = UserUpdate.getURIV2(
                                mSharedPreferences_Private.getInt("sp_prefix_index", 0),
                                "user/removeProfilePicture");
                }

            } else {

                if (userLoginModel != null) {
                    if (userLoginModel.getIsRetailer() == null || !userLoginModel.getIsRetailer())
                        URL = UserUpdate.getURIV1(
                                mSharedPreferences_Private.getInt("sp_prefix_index", 0),
                                "user/update");
                    else
                        URL = UserUpdate.getURIV2(
                                mSharedPreferences_Private.getInt("sp_prefix_index", 0),
                                "user/update");
                }

            }

            final String response = new CommonUtils().OKHTTP_PostConnection(URL, multipartBodyBuilder.build());

            // Same response handling as the other tasks: empty or finishing gives null, no
            // permission gives a failed model, otherwise Gson parses into UserUpdateModel.
            if (!TextUtils.isEmpty(response) && !getFragmentActivity().isFinishing()) {
                try {

                    if (WebConfig.NoPermission(response)) {
                        UserUpdateModel userUpdateModel = new UserUpdateModel();
                        userUpdateModel.setSuccess(false);
                        userUpdateModel.setMessage("Token not valid");
                        return userUpdateModel;
                    }

                    final JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null) {
                        final String jsonResponse = jsonObject.toString();

                        final Gson gson = new Gson();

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
                // The dialog is dismissed with SystemDismiss set true, before anything else, so
                // onDismiss does not cancel this already finished task.
                if (progressDialog != null) {
                    SystemDismiss = true;
                    progressDialog.dismiss();
                }

                if (!getFragmentActivity().isFinishing()) {

                    if (result != null) {

                        if (result instanceof UserUpdateModel) {
                            UserUpdateModel userUpdateModel = (UserUpdateModel) result;

                            if (userUpdateModel.getSuccess()) {

                                if (userLoginModel != null) {

                                    // Repeats the mode test from doInBackground to apply the same
                                    // change locally. Removal clears the URL, an upload stores the
                                    // local crop path, and each non-empty name replaces the old
                                    // one.
                                    if (!isPhotoUpload && (TextUtils.isEmpty(FirstName) || TextUtils.isEmpty(LastName))) {
                                        userLoginModel.setProfileImageURL("");
                                        MyBugfender.Log.d(TAG, "UserRemoveProfilePicture Parsing Successfully.");
                                    } else {

                                        if (isPhotoUpload) userLoginModel.setProfileImageURL(filePath);
                                        if (!TextUtils.isEmpty(FirstName)) userLoginModel.setFirstName(FirstName);
                                        if (!TextUtils.isEmpty(LastName)) userLoginModel.setLastName(LastName);

                                        MyBugfender.Log.d(TAG, "UserUpdate Parsing Successfully.");
                                    }

                                    // Stores the whole edited model as JSON under the same key
                                    // that AsyncTask_UserHome writes. commit writes synchronously,
                                    // so the stored copy is current before the header is redrawn.
                                    SharedPreferences.Editor mEditor = mSharedPreferences_Private.edit();

                                    Gson gson = new Gson();
                                    String jsonResponse = gson.toJson(userLoginModel);

                                    if (!TextUtils.isEmpty(jsonResponse))
                                        mEditor.putString("sp_userlogin_response", jsonResponse);

                                    mEditor.commit();

                                    // Redraws the header from the edited model without notifying
                                    // HomeActivity.
                                    showLoginModel(false);
                                }

                                // The server's message is shown in an OK alert after a successful
                                // update.
                                MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
                                myAlertDialog.setMyAlertDialog(0, null,
                                        "" + userUpdateModel.getMessage(), true, getString(R.string.alert_OK), false, null,
                                        false, null, null);
                                myAlertDialog.show();

                            } else {
                                // When isTokenInvaild returns true no alert is shown here;
                                // otherwise the server's failure message is displayed.
                                if (!LogoutUtils.isTokenInvaild(getFragmentActivity(), userUpdateModel.getMessage())) {

                                    MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
                                    myAlertDialog.setMyAlertDialog(0, null,
                                            "" + userUpdateModel.getMessage(), true, getString(R.string.alert_OK), false,
                                            null, false, null, null);
                                    myAlertDialog.show();

                                }
                            }
                        }

                    } else {
                        // A null result means no usable reply, and a server-down alert with a
                        // network icon is shown.
                        MyBugfender.Log.d(TAG, getString(R.string.server_down_message));

                        MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
                        myAlertDialog.setMyAlertDialog(R.drawable.ic_network,
                                getString(R.string.server_down_title),
                                getString(R.string.server_down_message), true, getString(R.string.alert_OK), false, null,
                                false, null, null);
                        myAlertDialog.show();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            asyncTask_UserUpdate = null;
        }

    }

    /**
     * Creates and immediately shows a title-less progress dialog. Back cancels it but an outside
     * touch does not. Its dismissal is routed to onDismiss, and the caller keeps the returned
     * dialog so it can dismiss it later.
     */
    private ProgressDialog getProgressDialog() {
        final ProgressDialog mProgressDialog = new ProgressDialog(getFragmentActivity());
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

    /**
     * A dismissal not caused by code means the user backed out. The handler does not check which
     * dialog closed, so it cancels both the profile update and the user/home request. A cancelled
     * user/home never starts the leaderboard, so the whole chain stops.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {

        if (!SystemDismiss) {

            MyBugfender.Log.d(TAG, "onDismiss StopUserUpdate");
            StopUserUpdate();

            StopUserHome();
        }
    }

    /**
     * First step of the chain. With a progress dialog showing, it posts the token under the key
     * "AuthToken" to user/home. On success it stores the reply, replaces userLoginModel and
     * redraws the header, and in every case it then starts the leaderboard request.
     */
    private class AsyncTask_UserHome extends AsyncTask<String, String, Object> {

        private ProgressDialog progressDialog = null;

        private RequestBody formBody = null;

        private String jsonResponse = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            SystemDismiss = false;

            progressDialog = getProgressDialog();

            FormBody.Builder formBody_Builder = new FormBody.Builder();
            formBody_Builder.add("AuthToken", mSharedPreferences_Private
                    .getString("sp_authtoken", ""));

            formBody = formBody_Builder.build();
        }

        @Override
        protected Object doInBackground(String... params) {

            final String response = new CommonUtils()
                    .OKHTTP_PostConnection(UserHome.getURIV2(
                            mSharedPreferences_Private.getInt("sp_prefix_index", 0),
                            "user/home"), formBody);

            if (!TextUtils.isEmpty(response) && !getFragmentActivity().isFinishing()) {
                try {

                    if (WebConfig.NoPermission(response)) {
                        // This local model only carries the "Token not valid" failure; it does not
                        // replace the fragment's userLoginModel field.
                        UserLoginModel userLoginModel = new UserLoginModel();
                        userLoginModel.setSuccess(false);
                        userLoginModel.setMessage("Token not valid");
                        return userLoginModel;
                    }

                    final JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null) {

                        // Keeps the normalized reply text so onPostExecute can store the server's
                        // JSON as it came, rather than a re-serialized model.
                        jsonResponse = jsonObject.toString();

                        final Gson gson = new Gson();

                        return gson.fromJson(jsonResponse, UserLoginModel.class);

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

                        if (result instanceof UserLoginModel) {
                            UserLoginModel localUserLoginModel = (UserLoginModel) result;

                            if (localUserLoginModel.getSuccess()) {
                                SharedPreferences.Editor mEditor = mSharedPreferences_Private.edit();

                                // The stored login JSON is replaced only when the reply text is
                                // non-empty; commit makes the write synchronous.
                                if (!TextUtils.isEmpty(jsonResponse))
                                    mEditor.putString("sp_userlogin_response", jsonResponse);

                                mEditor.commit();

                                // The fresh model replaces the field before the redraw, and true
                                // also pushes it to HomeActivity.
                                userLoginModel = localUserLoginModel;

                                showLoginModel(true);

                                MyBugfender.Log.d(TAG, "UserHome Parsing Successfully.");
                            } else {

                                // A failed reply shows the server's message unless isTokenInvaild
                                // returns true for it.
                                if (!LogoutUtils.isTokenInvaild(getFragmentActivity(),
                                        localUserLoginModel.getMessage())) {

                                    MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
                                    myAlertDialog.setMyAlertDialog(0, null,
                                            "" + localUserLoginModel.getMessage(), true, getString(R.string.alert_OK),
                                            false, null, false, null, null);
                                    myAlertDialog.show();

                                }

                            }
                        }

                    } else {
                        MyBugfender.Log.d(TAG, getString(R.string.server_down_message));

                        MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
                        myAlertDialog.setMyAlertDialog(R.drawable.ic_network,
                                getString(R.string.server_down_title),
                                getString(R.string.server_down_message), true, getString(R.string.alert_OK), false, null,
                                false, null, null);
                        myAlertDialog.show();

                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The leaderboard request starts after success, failure or a null result alike.
            StartInfoGetLeaderBoard();

            asyncTask_UserHome = null;
        }

    }

    /**
     * Entry point of the chain, called from reloadData. A run already in progress, or a failed
     * network check, means nothing new is started.
     */
    private synchronized void StartUserHome() {
        if (asyncTask_UserHome == null && CommonUtils.CheckNetwork(getFragmentActivity(), null)) {
            asyncTask_UserHome = new AsyncTask_UserHome();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                asyncTask_UserHome.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "UserHome");
            } else {
                asyncTask_UserHome.execute("UserHome");
            }
        } else if (asyncTask_UserHome != null) {
        } else if (!CommonUtils.CheckNetworkNoMessage(getFragmentActivity())) {
        }
    }

    private synchronized void StopUserHome() {
        if (asyncTask_UserHome != null && !asyncTask_UserHome.isCancelled()) {
            asyncTask_UserHome.cancel(true);
            asyncTask_UserHome = null;
        }
    }

    /**
     * Null until the image picker has been opened once.
     */
    public View getAnchorview_Selected() {
        return anchorview_selected;
    }

    /**
     * Records which view asked for an image, then shows a title-less dialog with gallery, camera,
     * cancel and, when isRemove_Image is true, remove options. Each option dismisses the dialog
     * before acting; the field it checks is assigned before show, so it is set by the time a click
     * arrives.
     */
    private void Image_Picker_Dialog(View anchorview, boolean isRemove_Image) {

        anchorview_selected = anchorview;

        AlertDialog.Builder builder = new AlertDialog.Builder(getFragmentActivity());

        LayoutInflater mLayoutInflater = LayoutInflater.from(getFragmentActivity());

        final View view = mLayoutInflater.inflate(R.layout.dialog_gallery_camera_layout, null);

        TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_title.setTypeface(medium);

        TextView txt_gallery = (TextView) view.findViewById(R.id.txt_gallery);
        txt_gallery.setTypeface(regular);
        txt_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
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
            public void onClick(View arg0) {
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
            txt_remove_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (alertDialog != null) {
                        alertDialog.dismiss();

                        // Removal starts only when the picker came from the profile photo view;
                        // the (false, null, null) arguments select the remove endpoint.
                        if (getAnchorview_Selected().getId() == R.id.img_add_your_photo) {

                            StartUserUpdate(false, null, null);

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
            public void onClick(View arg0) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });

        builder.setView(view);

        alertDialog = builder.create();

        alertDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        // Setting the cancelable to false (when a user touches outside of the alert dialog it won't close)
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.show();

    }

    /**
     * Asks any app that can pick from external images for a photo. The result returns to
     * onActivityResult with the gallery request code, and a launch failure such as no matching app
     * shows a toast.
     */
    private void OpenGallery() {
        try {
            Intent Gallery_Intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            Gallery_Intent.setType("image/*");
            // gallery request code
            startActivityForResult(Gallery_Intent, 9163);
            MyBugfender.Log.d(TAG, "Gallery_Intent");
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.ShowToast(getFragmentActivity(), getString(R.string.gallery_not_available_message), Toast.LENGTH_LONG,
                    Gravity.TOP, getResources().getDimension(R.dimen.yOffset));
        }
    }

    /**
     * Creates a cache-file URI, keeps it in fileUri and passes it as EXTRA_OUTPUT so the camera
     * writes the photo there. The result returns with the camera request code, and a launch
     * failure shows a toast.
     */
    private void OpenCamera() {
        try {

            fileUri = getCropedFileDestination(getFragmentActivity(), IMAGE_PREFIX, IMAGE_EXTENSION);

            Intent Camera_Intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Camera_Intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

            // camera request code
            startActivityForResult(Camera_Intent, 9164);

            MyBugfender.Log.d(TAG, "Camera_Intent");

        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.ShowToast(getFragmentActivity(), getString(R.string.camera_not_available_message), Toast.LENGTH_LONG,
                    Gravity.TOP, getResources().getDimension(R.dimen.yOffset));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        MyBugfender.Log.d(TAG, getClass().getSimpleName() + " onActivityResult requestCode = " + requestCode
                + " resultCode = " + resultCode);

        MyBugfender.Log.d(TAG, "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);

        if (requestCode == 9163 && resultCode == Activity.RESULT_OK) {
            if (result != null) {
                beginCrop(result.getData());
            }
        } else if (requestCode == 9164 && resultCode == Activity.RESULT_OK) {
            beginCrop(fileUri);
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, result);
        }
    }


    /**
     * Crop settings: a square 10:10 aspect, output at most 720 by 720 pixels, saved at JPEG
     * quality 90.
     */
    public static final class CROP_DETAIL {
        public static final int ASPECT_X = 10;
        public static final int ASPECT_Y = 10;
        public static final int MAX_WIDTH = 720;
        public static final int MAX_HEIGHT = 720;
        public static final int QUALITY = 90;
    }

    /**
     * The timestamp has one-second resolution. Each call also overwrites the filename field, so
     * the upload uses the name from the last call, which is the crop destination.
     */
    private String getUniqueImageName(String prefix, String extension) {
        final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        filename = prefix + timeStamp + extension;
        return filename;
    }

    /**
     * Only builds a URI for a file in the app's external cache directory; the file itself is
     * written later by the camera or the crop step.
     */
    private Uri getCropedFileDestination(Context context, String prefix, String extension) {

        final File file = new File(context.getExternalCacheDir(),
                getUniqueImageName(prefix, extension));

        return Uri.fromFile(file);
    }

    /**
     * Crops into a new cache file. Starting it with this fragment sends the result to this
     * fragment's onActivityResult under Crop.REQUEST_CROP.
     */
    private void beginCrop(Uri source) {

        Crop.of(source, getCropedFileDestination(getFragmentActivity(), IMAGE_PREFIX, IMAGE_EXTENSION))
                .withAspect(CROP_DETAIL.ASPECT_X, CROP_DETAIL.ASPECT_Y)
                .withMaxSize(CROP_DETAIL.MAX_WIDTH, CROP_DETAIL.MAX_HEIGHT)
                .withImageQuality(CROP_DETAIL.QUALITY).start(getFragmentActivity(), FragmentRetailerHome.this);

    }

    /**
     * A successful crop passes its output URI on for upload, a crop error shows its message in a
     * toast, and a cancelled crop is ignored.
     */
    private void handleCrop(int resultCode, Intent result) {

        if (resultCode == Activity.RESULT_OK) {
            if (result != null) {
                setPreviewMedia(Crop.getOutput(result));
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            CommonUtils.ShowToast(getFragmentActivity(), Crop.getError(result).getMessage(), Toast.LENGTH_LONG,
                    Gravity.TOP, getResources().getDimension(R.dimen.yOffset));
        }
    }

    /**
     * Resolves the cropped URI to a file path and stores it in filePath, where the upload task
     * reads it. The upload starts only for a non-empty path and when the picker was opened from
     * the profile photo view.
     */
    private void setPreviewMedia(Uri contentUri) {

        filePath = new UriFileUtils(getFragmentActivity(), contentUri).getFilePath();

        if (!TextUtils.isEmpty(filePath)) {
            if (getAnchorview_Selected() != null) {
                if (getAnchorview_Selected().getId() == R.id.img_add_your_photo) {

                    StartUserUpdate(true, null, null);

                }
            }
        }

    }

    /**
     * Builds a name-edit dialog that back cannot cancel. The submit button and the Done or Search
     * key on the last-name field share one path: validate, read both trimmed names, hide the
     * keyboard, dismiss, then start a name update. The local dialog shadows the picker dialog
     * field, which stays untouched.
     */
    private void ChangeUserName_Dialog() {

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getFragmentActivity(), R.style.Theme_MyAlertDialog);
        mBuilder.setTitle(null);
        mBuilder.setIcon(0);
        mBuilder.setCancelable(false);

        LayoutInflater mLayoutInflater = LayoutInflater.from(getFragmentActivity());
        final View rootview_item = mLayoutInflater.inflate(R.layout.dialog_changeusername_layout, null);

        final ChangeUserNameViewHolder changeUserNameViewHolder = new ChangeUserNameViewHolder(rootview_item);

        mBuilder.setView(rootview_item);

        final AlertDialog alertDialog = mBuilder.create();

        changeUserNameViewHolder.img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.alerthideSoftKeyboard(alertDialog);
                if (alertDialog != null) alertDialog.dismiss();
            }
        });

        changeUserNameViewHolder.edt_lastname.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                MyBugfender.Log.d(TAG, "onEditorAction actionId = > " + actionId);
                // Returns true for Done or Search even when validation fails, which consumes the
                // action; any other action returns false for default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    if (checkChangeUserNameValidation(changeUserNameViewHolder)) {

                        String FirstName = changeUserNameViewHolder.edt_firstname.getText().toString().trim();
                        String LastName = changeUserNameViewHolder.edt_lastname.getText().toString().trim();

                        CommonUtils.alerthideSoftKeyboard(alertDialog);
                        if (alertDialog != null) {
                            alertDialog.dismiss();

                            StartUserUpdate(false, FirstName, LastName);
                        }

                    }
                    return true;
                }
                return false;
            }
        });

        changeUserNameViewHolder.txt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (checkChangeUserNameValidation(changeUserNameViewHolder)) {

                    String FirstName = changeUserNameViewHolder.edt_firstname.getText().toString().trim();
                    String LastName = changeUserNameViewHolder.edt_lastname.getText().toString().trim();

                    CommonUtils.alerthideSoftKeyboard(alertDialog);
                    if (alertDialog != null) {
                        alertDialog.dismiss();

                        StartUserUpdate(false, FirstName, LastName);
                    }

                }

            }
        });

        // Both the support and the framework window feature requests ask for a dialog without a
        // title.
        alertDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Setting the cancelable to false (when a user touches outside of the alert dialog it won't close)
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.show();

    }

    /**
     * Looks up the name dialog's views once and applies the fonts. It relies on onCreate having
     * loaded medium and regular.
     */
    private class ChangeUserNameViewHolder {

        TextView txt_Title = null;
        ImageView img_close = null;

        TextInputLayout til_firstname = null;
        EditText edt_firstname = null;

        TextInputLayout til_lastname = null;
        EditText edt_lastname = null;

        TextView txt_submit = null;

        public ChangeUserNameViewHolder(View item) {

            txt_Title = (TextView) item.findViewById(R.id.txt_Title);
            txt_Title.setTypeface(medium);

            img_close = (ImageView) item.findViewById(R.id.img_close);

            til_firstname = (TextInputLayout) item.findViewById(R.id.til_firstname);
            til_firstname.setTypeface(regular);

            edt_firstname = (EditText) item.findViewById(R.id.edt_firstname);
            edt_firstname.setTypeface(regular);

            til_lastname = (TextInputLayout) item.findViewById(R.id.til_lastname);
            til_lastname.setTypeface(regular);

            edt_lastname = (EditText) item.findViewById(R.id.edt_lastname);
            edt_lastname.setTypeface(regular);

            txt_submit = (TextView) item.findViewById(R.id.txt_submit);
            txt_submit.setTypeface(medium);
        }
    }

    /**
     * The first name is checked before the last name and the method returns at the first blank
     * field, so at most one field shakes. A blank first name shakes its text input layout, while a
     * blank last name shakes the edit text itself.
     */
    private boolean checkChangeUserNameValidation(ChangeUserNameViewHolder changeUserNameViewHolder) {
        // Check whether the first and last name fields are blank
        if (!blankValidator.IsValid(changeUserNameViewHolder.edt_firstname, true)) {
            changeUserNameViewHolder.til_firstname.startAnimation(AnimationUtils.loadAnimation(getFragmentActivity(), R.anim.shake));
            return false;
        } else if (!blankValidator.IsValid(changeUserNameViewHolder.edt_lastname, true)) {
            changeUserNameViewHolder.edt_lastname.startAnimation(AnimationUtils.loadAnimation(getFragmentActivity(), R.anim.shake));
            return false;
        }

        return true;
    }
}
