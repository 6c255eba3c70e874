/*
 * Robolectric tests of the account screens. Each test starts from the launcher or from the login
 * helper of AppTestCase and checks three things together: the screen, toast or alert shown, the
 * session stored in the app's shared preferences, and the server's state (its token map, its users
 * list, its pending password resets). Small helpers read the preferences, take the next started
 * activity, and collect the text of the alert that a request ends with. That alert has to be
 * awaited because requests finish off the main thread.
 */
package com.melretia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melretia.AppTestCase;
import com.melretia.common.preferences;
import com.melretia.config.UrlPrefixUtils;
import com.melretia.fragment.retailer.FragmentRetailerHome;
import com.melretia.utility.MyAlertDialog;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The account jobs: start routing, log in, sign up, forgot and reset password, log out. */
public class AccountTest extends AppTestCase {

    /**
     * The session preferences file of the app. Tests read it and edit it directly to seed or check
     * the stored token, user name and environment prefix.
     */
    private static SharedPreferences session() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);
    }

    private static String startedClass(Activity from) {
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call sees
        // the activity started after it, or null.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Waits for the alert that a request ends with. */
    private static MyAlertDialog alert() throws Exception {
        // Polls through waitFor until the newest dialog is a MyAlertDialog that is showing,
        // because the request that opens it completes in the background.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyAlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (MyAlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(View v) {
        // Walks the view tree depth first and puts each TextView's text on its own line, so
        // assertAlert can find the message whatever layout the dialog uses.
        StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    private static void assertAlert(String message) throws Exception {
        String shown = text(alert().getWindow().getDecorView());
        // The whole dialog text is the failure message, so a failing test shows what was displayed
        // instead.
        assertTrue(shown, shown.contains(message));
    }

    private static void confirm() throws Exception {
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the work that the button's handler posts (closing a screen,
        // starting the next one) has run before the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherRoutesBySessionAndExitFinishesLogin() {
        // With no stored token the launcher starts the login screen; once a token is stored it
        // starts the home screen instead.
        assertEquals(LoginActivity.class.getName(), startedClass(launch()));
        session().edit().putString("sp_authtoken", "saved").commit();
        assertEquals(HomeActivity.class.getName(), startedClass(launch()));
        // With the key_exit extra the login screen finishes during setup, without waiting for
        // input.
        Intent exit = new Intent().putExtra("key_exit", true);
        assertTrue(Robolectric.buildActivity(LoginActivity.class, exit).setup().get().isFinishing());
    }

    @Test
    public void employeeLogsInWithEnvironmentPrefix() throws Exception {
        // The "qa:" prefix picks the environment. The test expects PRODUCTION_QA as the stored
        // prefix index and the user name stored without the prefix.
        HomeActivity home = login("qa:" + EMPLOYEE, "employee123");
        assertEquals(UrlPrefixUtils.PrefixIndex.PRODUCTION_QA, session().getInt("sp_prefix_index", -1));
        assertEquals(EMPLOYEE, session().getString("sp_username", ""));
        // The server's token map must link the stored token to the employee, which shows the app
        // kept the token that the server issued for this login.
        assertEquals(EMPLOYEE, server.api.tokens.get(session().getString("sp_authtoken", "")));
        NavigationView nav = home.findViewById(R.id.nav_view);
        // This item exists only in the employee menu, so finding it shows which navigation menu
        // was loaded.
        assertNotNull(nav.getMenu().findItem(R.id.nav_employee_new_prospect));
        // getIsLogin is true after the employee's login but false after the consumer's login
        // below.
        assertTrue(preferences.getIsLogin(home));
    }

    @Test
    public void retailerAndConsumerGetTheirOwnHome() throws Exception {
        HomeActivity home = login(RETAILER, "retailer123");
        assertNotNull(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_retailer_logout));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentRetailerHome);

        // Clearing the session lets the second login start at the login screen; with a token left,
        // the launcher would go straight to home.
        session().edit().clear().commit();
        home = login(CONSUMER, "consumer123");
        assertNotNull(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_consumer_logout));
        assertFalse(preferences.getIsLogin(home));
    }

    @Test
    public void loginRefusesBadInputAndShowsServerRefusal() throws Exception {
        LoginActivity login = next(launch(), LoginActivity.class);
        // Each bad input is refused with a toast before any request is sent; the empty token map
        // afterwards shows that none of them reached the server.
        typeLogin(login, "", "x");
        assertEquals("You need to enter Email", ShadowToast.getTextOfLatestToast());
        // The prefix is removed first, and the rest, "employee", fails the e-mail check, as the
        // expected toast text shows.
        typeLogin(login, "qa:employee", "x");
        assertEquals("\"employee\" is not a valid email address.", ShadowToast.getTextOfLatestToast());
        typeLogin(login, EMPLOYEE, "");
        assertEquals("You need to enter Password", ShadowToast.getTextOfLatestToast());
        assertTrue(server.api.tokens.isEmpty());

        // A well-formed login with a wrong password reaches the server, whose refusal arrives as
        // an alert while no token is stored.
        typeLogin(login, EMPLOYEE, "wrong");
        assertAlert("Invalid e-mail or password");
        assertEquals("", session().getString("sp_authtoken", ""));
    }

    /** Sign up from the login screen, with a location fix (it needs one). */
    private static SignUpActivity openSignUp() {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.40);
        // The shadow location manager lets the test enable the network provider and set the last
        // known fix that the sign-up screen can read.
        ShadowLocationManager locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        LoginActivity login = next(launch(), LoginActivity.class);
        login.findViewById(R.id.txt_signup).performClick();
        return next(login, SignUpActivity.class);
    }

    @Test
    public void signUpWithPhotoThenLogIn() throws Exception {
        SignUpActivity signUp = openSignUp();

        // A real JPEG file, so the crop screen has an actual image to decode.
        File picture = new File(signUp.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        signUp.findViewById(R.id.txt_add_your_photo).performClick();
        // The photo dialog offers the gallery; tapping it starts a pick intent, which the test
        // answers with the file's URI as a gallery app would.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_gallery).performClick();
        Intent pick = shadowOf(signUp).getNextStartedActivity();
        shadowOf(signUp).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The picked image makes the screen start the crop activity. The test creates that
        // activity itself and hands its result back, as Android would after the user confirmed the
        // crop.
        Intent cropIntent = shadowOf(signUp).getNextStartedActivity();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).create().get();
        shadowOf(signUp).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        type(signUp, R.id.edt_firstname, "Nina");
        type(signUp, R.id.edt_lastname, "Berg");
        type(signUp, R.id.edt_emailid, "nina@coolerapp.example");
        type(signUp, R.id.edt_password, "nina123");
        signUp.findViewById(R.id.txt_signup).performClick();
        assertAlert("Registration successful");
        confirm();
        assertTrue(signUp.isFinishing());
        // The last user in the server's list is the one just registered; a non-empty
        // profileImageURL shows the cropped photo went up with the sign-up.
        JsonObject user = server.data.getAsJsonArray("users").get(server.data.getAsJsonArray("users").size() - 1).getAsJsonObject();
        assertEquals("Nina", user.get("firstName").getAsString());
        assertFalse(user.get("profileImageURL").getAsString().isEmpty());

        // The new account can log in at once and gets the consumer menu.
        HomeActivity home = login("nina@coolerapp.example", "nina123");
        assertNotNull(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_consumer_logout));
    }

    @Test
    public void signUpRefusesMissingNameAndExistingEmail() throws Exception {
        SignUpActivity signUp = openSignUp();
        type(signUp, R.id.edt_firstname, "Eve");
        // The last name is left empty, and this e-mail already belongs to an account on the
        // server.
        type(signUp, R.id.edt_emailid, EMPLOYEE);
        type(signUp, R.id.edt_password, "eve123");
        signUp.findViewById(R.id.txt_signup).performClick();
        // The missing name is caught on the device with a toast, before the e-mail is checked by
        // the server.
        assertEquals("You need to enter Last name", ShadowToast.getTextOfLatestToast());

        type(signUp, R.id.edt_lastname, "Stone");
        signUp.findViewById(R.id.txt_signup).performClick();
        // Once the form is complete, the server refuses the existing e-mail and the refusal comes
        // as an alert.
        assertAlert("This e-mail is already registered");
    }

    @Test
    public void forgotPasswordThenResetWithTheOtp() throws Exception {
        LoginActivity login = next(launch(), LoginActivity.class);
        login.findViewById(R.id.txt_forgot_password).performClick();
        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
        type(forgot, R.id.edt_emailid, CONSUMER);
        forgot.findViewById(R.id.txt_submit).performClick();
        // Confirming the alert that ends the forgot-password request opens the reset screen.
        confirm();
        ResetPasswordActivity reset = next(forgot, ResetPasswordActivity.class);

        // The OTP that the server holds for this e-mail; otp + 1 is a different number, so the
        // first submit has to be refused.
        int otp = server.api.pendingResets.get(CONSUMER);
        type(reset, R.id.edt_otp, "" + (otp + 1));
        type(reset, R.id.edt_new_password, "fresh123");
        type(reset, R.id.edt_confirm_password, "fresh123");
        reset.findViewById(R.id.txt_submit).performClick();
        // The wrong OTP is caught with a toast and the screen stays open, so the same form can be
        // sent again with the right code.
        assertEquals("The OTP is not valid.", ShadowToast.getTextOfLatestToast());

        type(reset, R.id.edt_otp, "" + otp);
        reset.findViewById(R.id.txt_submit).performClick();
        assertAlert("Your password has been reset");
        confirm();
        assertTrue(reset.isFinishing());
        // Logging in with the new password shows the reset took effect on the server.
        assertNotNull(login(CONSUMER, "fresh123"));
    }

    @Test
    public void logoutEndsTheSessionOnServerAndDevice() throws Exception {
        HomeActivity home = login(EMPLOYEE, "employee123");
        NavigationView nav = home.findViewById(R.id.nav_view);
        // Calls the navigation handler directly, as a tap on the drawer item would, without
        // opening the drawer.
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_employee_logout));
        assertAlert(home.getString(R.string.are_you_sure_logout));
        confirm();
        // The logout request runs in the background, so the test waits until the home screen
        // finishes.
        waitFor(() -> home.isFinishing());
        assertEquals(LoginActivity.class.getName(), startedClass(home));
        // The server no longer holds any token and the device has cleared its own, while
        // sp_prefix_username still keeps the last user's name.
        assertTrue(server.api.tokens.isEmpty());
        assertEquals("", session().getString("sp_authtoken", ""));
        assertEquals(EMPLOYEE, session().getString("sp_prefix_username", ""));
    }

    @Test
    public void tokenNotValidForcesLogout() throws Exception {
        HomeActivity home = login(CONSUMER, "consumer123");
        // Emptying the server's token map makes the token the app holds unknown to the server, so
        // the next request that sends it is refused.
        server.api.tokens.clear();
        NavigationView nav = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_consumer_logout));
        // The first confirm answers the logout question; the server then rejects the token, the
        // app shows the invalid-token alert, and confirming that alert ends the session on the
        // device.
        confirm();
        assertAlert(home.getString(R.string.tokeninvalid_message));
        confirm();
        assertTrue(home.isFinishing());
        assertEquals(LoginActivity.class.getName(), startedClass(home));
        assertEquals("", session().getString("sp_authtoken", ""));
    }
}
