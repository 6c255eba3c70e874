/*
 * Drives the retailer's home, profile, cooler, ordering and upload screens in Robolectric,
 * starting each test from a fresh login through AppTestCase. Each test acts on views and dialogs,
 * then checks two things: what the UI shows, and what reached the server's data (server.data,
 * server.api, server.devices). The helpers share the home field, so retailer() must run before any
 * helper that reads it. Clicks that post work are followed by idling the main looper, and
 * asynchronous loads are awaited with waitFor. Some tests edit server.data before an action to
 * check that the app reloads or is refused.
 */
package com.melretia.fragment.retailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melretia.AppTestCase;
import com.melretia.activity.HomeActivity;
import com.melretia.activity.PreviousOrderDetailActivity;
import com.melretia.activity.R;
import com.melretia.activity.RetailerAddToCartActivity;
import com.melretia.config.GlobalSettings;
import com.melretia.services.UploadDataService;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

/** The retailer's jobs, each from the app's start against the stand-in server. */
public class RetailerJobsTest extends AppTestCase {

    /**
     * Set by retailer(); text(int) and menu(int) read it, so calling them before retailer() throws
     * a NullPointerException.
     */
    private HomeActivity home;

    /**
     * Logs in and blocks until the out-of-stock cooler list has rows, so assertions made after
     * this call see the loaded home data rather than racing the load.
     */
    private void retailer() throws Exception {
        home = login(RETAILER, "retailer123");
        final ViewGroup oos = home.findViewById(R.id.llay_chilled_oss_sku_in_cooler_container);
        waitFor(() -> oos.getChildCount() > 0);
    }

    /**
     * Index 1 of the server's users array holds the retailer's record. Gson returns the element
     * itself, so addProperty on it changes what the server answers next.
     */
    private JsonObject user() {
        return server.data.getAsJsonArray("users").get(1).getAsJsonObject();
    }

    private String text(int id) {
        return text(home.getWindow().getDecorView(), id);
    }

