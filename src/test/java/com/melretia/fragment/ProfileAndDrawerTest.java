/*
 * Drives the logged-in home screen under Robolectric to check the profile screen, its tabs and the
 * other drawer entries against the test server's data. Each test logs in through the shared base
 * case and opens a screen with the private helpers. It then acts on the views and checks both the
 * UI and what the server or the app's shared preferences now hold. The helpers idle the main
 * looper after an action so that fragment transactions and posted work finish before a lookup.
 * Several tests start the app again with launch() to check what survives a restart.
 */
package com.melretia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melretia.AppTestCase;
import com.melretia.activity.HomeActivity;
import com.melretia.activity.LoginActivity;
import com.melretia.activity.R;
import com.melretia.fragment.retailer.DialogFragmentPrivacyPolicy;
import com.melretia.fragment.retailer.DialogFragmentTermsAndConditions;
import com.melretia.model.UserLoginModel;
import com.melretia.utility.GsonParserUtils;
import com.melretia.utility.MyAlertDialog;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

public class ProfileAndDrawerTest extends AppTestCase {

    /** Taps a drawer item and returns the fragment that the home screen shows under the tag. */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T open(HomeActivity home, int item, Class<T> type) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Idling runs the fragment transaction that the drawer action posted; without it the
        // lookup by tag below would find nothing yet.
        shadowOf(Looper.getMainLooper()).idle();
        // Drawer fragments are tagged with their simple class name, so the cast is unchecked and
        // the result is null if the screen added no fragment under that tag.
        return (T) home.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    /** Waits for the app's message alert and returns it. */
    private static MyAlertDialog alert() throws Exception {
        // Both checks are needed because a dismissed alert stays the latest dialog until a new one
        // is created, and another kind of dialog may be the latest one.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyAlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (MyAlertDialog) ShadowDialog.getLatestDialog();
    }

