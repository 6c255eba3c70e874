/*
 * Robolectric tests of the home screen and the screens it opens: the outlet list, paging, search
 * filters, QR scanning, the badge list, the nearest-store map and the nearest-store list. moveTo
 * sets the network provider's last known location and also delivers that fix to listeners. Load
 * more and refresh take effect only on the next fix, so the tests click and then call moveTo.
 * homeAt logs in and waits for both the outlet list and the address line. The other helpers read
 * row and dialog texts, and feedbackFor consumes the next started activity and returns its outlet
 * code. Outlet, user and survey data come from the server in AppTestCase.
 */
package com.melretia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.google.zxing.client.android.CaptureActivity;
import com.melretia.AppTestCase;
import com.melretia.activity.BadgeListActivity;
import com.melretia.activity.HomeActivity;
import com.melretia.activity.NearestStoreActivity;
import com.melretia.activity.R;
import com.melretia.model.LocationModel;
import com.melretia.utility.GetLocationUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Consumer and employee home (FragmentHome), the nearest-store screen and the badge list. */
public class HomeTest extends AppTestCase {

    /**
     * Set by login or next in each test; rows, click, search and scan all read from it, so it must
     * be assigned first.
     */
    private HomeActivity home;

    /**
     * Runs before every test, so location requests to the network provider can receive fixes.
     */
    @Before
    public void networkProviderOn() {
        shadowOf(locations()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    private static LocationManager locations() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The network provider reports a fix at the given point. */
    private static void moveTo(double lat, double lng) {
        // Stamped with the current time so the fix counts as recent.
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        // The last known location serves code that reads it directly, while simulateLocation below
        // reaches registered listeners.
        shadowOf(locations()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
        shadowOf(locations()).simulateLocation(l);
    }

    /** Logs in standing at Corner Mart and waits for the first fix's outlet list. */
    private void homeAt(String email, String password) throws Exception {
        // A fix is ready before login, so the home screen has a position from its start.
        moveTo(12.9716, 77.5946);
        home = login(email, password);
        // The first outlet list arrives after the first fix.
        waitFor(() -> rows().getChildCount() > 0);
        // A second identical fix drives the per-fix work that fills in the "you are at" address,
        // which the next line waits for.
        moveTo(12.9716, 77.5946);
        waitFor(() -> !text(home, R.id.txt_you_are_at_location).isEmpty());
    }

    private LinearLayout rows() {
        return home.findViewById(R.id.llay_nearest_outlets_container);
    }

    private String row(int i) {
        // Returns "" for a row that is not there yet, because getChildAt would return null and
        // text() would throw, which lets waitFor conditions compare freely.
        return rows().getChildCount() > i ? text(rows().getChildAt(i), R.id.txt_locationName) : "";
    }

    private static String text(Object parent, int id) {
        // Activity and View each have findViewById but share no type for it, hence the branch.
        View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private void click(int id) {
        home.findViewById(id).performClick();
    }

    /** All text of the dialog shown last. */
    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns "" once the latest dialog has been dismissed, so a closed dialog's text does not
        // count.
        return d.isShowing() ? texts(d.getWindow().getDecorView()) : "";
    }

    private static String texts(View v) {
        // A TextView ends the recursion, and button labels count as TextViews; for example, a
        // title "A" and a message "B" give "A|B|".
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder sb = new StringBuilder();
        // Other views add nothing, and a ViewGroup contributes its children's texts depth-first,
        // in child order.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** The outlet in the feedback screen that the given activity started last. */
    private static String feedbackFor(Activity from) throws Exception {
        // The intent is consumed, so the next call sees only later starts.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals("com.melretia.activity.FeedbackActivity", i.getComponent().getClassName());
        // Returns the outlet code, for example "OUT1002", rather than the displayed name.
        return ((LocationModel) i.getSerializableExtra("key_locationmodel")).getLocationCode();
    }

    /** Scans the text with the scanner stand-in and hands its result back to the home screen. */
    private void scan(String text) {
        // The scanner icon queues the scan intent that home started.
        click(R.id.img_qrscanner);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // A copy of that intent gets the SCAN_TEXT extra, so the queued intent itself is left
        // unchanged, and CaptureActivity is built from the copy.
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, new Intent(intent).putExtra("SCAN_TEXT", text)).setup().get();
        // The scanner's result code and intent are delivered to home as the result of the intent
        // it started.
        shadowOf(home).receiveResult(intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /** Types the text in the home search box and taps the given button or filter tab. */
    private void search(String text, int button) {
        ((EditText) home.findViewById(R.id.edt_searchfilter_searchtext)).setText(text);
        // Either the search button or a filter tab, each of which runs the search with the box's
        // current text.
        click(button);
    }

    @Test
    public void dashboardShowsProfileAndNearestOutletsAndRefreshes() throws Exception {
        moveTo(12.9716, 77.5946);
        // Employee login; the first fix at Corner Mart fills the list.
        home = login(EMPLOYEE, "employee123");
        waitFor(() -> rows().getChildCount() > 0);
        // The home reply is cached in shared preferences under sp_userhome_response.
        assertTrue(home.getSharedPreferences("CocoColaSharedpreferences", 0).getString("sp_userhome_response", "").contains("Sunrise Cafe"));
        // The next fix shows the cached list again and refreshes the header from user/profile.
        server.data.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("firstName", "Ellie");
        // This fix is the one that refreshes the header from the renamed user.
        moveTo(12.9716, 77.5946);
        // The header shows first and last name in upper case, so the new first name reads "ELLIE
        // MARSH".
        waitFor(() -> text(home, R.id.txt_user_name).equals("ELLIE MARSH"));
        // 150 coins, the start-level label, 50 coins to the next level, five outlets, and Corner
        // Mart as the nearest.
        assertEquals("150", text(home, R.id.txt_coin_count));
        assertEquals(home.getString(R.string.badgelist_startlevel), text(home, R.id.txt_bronz_level));
        assertEquals("50", text(home, R.id.txt_next_level_coins_count));
        assertEquals("Nearest Outlets (5)", text(home, R.id.txt_nearest_outlets));
        assertEquals("Corner Mart", row(0));
        // The header shows the login reply's background, here the placeholder for an empty one.
        waitFor(() -> ((ImageView) home.findViewById(R.id.img_background)).getDrawable() != null);
        // No platform geocoder here, so the address comes from the geocoder URL.
        waitFor(() -> text(home, R.id.txt_you_are_at_location).equals("12 Market Road, Riverton, Central 560001, Examplia"));
        // Refresh takes effect on the next fix, at 13.01, 77.55, where Campus Canteen is nearest.
        click(R.id.img_refresh);
        moveTo(13.0100, 77.5500);
        waitFor(() -> row(0).equals("Campus Canteen"));
    }

    @Test
    public void loadMoreMergesTheNextPageAndAnEmptyPageHidesIt() throws Exception {
        homeAt(CONSUMER, "consumer123");
        // Load more followed by a fix merges the next page: 5 rows become 7.
        click(R.id.txt_loadmore);
        moveTo(12.9716, 77.5946);
        waitFor(() -> rows().getChildCount() == 7);
        // The second load more gets an empty page, which hides the link and leaves the 7 rows,
        // with Campus Canteen last.
        click(R.id.txt_loadmore);
        moveTo(12.9716, 77.5946);
        waitFor(() -> home.findViewById(R.id.txt_loadmore).getVisibility() == View.GONE);
        assertEquals(7, rows().getChildCount());
        assertEquals("Campus Canteen", row(6));
    }

    @Test
    public void searchFindsOutletsAndCancelShowsTheHomeListAgain() throws Exception {
        homeAt(CONSUMER, "consumer123");
        click(R.id.img_search);
        // Searching "cafe" leaves one row, Sunrise Cafe.
        search("cafe", R.id.txt_searchfilter_search);
        waitFor(() -> rows().getChildCount() == 1);
        assertEquals("Sunrise Cafe", row(0));
        // Cancel restores the 5-row home list and empties the search box.
        click(R.id.txt_searchfilter_cancel);
        waitFor(() -> rows().getChildCount() == 5);
        assertEquals("", text(home, R.id.edt_searchfilter_searchtext));
    }

    @Test
    public void eachSearchFilterSendsItsFieldPagesAndABlankBoxIsRefused() throws Exception {
        homeAt(CONSUMER, "consumer123");
        click(R.id.img_search);
        // Text made only of spaces is refused with a toast and sends no search.
        search("   ", R.id.txt_searchfilter_search);
        assertEquals(home.getString(R.string.home_you_need_to_enter_searchtext), ShadowToast.getTextOfLatestToast());
        // A filter tab runs the search again with the text in the box.
        search("OUT1003", R.id.txt_searchfilter_outletcode);
        // Each filter matches its own field: outlet code, address, postal code and sales rep, each
        // checked by the rows it returns.
        waitFor(() -> rows().getChildCount() == 1 && row(0).equals("Green Grocers"));
        search("dock", R.id.txt_searchfilter_address);
        waitFor(() -> row(0).equals("Harbour Foods"));
        search("560009", R.id.txt_searchfilter_postalcode);
        waitFor(() -> row(0).equals("Station Kiosk"));
        search("tom", R.id.txt_searchfilter_salesrep);
        // "tom" as sales rep matches three outlets.
        waitFor(() -> rows().getChildCount() == 3);
        search("central", R.id.txt_searchfilter_address);
        // The address "central" gives a first page of five rows.
        waitFor(() -> rows().getChildCount() == 5);
        click(R.id.txt_loadmore);
        moveTo(12.9716, 77.5946);
        // The next page adds one row, making six.
        waitFor(() -> rows().getChildCount() == 6);
        click(R.id.txt_loadmore);
        moveTo(12.9716, 77.5946);
        waitFor(() -> home.findViewById(R.id.txt_loadmore).getVisibility() == View.GONE);
        // The empty third page hides load more and shows the no-location dialog, and the six rows
        // stay.
        waitFor(() -> dialogText().contains(home.getString(R.string.searchlist_nolocation)));
        assertEquals(6, rows().getChildCount());
    }

    @Test
    public void scanningAnOutletQrCodeOpensItsFeedback() throws Exception {
        homeAt(CONSUMER, "consumer123");
        // The scanned text leads to outlet OUT1002's feedback.
        scan("AB~OUT1002");
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        // The feedback intent is flagged with key_qrcodesearch 1, which marks a start from a scan.
        assertEquals(1, shadowOf(home).peekNextStartedActivity().getIntExtra("key_qrcodesearch", 0));
        assertEquals("OUT1002", feedbackFor(home));
    }

    @Test
    public void aQrCodeOfNoKnownOutletIsRefused() throws Exception {
        homeAt(CONSUMER, "consumer123");
        // Text not in the accepted form is refused with a dialog at once, with no wait for a
        // lookup.
        scan("http://example.com/OUT1002");
        assertTrue(dialogText().contains("Invalid QRCode!"));
        scan("AB~OUT9999");
        // An unknown code is refused only after its lookup, hence the waitFor.
        waitFor(() -> dialogText().contains("Outlet not found!"));
        // Neither refusal started an activity.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void anOutletRowOpensFeedbackAfterAConfirmWhenItWasGivenLately() throws Exception {
        // A survey by this consumer for location 2, stamped now, counts as feedback given lately
        // for that outlet.
        server.api.surveys.add(new JsonParser().parse("{locationId:2, email:'consumer@coolerapp.example', points:50, at:"
                + System.currentTimeMillis() + "}").getAsJsonObject());
        homeAt(CONSUMER, "consumer123");
        rows().getChildAt(0).performClick();
        // Corner Mart has no recent survey, so its row opens feedback directly.
        assertEquals("OUT1001", feedbackFor(home));
        assertEquals("Sunrise Cafe", row(1));
        rows().getChildAt(1).performClick();
        // Sunrise Cafe's row first shows a confirm dialog and starts nothing.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The positive button goes on to open its feedback.
        assertEquals("OUT1002", feedbackFor(home));
    }

    @Test
    public void achievementBoxOpensTheBadgeList() throws Exception {
        homeAt(EMPLOYEE, "employee123");
        // The achievement box opens the badge list.
        click(R.id.llay_achievement_level_container);
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        BadgeListActivity badges = next(home, BadgeListActivity.class);
        ListView list = badges.findViewById(R.id.lv_badgelist);
        // The header's texts are filled in half a second later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The header row reads the coins still needed, 50, to the first badge.
        assertEquals("You need 50 more coins to reach Bronze.", text(list.getChildAt(0), R.id.tvYouNeedTo));
        // Seven badges, with Gold at position 4.
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("Gold", text(list.getAdapter().getView(4, null, list), R.id.tvBadgesName));
    }

    /** A platform geocoder that knows an address (Robolectric's has none for a new Geocoder). */
    @Implements(Geocoder.class)
    public static class KnownAddressGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // Two address lines, which the app joins with a newline, as the assertion in youAreAt
            // shows.
            Address a = new Address(Locale.ENGLISH);
            a.setAddressLine(0, "1 Test Street");
            a.setAddressLine(1, "Riverton");
            return Collections.singletonList(a);
        }
    }

    @Test
    @Config(shadows = KnownAddressGeocoder.class)
    public void youAreAtTakesThePlatformGeocodersAddressFirst() throws Exception {
        homeAt(CONSUMER, "consumer123");
        assertEquals("1 Test Street\nRiverton", text(home, R.id.txt_you_are_at_location));
    }

    @Test
    public void theCachedHomeListIsLoadedAgainOnlyWhenOldAndFarAway() throws Exception {
        homeAt(CONSUMER, "consumer123");
        // The new position is 6.5 km from where the list was loaded.
        moveTo(13.0100, 77.5500);
        // The app starts again 6.5 km away: the list is fresh, so the cache is shown, nearest first.
        home = next(launch(), HomeActivity.class);
        assertEquals("", dialogText());
        assertEquals("Station Kiosk", row(0));
        // Moving the load time back by 20 minutes (20 × 60000 ms) makes the cache old.
        home.getSharedPreferences("CocoColaSharedpreferences", 0).edit().putLong("sp_lasthome_datetime", System.currentTimeMillis() - 20 * 60000).commit();
        home = next(launch(), HomeActivity.class);
        // Old and far away, the list is loaded again, with Campus Canteen nearest.
        waitFor(() -> row(0).equals("Campus Canteen"));
    }

    /**
     * Opens the nearest-store screen with no fix at hand, so that its first page waits for the
     * next fix instead of racing the stand-in's quick answer against the tabs being attached.
     */
    private NearestStoreActivity nearestStores() throws Exception {
        return nearestStores(false);
    }

    /** With grantedWhenAsked, location is granted only when the open screen asks for it, after its map is ready. */
    private NearestStoreActivity nearestStores(boolean grantedWhenAsked) throws Exception {
        homeAt(CONSUMER, "consumer123");
        // Clearing the last known location and GetLocationUtils' preferences leaves the new screen
        // with no fix to start from.
        shadowOf(locations()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        home.getSharedPreferences(GetLocationUtils.SHAREDPREFERENCES, 0).edit().clear().commit();
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        if (grantedWhenAsked) {
            // Denied before the screen opens, so the screen has to ask for permission.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(location);
        }
        click(R.id.llay_you_are_at);
        NearestStoreActivity stores = next(home, NearestStoreActivity.class);
        if (grantedWhenAsked) {
            // Idling lets the screen finish setup, including its map, before permission is
            // granted.
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
            ShadowActivity.PermissionsRequest asked = shadowOf(stores).getLastRequestedPermission();
            // A new int array is all zeros, and PackageManager.PERMISSION_GRANTED is 0, so every
            // requested permission reads as granted.
            stores.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        }
        // The fix given after opening is what loads the first page.
        moveTo(12.9716, 77.5946);
        return stores;
    }

    private static Fragment tab(NearestStoreActivity stores, int i) {
        // Tags in FragmentPagerAdapter's "android:switcher:<pager id>:<position>" form; position 0
        // is the list and position 1 is the map.
        return stores.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
    }

    @Test
    public void nearestStoreMapHasAMarkerPerOutletWhoseInfoWindowOpensFeedback() throws Exception {
        markerInfoWindowOpensFeedback(nearestStores());
    }

    @Test
    public void nearestStoreMapKeepsItsInfoWindowWhenLocationIsGrantedAfterTheMapIsReady() throws Exception {
        markerInfoWindowOpensFeedback(nearestStores(true));
    }

    private void markerInfoWindowOpensFeedback(NearestStoreActivity stores) throws Exception {
        // Child 0 of the map view holds one view per marker, and child 1 is the info window shown
        // after a marker click.
        ViewGroup mapView = (ViewGroup) tab(stores, 1).getChildFragmentManager().findFragmentById(R.id.map).getView();
        ViewGroup markers = (ViewGroup) mapView.getChildAt(0);
        // One marker for each of the five outlets.
        waitFor(() -> markers.getChildCount() == 5);
        // Marker 1 belongs to Sunrise Cafe, whose code is OUT1002.
        markers.getChildAt(1).performClick();
        View window = mapView.getChildAt(1);
        assertEquals("Sunrise Cafe", text(window, R.id.txt_locationName));
        window.performClick();
        assertEquals("OUT1002", feedbackFor(stores));
    }

    @Test
    public void nearestStoreListSearchesFiltersPagesAndOpensFeedbackAndDirections() throws Exception {
        NearestStoreActivity stores = nearestStores();
        View list = tab(stores, 0).getView();
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        SearchView search = list.findViewById(R.id.searchView);
        // The first page shows five rows once the fix arrives.
        waitFor(() -> rv.getChildCount() == 5);
        rv.getChildAt(1).findViewById(R.id.img_direction).performClick();
        Intent maps = shadowOf(stores).getNextStartedActivity();
        // Directions run from the fix at 12.9716, 77.5946 to the second outlet at 12.975, 77.601.
        assertEquals("http://maps.google.com/maps?saddr=12.9716,77.5946&daddr=12.975,77.601", maps.getDataString());
        rv.getChildAt(0).performClick();
        assertEquals("OUT1001", feedbackFor(stores));
        list.findViewById(R.id.txt_searchfilter_salesrep).performClick();
        // With the sales-rep filter on, "tom" leaves three outlets.
        search.setQuery("tom", true);
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        // Clearing the query brings back the five-row list.
        search.setQuery("", false);
        waitFor(() -> rv.getAdapter().getItemCount() == 5);
        list.findViewById(R.id.txt_loadmore).performClick();
        // Load more adds a page, making seven.
        waitFor(() -> rv.getAdapter().getItemCount() == 7);
        list.findViewById(R.id.txt_loadmore).performClick();
        // The next, empty page hides load more and shows the no-location dialog.
        waitFor(() -> list.findViewById(R.id.txt_loadmore).getVisibility() == View.GONE);
        waitFor(() -> dialogText().contains(stores.getString(R.string.nearest_store_list_nolocation)));
    }
}
