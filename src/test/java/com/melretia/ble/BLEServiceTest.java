/*
 * Robolectric tests that feed Bluetooth LE scan results to BLEService and check what a sighted tag
 * leads to. When the app is in front, a known tag opens the beacon prompt; in the background it
 * posts a notification instead. The tests also cover the once-a-day hold, a single scan across
 * repeated starts, and a self-stop for users who are not employees. Each test logs in first, which
 * starts the service as a queued intent. startService then builds the service from that intent,
 * sight hands a result to the service's registered scan callback, and the @After step destroys
 * whatever service was built.
 */
package com.melretia.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.melretia.AppTestCase;
import com.melretia.activity.BeaConActivity;
import com.melretia.activity.FeedbackActivity;
import com.melretia.activity.HomeActivity;
import com.melretia.activity.LoginActivity;
import com.melretia.activity.R;
import com.melretia.model.LocationModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The beacon prompt of BLEService, fed with the tags that the scan callback reports. */
public class BLEServiceTest extends AppTestCase {

    /**
     * Application of the Robolectric runtime; its shadow holds the queued service and activity
     * starts and the system services read by the tests.
     */
    private Application app;
    /**
     * Null until startService runs, which is why stopService checks it before destroying.
     */
    private ServiceController<BLEService> service;

    /**
     * Runs before each test's login, so the BLE feature flag is already set on the package manager
     * by the time the home screen starts the service.
     */
    @Before
    public void bluetoothLe() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    /** BLEService as the app starts it when the home screen opens. */
    private BLEService startService() {
        // Started services are queued in order; each call removes one intent from the queue.
        Intent start = shadowOf(app).getNextStartedService();
        // Intents for other services are skipped and dropped until BLEService's own intent turns
        // up; if the queue runs out, start is null and the assertion below fails the test.
        while (start != null && !BLEService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(app).getNextStartedService();
        }
        assertNotNull(start);
        // Start id 1 stands for the first start; the repeat-start test sends id 2 through the same
        // controller.
        service = Robolectric.buildService(BLEService.class, start).create().startCommand(0, 1);
        return service.get();
    }

    /** The service lives in the process, so a test's service ends with the test. */
    @After
    public void stopService() {
        // A test that failed before startService leaves this null, and there is nothing to
        // destroy.
        if (service != null) {
            service.destroy();
        }
    }

    /** A tag advertising under the given address, its name ending in the tag's major and minor. */
    private static void sight(String mac, String name) {
        // Each call in these tests uses a different address, so the name set below belongs to that
        // sighting alone.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        // Takes the first callback the service registered with the scanner; if none is registered,
        // iterator().next() throws NoSuchElementException.
        ScanCallback callback = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        // Callback type 1 is ScanSettings.CALLBACK_TYPE_ALL_MATCHES; the result has no scan
        // record, an RSSI of -60 and a timestamp of 0.
        callback.onScanResult(1, new ScanResult(device, null, -60, 0));
        // Work that the callback posts to the main looper runs here, before the caller asserts
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aKnownOutletTagOpensTheBeaconPrompt() throws Exception {
        // A plain login leaves the home screen resumed, so this sighting is expected to start an
        // activity rather than post a notification.
        login(EMPLOYEE, "employee123");
        startService();
        sight("1C:CA:E3:00:00:01", "SBB-ST002100010001");
        // Peeking does not consume the intent, so the polling can repeat until the beacon activity
        // is next in the queue, and getNextStartedActivity below then takes it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null && shadowOf(app).peekNextStartedActivity().getComponent().getClassName().equals(BeaConActivity.class.getName()));
        Intent prompt = shadowOf(app).getNextStartedActivity();
        // The prompt carries the matched outlet as a serialized LocationModel under
        // key_locationmodel.
        assertEquals("Corner Mart", ((LocationModel) prompt.getSerializableExtra("key_locationmodel")).getLocationName());
        // The activity is built from the very intent the service sent, so it reads the same
        // extras.
        BeaConActivity beacon = Robolectric.buildActivity(BeaConActivity.class, prompt).setup().get();
        beacon.findViewById(R.id.txt_beacon_feedback).performClick();
        Intent feedback = shadowOf(beacon).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        // key_beacon set to true marks a feedback screen that was opened from a beacon, not from
        // the outlet list.
        assertTrue(feedback.getBooleanExtra("key_beacon", false));
    }

    /** Logs in, and the user leaves the home screen that opens: the app is in the background. */
    private void loginInBackground(String email, String password) throws Exception {
        // The login screen stays the controller's activity; home is only started as an intent,
        // which is read at the wait below.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        typeLogin(controller.get(), email, password);
        waitFor(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        // Home is set up and then paused and stopped right away, and login is stopped after it, so
        // no activity is left resumed.
        Robolectric.buildActivity(HomeActivity.class, shadowOf(controller.get()).getNextStartedActivity()).setup().pause().stop();
        controller.pause().stop();
    }

    @Test
    public void aSecondPromptForTheSameOutletWaitsADayUnlessTheSwitchIsOff() throws Exception {
        // With the app in the background, a known tag is expected to raise a notification instead
        // of an activity.
        loginInBackground(EMPLOYEE, "employee123");
        // Lookups run at once, so each sighting is settled when the main looper is idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The service starts after the executor override, so its lookups use the inline executor.
        startService();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        sight("1C:CA:E3:00:00:02", "SBB-ST002100010002");
        // Exactly one notification for the first sighting of the outlet.
        assertEquals(1, shadowOf(notifications).size());
        // The notification posted under id 2 carries a PendingIntent; its saved intent is the one
        // a tap would open.
        Intent open = shadowOf(shadowOf(notifications).getNotification(2).contentIntent).getSavedIntent();
        assertEquals(FeedbackActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("key_beacon", false));
        // Clearing the notifications means each later size check counts only what the next
        // sightings post.
        notifications.cancelAll();

        // Same tag name from a new address: the outlet was already prompted within the day, so no
        // notification follows.
        sight("1C:CA:E3:00:00:03", "SBB-ST002100010002");
        sight("1C:CA:E3:00:00:04", "SBB-ST002100090009");
        // Neither of the last two sightings posted anything.
        assertEquals(0, shadowOf(notifications).size());
        // A tag that no outlet has holds its device off for a day too.
        assertTrue(app.getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE).contains("Mac1CCAE3000004"));

        // commit() writes at once, so the next sighting already sees the once-a-day switch turned
        // off.
        app.getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE).edit().putBoolean("sp_onceinaday", false).commit();
        // Another fresh address keeps the per-device hold out of the way, so this sighting tests
        // only the switch; the same outlet now notifies again.
        sight("1C:CA:E3:00:00:05", "SBB-ST002100010002");
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void aSecondStartOfTheRunningServiceKeepsItsOneScan() throws Exception {
        login(EMPLOYEE, "employee123");
        startService();
        // A second start command with start id 2 goes to the already running instance.
        service.startCommand(0, 2);
        // The repeated start left exactly one scan callback registered.
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().size());
    }

    @Test
    public void theServiceStopsForAnyoneButAnEmployee() throws Exception {
        // A consumer login in the background.
        loginInBackground(CONSUMER, "consumer123");
        // The service stops itself as soon as it is started.
        assertTrue(shadowOf(startService()).isStoppedBySelf());
        // It also registered no scan callback before stopping.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }
}
