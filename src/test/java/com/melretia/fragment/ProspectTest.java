/*
 * Drives the employee's new-prospect form under Robolectric: filling it, attaching a cropped
 * gallery photo, answering survey questions and picking an address on the map. It also checks what
 * the test server receives and how the history and detail screens show it. Helpers select drawer
 * items, fill the four text fields and run the photo-and-crop flow, idling the main looper so
 * fragment work finishes before views are read. Activities started by the form are built by hand
 * from the captured intents, and their results are passed back with receiveResult, so each test
 * follows the order the real user flow needs.
 */
package com.melretia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melretia.AppTestCase;
import com.melretia.activity.ContactAddressMapActivity;
import com.melretia.activity.HomeActivity;
import com.melretia.activity.MediaGalleryActivity;
import com.melretia.activity.ProspectHistoryDetailActivity;
import com.melretia.activity.R;
import com.melretia.utility.MyAlertDialog;
import com.melretia.view.TouchableMapFragment;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class ProspectTest extends AppTestCase {

    @Test
    public void savedProspectShowsInHistoryAndDetail() throws Exception {
        HomeActivity home = login(EMPLOYEE, "employee123");
        ViewGroup questions = openNewProspect(home);
        // The question with no options gets no row.
        assertEquals(4, questions.getChildCount());
        fill(home, "Blue Door Deli", "Sam Lee", "5550199", "9 Elm Street");
        addPhoto(home);
        // Yes to the first question, the second choice of the last one; the first choice question stays unanswered.
        home.findViewById(FragmentNewProspect.SWITCH_ID).performClick();
        home.findViewById(FragmentNewProspect.RADIO_GROUP_ID + 4).findViewById(R.id.rbAns2).performClick();
        home.findViewById(R.id.btnSubmit).performClick();
        // Submission has finished once the result alert appears, and by then the server has
        // recorded the prospect.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyAlertDialog);

        JsonObject saved = server.api.prospects.get(0);
        assertEquals("Sam Lee", saved.get("contactName").getAsString());
        assertEquals(1, saved.getAsJsonArray("prospectImage").size());
        // Valid JSON (read strictly), with an entry for each answered question only, each with its own choice.
        Gson gson = new Gson();
        // Compared as parsed JSON trees, so spacing in the sent string does not matter. There are
        // three entries: the toggled switch as true, question 2 as false, and the radio answer as
        // its label "Double door" rather than an index.
        assertEquals(gson.getAdapter(JsonElement.class).fromJson("[{\"SurveyQuestionId\":0,\"Response\":true},"
                        + "{\"SurveyQuestionId\":2,\"Response\":false},{\"SurveyQuestionId\":4,\"Response\":\"Double door\"}]"),
                gson.getAdapter(JsonElement.class).fromJson(saved.get("prospectDetail").getAsString()));
        ((MyAlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the alert returns to the home screen, whose fragment is tagged FragmentHome.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("FragmentHome") != null);

        select(home, R.id.nav_employee_prospect_history);
        RecyclerView rows = home.findViewById(R.id.recycler_view);
        // One history row for the single saved prospect.
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals("9 Elm Street", ((TextView) rows.getChildAt(0).findViewById(R.id.tvContactAddress)).getText().toString());
        rows.getChildAt(0).findViewById(R.id.llProspectHistoryItem).performClick();

        ProspectHistoryDetailActivity detail = next(home, ProspectHistoryDetailActivity.class);
        ViewGroup answers = detail.findViewById(R.id.llAdditionalInfo);
        // Three answer rows, one for each entry sent, with the radio question third.
        waitFor(() -> answers.getChildCount() == 3);
        assertEquals("Blue Door Deli", ((TextView) detail.findViewById(R.id.edtOutLetName)).getText().toString());
        assertEquals("Which cooler would fit?", ((TextView) answers.getChildAt(2).findViewById(R.id.tvQuestion)).getText().toString());
        assertEquals("Double door", ((TextView) answers.getChildAt(2).findViewById(R.id.tvAnswer)).getText().toString());
        ((ViewGroup) detail.findViewById(R.id.llPhotosOfOutlet)).getChildAt(0).findViewById(R.id.img_locationLogoUrl).performClick();
        next(detail, MediaGalleryActivity.class);
    }

    @Test
    public void contactAddressComesBackFromTheMapCameraTarget() throws Exception {
        HomeActivity home = login(EMPLOYEE, "employee123");
        openNewProspect(home);
        // The search icon starts the map screen, and its intent is used to build a real activity
        // so that the address flow can run.
        home.findViewById(R.id.ivSearchAddress).performClick();
        Intent request = shadowOf(home).getNextStartedActivity();
        ContactAddressMapActivity map = Robolectric.buildActivity(ContactAddressMapActivity.class, request).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView address = map.findViewById(R.id.tvAddress);

        // The map centres on my location and shows its address.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(12.9716);
        fix.setLongitude(77.5946);
        // Feeds a network location fix to the map screen's location manager, which the screen
        // looks up to an address.
        shadowOf(map.getSystemService(LocationManager.class)).simulateLocation(fix);
        // The lookup is asynchronous, so the test waits for the text; only the street start is
        // checked here.
        waitFor(() -> address.getText().toString().startsWith("12 Market Road"));

        // The user drags the map elsewhere and lifts the finger: the new camera target is looked up.
        TouchableMapFragment fragment = (TouchableMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map);
        // The camera is moved first so that the touch-up below finds the new target.
        fragment.getMapAsync(googleMap -> googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(12.9401, 77.6199))));
        shadowOf(Looper.getMainLooper()).idle();
        // A down event and then an up event, 10 ms apart at the same point, mimic the end of a
        // drag.
        fragment.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        fragment.getView().dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        waitFor(() -> address.getText().toString().startsWith("230 Dock Lane"));

        map.findViewById(R.id.tvSubmit).performClick();
        // The map's result is handed back under the original request, so the form's result handler
        // fills the address field with the full looked-up text.
        shadowOf(home).receiveResult(request, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals("230 Dock Lane, Portside, Coast 570010, Examplia",
                ((TextView) home.findViewById(R.id.edtAddress)).getText().toString());
    }

    @Test
    public void formIsRefusedWithoutOutletNameOrPhoto() throws Exception {
        HomeActivity home = login(EMPLOYEE, "employee123");
        openNewProspect(home);
        // No photo can be taken before the outlet is named: no picker opens.
        home.findViewById(R.id.ivAddImage).performClick();
        assertEquals(home.getString(R.string.outletname_required), ShadowToast.getTextOfLatestToast());
        // The latest dialog has no gallery option, so it is not the photo picker.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.txt_gallery));

        fill(home, "", "Sam Lee", "5550199", "9 Elm Street");
        home.findViewById(R.id.btnSubmit).performClick();
        // With a blank outlet name, the toast names the missing field.
        assertEquals("Outlet Name", ShadowToast.getTextOfLatestToast());
        fill(home, "Blue Door Deli", "Sam Lee", "5550199", "9 Elm Street");
        home.findViewById(R.id.btnSubmit).performClick();
        // With a name but no photo, submission stops at the photo check.
        assertEquals(home.getString(R.string.outlet_photo_required), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // Neither refused submission reached the server.
        assertTrue(server.api.prospects.isEmpty());
    }

    private static void select(HomeActivity home, int item) {
        // Calls the activity's selection handler directly, then idles so the fragment transaction
        // completes.
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the new-prospect form from the drawer and waits for its survey questions. */
    private static ViewGroup openNewProspect(HomeActivity home) throws Exception {
        select(home, R.id.nav_employee_new_prospect);
        ViewGroup questions = home.findViewById(R.id.llAdditionalInfo);
        waitFor(() -> questions.getChildCount() > 0);
        return questions;
    }

    private static void fill(Activity home, String outlet, String contact, String number, String address) {
        // Field ids and texts are paired by index, in the order outlet, contact, number, address.
        int[] ids = {R.id.edtOutLetName, R.id.edtContactName, R.id.edtContactNumber, R.id.edtAddress};
        String[] texts = {outlet, contact, number, address};
        for (int i = 0; i < ids.length; i++) {
            ((TextView) home.findViewById(ids[i])).setText(texts[i]);
        }
    }

    /** Picks a gallery photo and passes it through the crop screen, as the user would. */
    private static void addPhoto(HomeActivity home) throws Exception {
        home.findViewById(R.id.ivAddImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_gallery).performClick();
        // The plain started-intent record is enough here, because receiveResult finds the request
        // code by matching this intent.
        Intent pick = shadowOf(home).getNextStartedActivity();
        File image = new File(home.getCacheDir(), "outlet.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        Intent cropIntent = shadowOf(home).getNextStartedActivity();
        // setup() runs the crop screen's full start-up, after which its result is handed back to
        // the form.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        shadowOf(home).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }
}