    private static SharedPreferences prefs() {
        // Reads the app's own preferences file directly, so tests can see what the screens stored,
        // such as the auth token.
        return RuntimeEnvironment.getApplication().getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);
    }

    private JsonObject user(int index) {
        // Reads a user record straight from the test server's data; the consumer tests read index
        // 2, whose password starts as consumer123.
        return server.data.getAsJsonArray("users").get(index).getAsJsonObject();
    }

    /** The width of the picture that the view shows (the last layer of a fade-in). */
    private static int shown(ImageView view) {
        // Gives a fade-in 100 ms of looper time to advance before the drawable is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Drawable drawable = view.getDrawable();
        if (drawable instanceof LayerDrawable) {
            // During or after a fade the view holds a LayerDrawable whose last layer is the new
            // picture, and that layer is the one measured.
            drawable = ((LayerDrawable) drawable).getDrawable(((LayerDrawable) drawable).getNumberOfLayers() - 1);
        }
        // getCurrent resolves a wrapping drawable to the one it shows, and an empty view gives 0,
        // so a 30-pixel photo reads 30 and a cleared view reads something else.
        return drawable == null ? 0 : drawable.getCurrent().getIntrinsicWidth();
    }

    /** The page that the screen's MyWebView loaded last. */
    private static String page(View root) {
        // Takes the container's first child as the WebView; its shadow records the last URL passed
        // to it, including a swapped-in error page.
        return shadowOf((WebView) ((ViewGroup) root.findViewById(R.id.llay_webview_container)).getChildAt(0)).getLastLoadedUrl();
    }

    /** The tab fragment of the given type inside the profile screen. */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T tab(HomeActivity home, int item, Class<T> type) {
        // Opens the profile screen again on each call, then returns the first fragment of the
        // asked type that its child manager holds.
        for (Fragment f : open(home, item, FragmentProfile.class).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        // Failing here keeps a missing tab from showing up later as a NullPointerException.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void typeNewPassword(View screen, String password, String retype) {
        ((EditText) screen.findViewById(R.id.edt_password)).setText(password);
        ((EditText) screen.findViewById(R.id.edt_retype_password)).setText(retype);
        // The update button reads both fields when it is clicked, so they must be set first.
        screen.findViewById(R.id.txt_update_password).performClick();
    }

    private static boolean askedForExemption(Activity activity) {
        boolean asked = false;
        // Drains every started activity intent, so a later call on the same activity sees only
        // intents started after this one.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // The |= keeps the result true once any intent matches, and the data must name this
            // app's own package.
            asked |= Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS.equals(intent.getAction())
                    && ("package:" + activity.getPackageName()).equals(intent.getDataString());
        }
        return asked;
    }

    @Test
    public void profilePhotoIsUploadedThenRemoved() throws Exception {
        HomeActivity home = login(CONSUMER, "consumer123");
        FragmentProfile profile = open(home, R.id.nav_consumer_profile, FragmentProfile.class);
        ImageView photo = profile.getView().findViewById(R.id.img_add_your_photo);
        // The user picks a 40x30 picture from the gallery; the crop screen answers with its 30x30 square.
        photo.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Without a photo, the picker hides its remove option.
        assertFalse(picker.findViewById(R.id.txt_remove_image).isShown());
        picker.findViewById(R.id.txt_gallery).performClick();
        File picked = new File(home.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ShadowActivity shadow = shadowOf(home);
        // Taking the for-result record keeps its request code, so receiveResult below reaches the
        // screen's onActivityResult the way a real gallery reply would.
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent cropIntent = shadow.getNextStartedActivityForResult().intent;
        // The crop screen is built from the captured intent, and its result code and intent are
        // handed back to the home screen as the crop reply.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).create().get();
        shadow.receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        alert().getButton(Dialog.BUTTON_POSITIVE).performClick();
        // By the time the alert has been shown and confirmed, the server holds a .jpg path for the
        // user.
        assertTrue(user(2).get("profileImageURL").getAsString().endsWith(".jpg"));
        // The shown width of 30 matches the cropped square, not the 40-pixel-wide original.
        waitFor(() -> shown(photo) == 30);

        // With a photo, the picker offers to remove it.
        photo.performClick();
        // The remove option is now offered, and tapping it clears the stored URL on the server to
        // an empty string.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_remove_image).performClick();
        alert();
        assertEquals("", user(2).get("profileImageURL").getAsString());
        // No saved image path containing /IMG_ may remain in the preferences after removal.
        assertFalse(prefs().getAll().toString().contains("/IMG_"));
        waitFor(() -> shown(photo) != 30);
    }

    @Test
    public void changedPasswordLogsOutAndTheNewOneLogsIn() throws Exception {
        HomeActivity home = login(CONSUMER, "consumer123");
        View screen = tab(home, R.id.nav_consumer_profile, FragmentResetPassword.class).getView();
        // The same password with a trailing space in both fields is accepted and sent trimmed.
        typeNewPassword(screen, "abc1 ", "abc1 ");
        MyAlertDialog done = alert();
        assertEquals("abc1", user(2).get("password").getAsString());
        // Confirming the success alert logs the user out and leads back to the login screen.
        done.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Logout clears the auth token; the "" default also covers a removed key.
        assertEquals("", prefs().getString("sp_authtoken", ""));
        LoginActivity login = next(home, LoginActivity.class);
        typeLogin(login, CONSUMER, "abc1");
        // The login reply comes back asynchronously, so the test waits until the login screen has
        // started its next activity before checking that it is the home screen.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        next(login, HomeActivity.class);
    }

    @Test
    public void passwordChangeRefusesBlankFieldsAndADifferingRetype() throws Exception {
        HomeActivity home = login(CONSUMER, "consumer123");
        View screen = tab(home, R.id.nav_consumer_profile, FragmentResetPassword.class).getView();
        // The checks run in this order: blank new password, then blank retype, then a mismatch. A
        // retype of a single space counts as blank.
        typeNewPassword(screen, "", "");
        assertEquals(home.getString(R.string.reset_password_blank_new_password), ShadowToast.getTextOfLatestToast());
        typeNewPassword(screen, "abc1", " ");
        assertEquals(home.getString(R.string.reset_password_blank_confirm_password), ShadowToast.getTextOfLatestToast());
        typeNewPassword(screen, "abc1", "abc2");
        assertEquals(home.getString(R.string.confirmpassword_not_valid), ShadowToast.getTextOfLatestToast());
        // After idling, no MyAlertDialog has appeared and the server password is unchanged, so
        // none of the three attempts reached the server.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof MyAlertDialog);
        assertEquals("consumer123", user(2).get("password").getAsString());
    }

    @Test
    public void onceInADaySwitchKeepsItsSetting() throws Exception {
        HomeActivity home = login(EMPLOYEE, "employee123");
        Switch once = tab(home, R.id.nav_employee_profile, FragmentResetPassword.class).getView().findViewById(R.id.switch_yesno);
        // The switch starts checked, and turning it off writes false to the preferences at once.
        assertTrue(once.isChecked());
        once.performClick();
        assertFalse(prefs().getBoolean("sp_onceinaday", true));
        // The app started again shows the kept setting.
        HomeActivity again = next(launch(), HomeActivity.class);
        once = tab(again, R.id.nav_employee_profile, FragmentResetPassword.class).getView().findViewById(R.id.switch_yesno);
        assertFalse(once.isChecked());
    }

    @Test
    public void earningsPointsShowTheUsersRows() throws Exception {
        HomeActivity home = login(EMPLOYEE, "employee123");
        ViewGroup rows = tab(home, R.id.nav_employee_profile, FragmentEarningsPoints.class).getView().findViewById(R.id.llay_earningspoints_container);
        // Waits for the asynchronous load, then requires exactly one row: 150 points for a welcome
        // bonus.
        waitFor(() -> rows.getChildCount() > 0);
        assertEquals(1, rows.getChildCount());
        assertEquals("150", ((TextView) rows.getChildAt(0).findViewById(R.id.txt_points)).getText().toString());
        assertEquals("Welcome bonus", ((TextView) rows.getChildAt(0).findViewById(R.id.txt_reason)).getText().toString());
    }

    @Test
    public void helpOpensTheLoginRepliesLinkOrTheAppsOwn() throws Exception {
        HomeActivity home = login(CONSUMER, "consumer123");
        // The help link comes from the stored login reply, and the suffix check shows it points at
        // the server's help page.
        String link = GsonParserUtils.getUserLoginModel(home).getHelpLinkUrl();
        assertTrue(link, link.endsWith("/pages/help"));
        View screen = open(home, R.id.nav_consumer_help, FragmentHelp.class).getView();
        assertEquals(link, page(screen));
        // A failed load shows the bundled connectivity page.
        WebView web = (WebView) ((ViewGroup) screen.findViewById(R.id.llay_webview_container)).getChildAt(0);
        // Simulates a failed load by calling the client's error callback with an error code; the
        // screen answers by loading its bundled page.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", link);
        assertEquals("file:///android_asset/connectivity_error.htm", page(screen));
        // Opening the asset proves that the page is packaged, because open throws if it is
        // missing.
        home.getAssets().open("connectivity_error.htm").close();

        // A login reply without a help link: the app's own link opens.
        JsonObject reply = new JsonParser().parse(prefs().getString("sp_userlogin_response", "")).getAsJsonObject();
        reply.remove("HelpLinkUrl");
        prefs().edit().putString("sp_userlogin_response", reply.toString()).commit();
        HomeActivity again = next(launch(), HomeActivity.class);
        // Without that field, the help screen falls back to the help_page_link string.
        assertEquals(again.getString(R.string.help_page_link), page(open(again, R.id.nav_consumer_help, FragmentHelp.class).getView()));
        // Makes a real HTTP request to check that the fallback link answers 200.
        assertEquals(200, ((HttpURLConnection) new URL(again.getString(R.string.help_page_link)).openConnection()).getResponseCode());
    }

    @Test
    public void drawerFooterShowsTermsAndPrivacyPages() throws Exception {
        HomeActivity home = login(CONSUMER, "consumer123");
        UserLoginModel model = GsonParserUtils.getUserLoginModel(home);
        home.findViewById(R.id.txt_term_and_condition).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Footer dialogs are tagged with their full class name, unlike the drawer fragments, which
        // use simple names.
        DialogFragment terms = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(DialogFragmentTermsAndConditions.class.getName());
        assertEquals(model.getTermsAndConditionsUrl(), page(terms.getView()));
        terms.getView().findViewById(R.id.txt_dialog_close).performClick();
        home.findViewById(R.id.txt_privacy_policy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing the terms dialog removed it from the manager, so only the privacy dialog is
        // present now.
        assertNull(home.getSupportFragmentManager().findFragmentByTag(DialogFragmentTermsAndConditions.class.getName()));
        DialogFragment privacy = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(DialogFragmentPrivacyPolicy.class.getName());
        assertEquals(model.getPrivacyPolicyUrl(), page(privacy.getView()));
        assertEquals(home.getString(R.string.privacy_policy_title), ((TextView) privacy.getView().findViewById(R.id.txt_dialog_title)).getText().toString());
    }

    @Test
    public void messageOnlyDrawerItemsShowTheirMessage() throws Exception {
        HomeActivity home = login(CONSUMER, "consumer123");
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        // Each of these ten items only raises a toast with its own menu title. The toast is read
        // without idling, so it is raised during the action itself.
        for (int item : new int[]{R.id.nav_consumer_coca_coins, R.id.nav_consumer_mywallet, R.id.nav_consumer_dataupload,
                R.id.nav_consumer_postaselfie, R.id.nav_consumer_bookatable, R.id.nav_consumer_placeaorder, R.id.nav_consumer_juke_box,
                R.id.nav_consumer_closest_outlet, R.id.nav_consumer_referfriend, R.id.nav_consumer_notification}) {
            menu.performIdentifierAction(item, 0);
            assertEquals(menu.findItem(item).getTitle().toString(), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void homeAsksForTheBatteryExemptionOnlyWhileItIsMissing() throws Exception {
        HomeActivity home = login(CONSUMER, "consumer123");
        // Right after login, no request for the exemption is made.
        assertFalse(askedForExemption(home));
        // The user takes the exemption back in the settings; the home screen asks again when it shows.
        shadowOf((PowerManager) home.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(home.getPackageName(), false);
        // The relaunched home screen finds the exemption missing and starts the settings request
        // for this package.
        HomeActivity again = next(launch(), HomeActivity.class);
        assertTrue(askedForExemption(again));
    }
}
