/*
 * Robolectric tests of the outlet survey: a user logs in, opens an outlet from the home list,
 * answers questions, attaches photos, reports issues, rates the visit and submits. Submitting
 * stores the survey as a FeedbackDataModel row and starts DataUploadService. The tests capture
 * that start intent and run the service themselves through runUpload, then compare the server's
 * survey list, the local queue and the image files. openFeedback leaves the home screen in the
 * home field, so tests can return to it, for example to open the history, after the survey screen.
 */
package com.melretia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melretia.AppTestCase;
import com.melretia.database.model.FeedbackDataModel;
import com.melretia.model.LocationModel;
import com.melretia.service.DataUploadService;
import com.melretia.utility.LogoutUtils;
import com.melretia.utility.MyAlertDialog;
import com.soundcloud.android.crop.CropImageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class FeedbackTest extends AppTestCase {

    /**
     * The home screen of the latest login, set by openFeedback or by a test that logs in itself.
     */
    private HomeActivity home;

    /** Logs in as the employee and opens the survey of the first outlet on the home list. */
    private FeedbackActivity openFeedback() throws Exception {
        home = login(EMPLOYEE, "employee123");
        // The outlet rows appear only after the home request returns, so the test waits for the
        // first one before tapping it.
        final ViewGroup outlets = home.findViewById(R.id.llay_nearest_outlets_container);
        waitFor(() -> outlets.getChildCount() > 0);
        outlets.getChildAt(0).findViewById(R.id.llay_row_rootview).performClick();
        return next(home, FeedbackActivity.class);
    }

    /** The row of question n (0-based) in category c of the survey screen. */
    private static View question(Activity feedback, int c, int n) {
        // Each child of the feedback container is one question category, and its inner container
        // holds that category's question rows in screen order.
        ViewGroup category = ((ViewGroup) feedback.findViewById(R.id.llay_give_your_feedback)).getChildAt(c)
                .findViewById(R.id.llay_give_your_feedback_container);
        return category.getChildAt(n);
    }

    /** Taps the view, picks a fresh picture from the gallery and passes it through the crop screen. */
    private static void pickPhoto(Activity activity, View view) throws Exception {
        view.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_gallery).performClick();
        // A new temporary file on each call, so two picks in one test give two separate images.
        File picture = File.createTempFile("picked", ".jpg", activity.getExternalCacheDir());
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ShadowActivity screen = shadowOf(activity);
        Intent gallery = screen.getNextStartedActivity();
        // Checks that the tap started a gallery pick before answering it as the gallery would.
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        screen.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = screen.getNextStartedActivity();
        // Only create() is run on the crop screen; the result it has set by then is handed back to
        // the caller, as Android does when an activity finishes.
        Activity cropped = Robolectric.buildActivity(CropImageActivity.class, crop).create().get();
        screen.receiveResult(crop, shadowOf(cropped).getResultCode(), shadowOf(cropped).getResultIntent());
    }

    /** Taps submit and returns the intent that started the upload service. */
    private static Intent submit(FeedbackActivity feedback) throws Exception {
        feedback.findViewById(R.id.txt_submit).performClick();
        // A one-element array lets the lambda store the intent it finds, since a local captured by
        // a lambda must be effectively final.
        final Intent[] upload = new Intent[1];
        // The assignment inside the condition keeps the intent once it is found; until then
        // waitFor keeps idling and retrying.
        waitFor(() -> (upload[0] = startedUpload()) != null);
        return upload[0];
    }

    private static Intent startedUpload() {
        Application app = RuntimeEnvironment.getApplication();
        // Drains the started services in order until the upload service comes up. Other service
        // intents on the way are consumed, and the method returns null when the queue runs empty.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(DataUploadService.class.getName())) {
                return i;
            }
        }
        return null;
    }

    private static List<FeedbackDataModel> queue() {
        // Every survey row waiting in the app database for upload.
        return new FeedbackDataModel().list(RuntimeEnvironment.getApplication());
    }

    private static JSONObject queued() throws Exception {
        // The stored JSON of the first queued survey, as the upload service will send it.
        return new JSONObject(queue().get(0).getJSONResponse());
    }

    private static void runUpload(Intent intent) {
        // Runs the upload synchronously on the test thread, so each test decides when, and how
        // often, the queued survey is sent.
        Robolectric.buildIntentService(DataUploadService.class, intent).create().handleIntent();
    }

    @Test
    public void surveyIsAnsweredRatedAndQueued() throws Exception {
        FeedbackActivity feedback = openFeedback();
        // Tapping the switch answers the first question of the first category; the untouched
        // question after it stays at its default.
        question(feedback, 0, 0).findViewById(R.id.switch_yesno).performClick();
        question(feedback, 1, 0).findViewById(R.id.rbAns3).performClick();
        ((EditText) question(feedback, 1, 1).findViewById(R.id.edt_customText)).setText("Lemon soda");
        // The unhappy face changes the overall rating that is queued; untouched, the survey keeps
        // the happy default (see the upload test below).
        feedback.findViewById(R.id.img_unhappy).performClick();
        Intent upload = submit(feedback);

        // The start intent carries the feedback upload flag, and the queued row is stored under
        // the logged-in user.
        assertTrue(upload.getBooleanExtra(DataUploadService.EXTRA_FEEDBACKUPLOAD_ENABLE, false));
        assertEquals(EMPLOYEE, queue().get(0).getUserId());
        JSONObject survey = queued();
        LocationModel outlet = (LocationModel) feedback.getIntent().getSerializableExtra(FeedbackActivity.KEY_LOCATIONMODEL);
        // locationId comes from the outlet model that the screen was started with.
        assertEquals("" + outlet.getLocationId(), survey.getString("locationId"));
        assertEquals("4195", survey.getString("surveyTypeId"));
        assertEquals("3207", survey.getString("overAllFeedback"));
        JSONArray answers = survey.getJSONArray("surveyDetail");
        assertEquals(4, answers.length());
        // Answers are queued in screen order: the tapped switch "Yes", the untouched second
        // question "No", the third radio button "Half", and the typed text as it stands.
        String[] expected = {"Yes", "No", "Half", "Lemon soda"};
        for (int i = 0; i < 4; i++) {
            assertEquals(expected[i], answers.getJSONObject(i).getString("Response"));
        }
    }

    @Test
    public void questionsAreFetchedForTheUserCategoryAndHandedBack() throws Exception {
        home = login(CONSUMER, "consumer123");
        final ViewGroup outlets = home.findViewById(R.id.llay_nearest_outlets_container);
        waitFor(() -> outlets.getChildCount() > 0);
        // An outlet whose survey is not in the home cache: the screen asks survey/question.
        Intent intent = new Intent(home, FeedbackActivity.class).putExtra(FeedbackActivity.KEY_OFFLINE, true)
                .putExtra(FeedbackActivity.KEY_LOCATIONMODEL, (LocationModel) outlets.getChildAt(0).findViewById(R.id.llay_row_rootview).getTag());
        // Started directly with the offline flag and the outlet's row tag, instead of by a tap, so
        // the screen has to fetch its questions.
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        final ViewGroup categories = feedback.findViewById(R.id.llay_give_your_feedback);
        waitFor(() -> categories.getChildCount() > 0);
        // The second category's title comes from the question set the server returns for the
        // consumer's category.
        assertEquals("Service", ((TextView) categories.getChildAt(1).findViewById(R.id.txt_questioncategory)).getText().toString());

        feedback.findViewById(R.id.img_back_arrow).performClick();
        // Going back returns RESULT_OK with the loaded question model, so the caller can keep the
        // survey it fetched.
        assertEquals(Activity.RESULT_OK, shadowOf(feedback).getResultCode());
        assertNotNull(shadowOf(feedback).getResultIntent().getSerializableExtra(FeedbackActivity.KEY_SURVEYQUESTIONFEEDBACKMODEL));
    }

    @Test
    public void photoIsAttachedToAQuestionAndRemoved() throws Exception {
        FeedbackActivity feedback = openFeedback();
        // One photo goes on the first question and one on the text question; only the second is
        // removed again.
        pickPhoto(feedback, question(feedback, 0, 0).findViewById(R.id.img_photo));
        View textPhoto = question(feedback, 1, 1).findViewById(R.id.img_photo);
        pickPhoto(feedback, textPhoto);
        // Tapping a question's photo again opens the photo dialog, which now shows a remove option
        // because a picture is attached.
        textPhoto.performClick();
        View remove = ShadowDialog.getLatestDialog().findViewById(R.id.txt_remove_image);
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        Intent upload = submit(feedback);
        // The queued JSON lists image files by path; the file exists until the upload, and the
        // upload deletes it.
        File kept = new File(queued().getJSONArray("ImageFile_List").getJSONObject(0).getString("ImageFile_Path"));
        assertTrue(kept.exists());
        runUpload(upload);
        assertFalse(kept.exists());

        // On the server, the first answer carries its single image, while the text question, whose
        // photo was removed, arrives with Photo false and no images entry.
        JsonArray answers = server.api.surveys.get(0).getAsJsonArray("answers");
        assertEquals(1, answers.get(0).getAsJsonObject().getAsJsonArray("images").size());
        assertFalse(answers.get(3).getAsJsonObject().get("Photo").getAsBoolean());
        assertFalse(answers.get(3).getAsJsonObject().has("images"));
    }

    @Test
    public void outletMainAndExtraImagesAreUploaded() throws Exception {
        FeedbackActivity feedback = openFeedback();
        // The server's own record of this outlet, so the test can see fields that change when the
        // app uploads outlet images.
        final JsonObject outlet = serverOutlet(feedback);
        pickPhoto(feedback, feedback.findViewById(R.id.img_locationLogoUrl));
        // The logo photo is uploaded on its own, not with the survey, so the test waits until the
        // server's record holds a URL.
        waitFor(() -> !outlet.get("locationLogoUrl").getAsString().isEmpty());

        final ViewGroup gallery = feedback.findViewById(R.id.llay_addmoreimage_container);
        // Waits until the progress dialog of the logo upload has closed, so the extra image is
        // picked only after that upload has ended.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
        pickPhoto(feedback, feedback.findViewById(R.id.llay_addmoreimage));
        waitFor(() -> gallery.getChildCount() == 1);
        // The extra image is added to the outlet's image list on the server, separately from the
        // logo.
        assertEquals(1, outlet.getAsJsonArray("locationImages").size());
    }

    @Test
    public void newIssueIsReportedWithTheSurvey() throws Exception {
        FeedbackActivity feedback = openFeedback();
        reportIssue(feedback);
        // The reported issue shows as one row below the survey before anything is sent.
        assertEquals(1, ((ViewGroup) feedback.findViewById(R.id.llay_issue)).getChildCount());
        runUpload(submit(feedback));

        JsonObject issue = server.api.surveys.get(0).getAsJsonArray("opportunities").get(0).getAsJsonObject();
        // The expected ids are those the server lists for the choices that reportIssue makes; the
        // note and the single photo go with them.
        assertEquals(2, issue.get("OpportunityTypeId").getAsInt());
        assertEquals(20, issue.get("SubOpportunityTypeId").getAsInt());
        assertEquals("Shelf empty", issue.get("Note").getAsString());
        assertEquals(1, issue.getAsJsonArray("images").size());
    }

    @Test
    public void issueIsRefusedWithoutTypeSubTypeOrNote() throws Exception {
        FeedbackActivity feedback = openFeedback();
        feedback.findViewById(R.id.txt_report_new_issue).performClick();
        IssueActivity issue = next(feedback, IssueActivity.class);
        // With no type chosen, both opening the sub-type list and reporting show the type message.
        issue.findViewById(R.id.txt_subtype).performClick();
        assertEquals(issue.getString(R.string.issue_type_validation_message), ShadowToast.getTextOfLatestToast());
        issue.findViewById(R.id.txt_report).performClick();
        assertEquals(issue.getString(R.string.issue_type_validation_message), ShadowToast.getTextOfLatestToast());

        choose(issue.findViewById(R.id.txt_type), 0);
        ((EditText) issue.findViewById(R.id.edt_note)).setText("Dirty");
        issue.findViewById(R.id.txt_report).performClick();
        // With a type and a note but no sub-type, the sub-type message is shown.
        assertEquals(issue.getString(R.string.issue_subtype_validation_message), ShadowToast.getTextOfLatestToast());

        choose(issue.findViewById(R.id.txt_subtype), 0);
        ((EditText) issue.findViewById(R.id.edt_note)).setText("");
        issue.findViewById(R.id.txt_report).performClick();
        // With type and sub-type chosen but the note empty, the report is refused and the screen
        // stays open.
        assertFalse(issue.isFinishing());
    }

    @Test
    public void queuedSurveyIsUploadedAndLeavesTheQueue() throws Exception {
        FeedbackActivity feedback = openFeedback();
        // Untouched, the survey is rated Happy, as the screen shows.
        assertEquals(R.drawable.ic_happy_selected, shadowOf(((ImageView) feedback.findViewById(R.id.img_happy)).getDrawable()).getCreatedFromResId());
        Intent upload = submit(feedback);
        assertEquals(1, queue().size());
        // A survey that was never saved has no row to delete; the queued one stays.
        assertFalse(new FeedbackDataModel().delete(feedback));
        // The delete call on the unsaved model leaves the queue as it was.
        assertEquals(1, queue().size());
        runUpload(upload);
        // After the server accepts the survey, the upload removes the row from the queue.
        assertTrue(queue().isEmpty());
        assertEquals(1, server.api.surveys.size());
        // The untouched happy rating arrives on the server as 3205.
        assertEquals(3205, server.api.surveys.get(0).get("overAllFeedbackId").getAsInt());
    }

    @Test
    public void refusedUploadStaysQueuedAndAnInvalidTokenLogsOut() throws Exception {
        Intent upload = submit(openFeedback());
        JsonArray outlets = server.data.getAsJsonArray("outlets");
        // With the server's outlet list emptied, the survey's outlet is unknown there and the
        // upload is refused; the row stays queued and the user stays logged in.
        server.data.add("outlets", new JsonArray());
        runUpload(upload);
        assertEquals(1, queue().size());
        assertTrue(LogoutUtils.isLogin(prefs()));

        server.data.add("outlets", outlets);
        // With the outlets back but every token dropped, the upload is refused for its token: the
        // row is still kept, but the session ends on the device.
        server.api.tokens.clear();
        runUpload(upload);
        assertEquals(1, queue().size());
        assertFalse(LogoutUtils.isLogin(prefs()));
        // The empty survey list shows that neither attempt was stored on the server.
        assertTrue(server.api.surveys.isEmpty());
    }

    @Test
    public void uploadStartsAgainWhenTheNetworkIsBack() throws Exception {
        FeedbackActivity feedback = openFeedback();
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) feedback.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Kept so that the same network can be made active again later.
        NetworkInfo online = ((ConnectivityManager) feedback.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network, submit queues the survey and shows an alert but starts no
        // upload.
        network.setActiveNetworkInfo(null);
        feedback.findViewById(R.id.txt_submit).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyAlertDialog);
        assertEquals(1, queue().size());
        assertNull(startedUpload());

        network.setActiveNetworkInfo(online);
        // The connectivity broadcast with the network back makes the app start the upload of the
        // queued survey.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(startedUpload());

        // Opening the home screen also starts the upload while the survey is still queued, since
        // no upload has run yet.
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertNotNull(startedUpload());
    }

    @Test
    public void submittedSurveyShowsInHistoryWithItsDetails() throws Exception {
        FeedbackActivity feedback = openFeedback();
        // The fourth radio button, which the details screen later shows as "Full".
        question(feedback, 1, 0).findViewById(R.id.rbAns4).performClick();
        pickPhoto(feedback, question(feedback, 0, 0).findViewById(R.id.img_photo));
        reportIssue(feedback);
        // The natural face, which the details screen must show as selected.
        feedback.findViewById(R.id.img_natural).performClick();
        runUpload(submit(feedback));

        NavigationView nav = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_employee_feedback_history));
        // The history list is filled only after its request returns, so the test waits until its
        // container exists and holds the one submitted survey.
        waitFor(() -> home.findViewById(R.id.llay_feedbackhistory_container) != null
                && ((ViewGroup) home.findViewById(R.id.llay_feedbackhistory_container)).getChildCount() == 1);
        ((ViewGroup) home.findViewById(R.id.llay_feedbackhistory_container)).getChildAt(0).findViewById(R.id.llay_row_rootview).performClick();
        final FeedbackDetailsActivity details = next(home, FeedbackDetailsActivity.class);
        waitFor(() -> ((ViewGroup) details.findViewById(R.id.llay_give_your_feedback)).getChildCount() > 0);

        // The details screen shows what was sent: the chosen response, the photo on the first
        // question, the reported issue and the rating.
        assertEquals("Full", ((TextView) question(details, 1, 0).findViewById(R.id.txt_response)).getText().toString());
        assertEquals(View.VISIBLE, question(details, 0, 0).findViewById(R.id.img_photo).getVisibility());
        assertEquals(1, ((ViewGroup) details.findViewById(R.id.llay_issue)).getChildCount());
        assertEquals(R.drawable.ic_natural_selected,
                shadowOf(((ImageView) details.findViewById(R.id.img_natural)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void galleryCountsAndSharesTheImages() throws Exception {
        FeedbackActivity feedback = openFeedback();
        final ViewGroup gallery = feedback.findViewById(R.id.llay_addmoreimage_container);
        pickPhoto(feedback, feedback.findViewById(R.id.llay_addmoreimage));
        // Each pick adds its thumbnail only after its upload, so the test waits for the count to
        // grow before picking again.
        waitFor(() -> gallery.getChildCount() == 1);
        pickPhoto(feedback, feedback.findViewById(R.id.llay_addmoreimage));
        waitFor(() -> gallery.getChildCount() == 2);
        gallery.getChildAt(0).findViewById(R.id.img_locationLogoUrl).performClick();
        final MediaGalleryActivity media = next(feedback, MediaGalleryActivity.class);
        TextView count = media.findViewById(R.id.txt_count);
        // The counter reads current position over total, starting at the tapped image.
        assertEquals("1/2", count.getText().toString());
        ((ViewPager) media.findViewById(R.id.viewPager)).setCurrentItem(1);
        assertEquals("2/2", count.getText().toString());

        // Sharing starts a chooser that wraps the send intent; the stream URI inside must open and
        // give data.
        media.findViewById(R.id.img_Share).performClick();
        waitFor(() -> shadowOf(media).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(media).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri image = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // read() returns -1 at the end of the stream, so a value of zero or more means the shared
        // file holds at least one byte.
        assertTrue(media.getContentResolver().openInputStream(image).read() >= 0);
    }

    /** Reports an issue (second type, its first sub-type) with a note and a photo, as the user would. */
    private static void reportIssue(FeedbackActivity feedback) throws Exception {
        feedback.findViewById(R.id.txt_report_new_issue).performClick();
        // The intent is kept so the issue screen's result can be handed back with it after the
        // report.
        Intent intent = shadowOf(feedback).getNextStartedActivity();
        IssueActivity issue = Robolectric.buildActivity(IssueActivity.class, intent).setup().get();
        // Second entry of the type list, then the first entry of the sub-type list loaded for that
        // type.
        choose(issue.findViewById(R.id.txt_type), 1);
        choose(issue.findViewById(R.id.txt_subtype), 0);
        ((EditText) issue.findViewById(R.id.edt_note)).setText("Shelf empty");
        pickPhoto(issue, issue.findViewById(R.id.img_addmoreimage));
        issue.findViewById(R.id.txt_report).performClick();
        // Hands the issue screen's result to the survey screen, as Android does when the issue
        // screen finishes.
        shadowOf(feedback).receiveResult(intent, shadowOf(issue).getResultCode(), shadowOf(issue).getResultIntent());
    }

    /** Taps the label, picks an item of the list it opens and taps OK. */
    private static void choose(View label, int item) {
        label.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Selects the item in the dialog's list as a tap would; the OK button then applies that
        // selection.
        dialog.getListView().performItemClick(null, item, item);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so that the work posted by the OK handler runs before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JsonObject serverOutlet(FeedbackActivity feedback) {
        int id = ((LocationModel) feedback.getIntent().getSerializableExtra(FeedbackActivity.KEY_LOCATIONMODEL)).getLocationId();
        for (JsonElement o : server.data.getAsJsonArray("outlets")) {
            if (o.getAsJsonObject().get("locationId").getAsInt() == id) {
                return o.getAsJsonObject();
            }
        }
        // Null when no outlet on the server has that id.
        return null;
    }

    private static SharedPreferences prefs() {
        // The same session preferences file that AccountTest reads; LogoutUtils.isLogin checks it
        // for a live session.
        return RuntimeEnvironment.getApplication().getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);
    }
}