    /**
     * The cast assumes the id names a TextView; an id that is missing from the root gives a
     * NullPointerException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** All the text a dialog shows. */
    private static String shown(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    private static String texts(View v) {
        // Walks the tree depth first, appending each TextView's text plus "|". For example, a
        // group holding "Done" and "Saved" yields "Done|Saved|". The separator keeps neighbouring
        // texts from running together into a false contains() match.
        String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                s += texts(((ViewGroup) v).getChildAt(i));
            }
        }
        return s;
    }

    /**
     * Returns the latest dialog shown anywhere, so after an action opens a new dialog this returns
     * the new one, and the order of calls matters.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The cast requires a support AlertDialog. Idling afterwards lets work posted by the click
     * handler, such as a follow-up dialog, run before the caller asserts.
     */
    private static void ok(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Calls the activity's navigation callback with the drawer's menu item instead of opening the
     * drawer. Idling lets the resulting fragment change finish, so the new screen's views can be
     * found.
     */
    private void menu(int id) {
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes a blank JPEG at quality 90. The parent directory is created first because a path
     * chosen by the app, such as the camera output, may point into a directory that does not exist
     * yet.
     */
    private static void jpeg(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void homeShowsTheRetailerAndRefreshReloadsIt() throws Exception {
        retailer();
        assertEquals("RAVI KUMAR", text(R.id.txt_user_name));
        assertEquals("300", text(R.id.txt_coin_count));
        assertEquals(home.getString(R.string.badgelist_bronzelevel), text(R.id.txt_bronz_level));
        assertEquals("#2", text(R.id.txt_rank_level));
        // The banner stays hidden while the user record has no promotionBanner.
        assertEquals(View.GONE, home.findViewById(R.id.img_RetailerBannerAds).getVisibility());
        ViewGroup board = home.findViewById(R.id.llay_leaderboard_container);
        assertEquals(3, board.getChildCount());
        assertEquals("1", text(board.getChildAt(0), R.id.txt_retailer_leaderboard_no));
        assertEquals("Sunrise Cafe", text(board.getChildAt(0), R.id.txt_retailer_leaderboard_soap_name));
        assertEquals("570", text(board.getChildAt(0), R.id.txt_retailer_leaderboard_points));
        final ViewGroup oos = home.findViewById(R.id.llay_chilled_oss_sku_in_cooler_container);
        assertEquals(2, oos.getChildCount());
        assertEquals("Fizz Zero 300ml", text(oos.getChildAt(0), R.id.txt_oos_sku_name));

        user().addProperty("firstName", "Ravindra");
        user().addProperty("promotionBanner", "https://portal.coolerapp.example/media/banner.jpg");
        // Setting a stock of 12 on the second location product takes it off the out-of-stock list.
        // The refresh is therefore awaited by the row count dropping from 2 to 1.
        server.data.getAsJsonArray("locationProducts").get(1).getAsJsonObject().addProperty("stock", 12);
        home.findViewById(R.id.img_refresh).performClick();
        waitFor(() -> oos.getChildCount() == 1);
        // The new first name is shown upper-cased together with the unchanged last name.
        assertEquals("RAVINDRA KUMAR", text(R.id.txt_user_name));
        assertEquals(View.VISIBLE, home.findViewById(R.id.img_RetailerBannerAds).getVisibility());
    }

    @Test
    public void editNameSendsBothNamesAndABlankLastNameIsRefused() throws Exception {
        retailer();
        home.findViewById(R.id.img_edit).performClick();
        Dialog edit = dialog();
        ((EditText) edit.findViewById(R.id.edt_firstname)).setText("Ravi");
        edit.findViewById(R.id.txt_submit).performClick();
        // With only the first name filled in, submitting shows a toast and the dialog stays open.
        assertEquals("You need to enter Last name", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isShowing());

        ((EditText) edit.findViewById(R.id.edt_lastname)).setText(" Menon ");
        edit.findViewById(R.id.txt_submit).performClick();
        assertFalse(edit.isShowing());
        waitFor(() -> text(R.id.txt_user_name).equals("RAVI MENON"));
        // The padded " Menon " arrives at the server as "Menon", so the input is trimmed before it
        // is sent.
        assertEquals("Menon", user().get("lastName").getAsString());
        assertTrue(shown(dialog()).contains("Profile updated"));
        // The login response saved in the app's shared preferences is rewritten too, so the new
        // name is still there on the next start.
        assertTrue(home.getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE).getString("sp_userlogin_response", "").contains("Menon"));
    }

    @Test
    public void profilePhotoIsUploadedThenRemoved() throws Exception {
        retailer();
        home.findViewById(R.id.img_add_your_photo).performClick();
        // The remove option is hidden while the user has no photo.
        assertEquals(View.GONE, dialog().findViewById(R.id.txt_remove_image).getVisibility());
        dialog().findViewById(R.id.txt_gallery).performClick();
        Intent gallery = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File picked = new File(home.getCacheDir(), "picked.jpg");
        jpeg(picked, 40, 30);
        shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // After the pick, the app starts the crop screen for a result. The test runs that activity
        // with the same intent and hands its result code and intent back to home by hand.
        Intent cropIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        shadowOf(home).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        waitFor(() -> shown(dialog()).contains("Profile updated"));
        assertTrue(user().get("profileImageURL").getAsString().endsWith(".jpg"));

        home.findViewById(R.id.img_add_your_photo).performClick();
        View remove = dialog().findViewById(R.id.txt_remove_image);
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        waitFor(() -> shown(dialog()).contains("Profile picture removed"));
        // Removing the photo leaves an empty URL on the server.
        assertEquals("", user().get("profileImageURL").getAsString());
    }

    @Test
    public void coolerImageIsTurnedFittedAndUploaded() throws Exception {
        retailer();
        home.findViewById(R.id.rlay_coolerimage).performClick();
        Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app chooses the photo path through EXTRA_OUTPUT, and the test writes the shot there
        // before reporting RESULT_OK with no data intent.
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        jpeg(shot, 2000, 1000);
        ExifInterface exif = new ExifInterface(shot.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> shown(dialog()).contains("Cooler image saved"));
        assertEquals("OUT1001", server.api.coolerImages.get(0).get("outletCode").getAsString());
        // The uploaded file: turned upright (1000 x 2000) and fitted into 720 x 1280.
        BufferedImage sent = ImageIO.read(shot);
        // Upright the shot is 1000 x 2000. Scale = min(720/1000, 1280/2000) = min(0.72, 0.64) =
        // 0.64, which gives 640 x 1280. The file is read back from the same path, so the app
        // overwrote the shot in place.
        assertEquals(640, sent.getWidth());
        assertEquals(1280, sent.getHeight());
        // The upload also stores a nonzero timestamp in preferences.
        assertTrue(home.getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE).getLong("sp_imageuploadedtimestamp", 0) > 0);
    }

    /**
     * The product container may be absent until the order fragment attaches, so its lookup is
     * null-checked before its five rows are counted.
     */
    private ViewGroup products() throws Exception {
        retailer();
        menu(R.id.nav_retailer_order);
        waitFor(() -> home.findViewById(R.id.allProductContainer) != null && ((ViewGroup) home.findViewById(R.id.allProductContainer)).getChildCount() == 5);
        return home.findViewById(R.id.allProductContainer);
    }

    /**
     * The quantity dialog sets the number shown on the row; the row's add button then adds that
     * quantity.
     */
    private static void addToCart(View row, int quantity) {
        row.findViewById(R.id.txt_Quantity).performClick();
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.edt_quantity)).setText(String.valueOf(quantity));
        d.findViewById(R.id.txt_submit).performClick();
        row.findViewById(R.id.btnAddToCart).performClick();
    }

    @Test
    public void productsAreSearchedAndAddedToTheCartButNotWithQuantityZero() throws Exception {
        final ViewGroup rows = products();
        assertEquals("Fizz 300ml", text(rows.getChildAt(0), R.id.txtProductName));
        SearchView search = home.findViewById(R.id.searchView);
        // "fizz" matches two of the five products.
        search.setQuery("fizz", true);
        waitFor(() -> rows.getChildCount() == 2);
        search.setQuery("juices", true);
        // The single hit, "Orange Juice 1l", does not contain "juices" in its name, so the search
        // matches on more than the product name.
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals("Orange Juice 1l", text(rows.getChildAt(0), R.id.txtProductName));
        // An empty query restores all five rows.
        search.setQuery("", false);
        waitFor(() -> rows.getChildCount() == 5);

        // A row without a chosen quantity shows a toast and leaves the cart response as an empty
        // string.
        rows.getChildAt(1).findViewById(R.id.btnAddToCart).performClick();
        assertEquals("Please select a quantity.", ShadowToast.getTextOfLatestToast());
        assertEquals("", GlobalSettings.getCartResponse());
        addToCart(rows.getChildAt(0), 3);
        assertEquals("3", text(rows.getChildAt(0), R.id.txt_Quantity));
        assertNotNull(dialog().findViewById(R.id.btnDialogAddToCart));
        // The cart badge counts units, so one line of quantity 3 shows 3.
        assertEquals("3", text(R.id.txtTotalProductsInCart));
        assertTrue(GlobalSettings.getCartResponse().contains("Fizz 300ml"));
    }

    @Test
    public void cartTotalsRemoveAndThePlacedOrderShowsInPreviousOrders() throws Exception {
        ViewGroup rows = products();
        addToCart(rows.getChildAt(0), 3);
        addToCart(rows.getChildAt(2), 2);
        home.findViewById(R.id.llayaddtocart).performClick();
        RetailerAddToCartActivity cart = next(home, RetailerAddToCartActivity.class);
        View cartView = cart.getWindow().getDecorView();
        // 3 units plus 2 units gives 5.
        assertEquals("5", text(cartView, R.id.txtCartItemsCount));
        assertTrue(text(cartView, R.id.txtCartItemsTotalPrice).endsWith("130"));
        ((ViewGroup) cart.findViewById(R.id.addToCartContainer)).getChildAt(1).findViewById(R.id.btnAddToCartRemove).performClick();
        ok(dialog());
        assertEquals("3", text(cartView, R.id.txtCartItemsCount));
        // Removing the second line (2 units) drops the total from 130 to 60. That makes the first
        // product 60/3 = 20 each and the removed one 70/2 = 35 each.
        assertTrue(text(cartView, R.id.txtCartItemsTotalPrice).endsWith("60"));

        cart.findViewById(R.id.btnPlaceOrder).performClick();
        waitFor(() -> shown(dialog()).contains("ORD00001"));
        assertEquals(60, server.api.orders.get(0).get("amount").getAsInt());
        ok(dialog());
        // After the order is confirmed, the cart screen finishes with RESULT_OK and the stored
        // cart is cleared.
        assertTrue(cart.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cart).getResultCode());
        assertEquals("", GlobalSettings.getCartResponse());
        // Robolectric does not route the result back to home on its own, so it is delivered by
        // hand before the orders tab is checked.
        shadowOf(home).receiveResult(cart.getIntent(), Activity.RESULT_OK, shadowOf(cart).getResultIntent());

        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(1).select();
        final ViewGroup orders = home.findViewById(R.id.layoutNotPendingOrder);
        waitFor(() -> orders.getChildCount() == 1);
        assertTrue(text(orders.getChildAt(0), R.id.txtOrderNumber).contains("ORD00001"));
    }

    @Test
    public void previousOrderDetailsAddAllReplacesTheCart() throws Exception {
        // The seeded order holds 4 x 20 + 1 x 15 = 95 across 5 units, which the detail screen must
        // repeat.
        server.api.orders.add((JsonObject) new JsonParser().parse("{consumerOrderId:1, locationId:1, consumerId:2,"
                + " orderDate:'2024-03-01 10:00:00', formattedOrderDate:'01 Mar 2024', orderNumber:'ORD00001', amount:95, status:'Placed',"
                + " lines:[{locationProductId:101, productName:'Cola 300ml', productCategoryId:1, productCategory:'Soft drinks', quantity:4,"
                + " price:20, productId:1, productCategoryThumbnailUrl:'', thumbnailUrl:''}, {locationProductId:105, productName:'Still Water 1l',"
                + " productCategoryId:3, productCategory:'Water', quantity:1, price:15, productId:5, productCategoryThumbnailUrl:'', thumbnailUrl:''}]}"));
        ViewGroup rows = products();
        // Something is put in the cart first, so adding the past order asks whether to replace the
        // cart.
        addToCart(rows.getChildAt(2), 2);
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(1).select();
        final ViewGroup orders = home.findViewById(R.id.layoutNotPendingOrder);
        waitFor(() -> orders.getChildCount() == 1);
        orders.getChildAt(0).findViewById(R.id.orderRow).performClick();
        final PreviousOrderDetailActivity detail = next(home, PreviousOrderDetailActivity.class);
        waitFor(() -> ((ViewGroup) detail.findViewById(R.id.previousOrderDetailsLayout)).getChildCount() == 2);
        View detailView = detail.getWindow().getDecorView();
        assertEquals("5", text(detailView, R.id.txtPreviousOrderDetailItemsCount));
        assertTrue(text(detailView, R.id.txtPreviousOrderDetailItemsTotalPrice).endsWith("95"));

        detail.findViewById(R.id.btnAddAllToCart).performClick();
        assertTrue(shown(dialog()).contains(detail.getString(R.string.do_you_want_to_remove_previous_cart_product)));
        ok(dialog());
        dialog().findViewById(R.id.btnDialogAddToCart).performClick();
        assertTrue(detail.isFinishing());
        RetailerAddToCartActivity cart = next(home, RetailerAddToCartActivity.class);
        // Only the order's two lines remain in the cart, 5 units in all; the 2 units added earlier
        // are gone.
        assertEquals(2, ((ViewGroup) cart.findViewById(R.id.addToCartContainer)).getChildCount());
        assertEquals("5", text(cart.getWindow().getDecorView(), R.id.txtCartItemsCount));
    }

    /**
     * Builds a device record for device 7001 whose eventTime, in epoch seconds, lies secondsAgo in
     * the past, and appends it to the server's records. Type 0 records carry the sensor readings,
     * and type 4 records are counted as door openings.
     */
    private JsonObject record(int type, long secondsAgo) {
        JsonObject r = new JsonObject();
        r.addProperty("recordType", type);
        r.addProperty("deviceId", 7001);
        r.addProperty("eventTime", System.currentTimeMillis() / 1000 - secondsAgo);
        server.devices.records.add(r);
        return r;
    }

    @Test
    public void coolerStatusShowsTheLatestRecordAndTheDoorOpenings() throws Exception {
        record(0, 600).addProperty("temperature", 9.0);
        JsonObject latest = record(0, 120);
        latest.addProperty("temperature", 4.5);
        latest.addProperty("light", 40);
        record(4, 300);
        record(4, 60);
        retailer();
        menu(R.id.nav_retailer_cooler_status);
        final ViewGroup days = home.findViewById(R.id.llay_status_parentcontainer);
        waitFor(() -> days.getChildCount() == 7);
        // The reading 120 seconds old wins over the one 600 seconds old, so 4.5 is shown, not 9.0.
        assertEquals("4.5C", text(R.id.txt_temp));
        assertEquals("40", text(R.id.txt_light));
        // The two type-4 records make the door count 2. The planogram, stock and purity figures
        // below come from server data this test does not set.
        assertEquals("2", text(R.id.txt_door));
        assertEquals("80%", text(R.id.txt_planogram));
        assertEquals("60%", text(R.id.txt_stock));
        assertEquals("95%", text(R.id.txt_purity));
        assertEquals("2", text(days.getChildAt(0), R.id.txt_doorcount));
    }

    @Test
    public void uploadDataNowStartsTheHubServiceOnlyWithBluetoothOn() throws Exception {
        retailer();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Bluetooth LE is reported as present but switched off.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // Forget what the login started (the service, a Bluetooth prompt).
        app.clearStartedServices();
        // Drains the activities the login started; the loop body is empty because each call
        // removes one.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        home.findViewById(R.id.rlay_uploadData).performClick();
        assertNull(app.getNextStartedService());
        // With Bluetooth off, no service starts; the app asks the user to enable Bluetooth
        // instead.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(home).getNextStartedActivity().getAction());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        home.findViewById(R.id.rlay_uploadData).performClick();
        // With Bluetooth on, the same click starts the upload service and shows a toast.
        assertEquals(UploadDataService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        assertEquals(home.getString(R.string.vh_upload_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedOrderKeepsTheCartAndAnEmptyCartClosesItsScreen() throws Exception {
        ViewGroup rows = products();
        addToCart(rows.getChildAt(0), 1);
        // Removing the first location product makes the server refuse the cart's only line.
        server.data.getAsJsonArray("locationProducts").remove(0);
        home.findViewById(R.id.llayaddtocart).performClick();
        RetailerAddToCartActivity cart = next(home, RetailerAddToCartActivity.class);
        cart.findViewById(R.id.btnPlaceOrder).performClick();
        waitFor(() -> shown(dialog()).contains("can't be ordered"));
        ok(dialog());
        // A refused order leaves the cart screen open and the cart intact.
        assertFalse(cart.isFinishing());
        assertTrue(GlobalSettings.getCartResponse().contains("Fizz 300ml"));

        ((ViewGroup) cart.findViewById(R.id.addToCartContainer)).getChildAt(0).findViewById(R.id.btnAddToCartRemove).performClick();
        ok(dialog());
        // Removing the last line shows a not-available message and hides the place-order button;
        // confirming it closes the screen.
        assertTrue(shown(dialog()).contains(cart.getString(R.string.retailers_cart_product_not_available)));
        assertEquals(View.GONE, cart.findViewById(R.id.btnPlaceOrder).getVisibility());
        ok(dialog());
        assertTrue(cart.isFinishing());
    }
}
