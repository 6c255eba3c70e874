package com.melretia.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalnoria.main.R;
import com.melretia.AppTestCase;
import com.melretia.activity.HomeActivity;
import com.melretia.common.preferences;
import com.melretia.main.VirtualHubActivity;
import com.zendeto.androidlelibrary.model.SqLiteAssetModel;
import com.zendeto.androidlelibrary.model.SqLiteDeviceCommand;
import com.zendeto.androidlelibrary.model.SqLiteDeviceData;
import com.zendeto.androidlelibrary.model.SqLiteSmartDeviceTypeModel;

import galvoRix.SmartDeviceUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The virtual-hub upload service, its status screen and the receivers that start it. The
 * test plays the smart device: it feeds the scan callback the device's advertisement and the app's
 * GATT callback the device's answers.
 */
public class UploadDataServiceTest extends AppTestCase {

    static final String MAC = "1C:CA:E3:20:00:01", NAME = "SBB-SV102100007001";

    private Application app;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic notify;

    @Before
    public void phone() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The battery state, which Android keeps as a sticky broadcast.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
    }

    /** UploadDataService as the app started it; its uploads then run at once, so a step is done when the looper is idle. */
    private void startService() {
        Intent start;
        do {
            start = shadowOf(app).getNextStartedService();
            assertNotNull(start);
        } while (!UploadDataService.class.getName().equals(start.getComponent().getClassName()));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.buildService(UploadDataService.class, start).create().startCommand(0, 1);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The scan of the cycle sees the device once, advertising the given info flags, and then runs out. */
    private static void scan(int info) {
        scan(MAC, NAME, -60, advertisement(info));
    }

    private static byte[] advertisement(int info) {
        byte[] advertisement = new byte[62];
        advertisement[0] = 50; // filler, then the service data with the info byte
        advertisement[1] = (byte) 0xFF;
        advertisement[51] = 5;
        advertisement[52] = 0x16;
        advertisement[55] = (byte) info;
        return advertisement;
    }

    private static void scan(String mac, String name, int rssi, byte[] advertisement) {
        see(mac, name, rssi, advertisement);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    /** The running scan sees the device. */
    private static void see(String mac, String name, int rssi, byte[] advertisement) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        idle();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(device, rssi, advertisement);
    }

    /** The device takes the app's connection and shows its command service; the app then sends its password. */
    private void connect() throws Exception {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(SmartDeviceUtils.CommandService, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(SmartDeviceUtils.CommandCharacteristic,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        notify = new BluetoothGattCharacteristic(SmartDeviceUtils.NotifyCharacteristic,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle();
        waitFor(() -> sent() == 128);
    }

    /** The command byte the app wrote last. */
    private int sent() {
        byte[] written = shadowOf(gatt).getLatestWrittenBytes();
        return written == null ? -1 : written[0] & 0xFF;
    }

    /** The device answers on its notify characteristic. */
    private void answer(int... bytes) {
        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            value[i] = (byte) bytes[i];
        }
        notify.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        idle();
    }

    /** The device drops the link; the cycle goes on with the uploads. */
    private void drop() {
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        idle();
    }

    @Test
    public void theServiceUploadsTheDevicesItFindsAndWhatItDownloadsFromThem() throws Exception {
        login(RETAILER, "retailer123");
        startService();
        Location fix = new Location(LocationManager.PASSIVE_PROVIDER);
        fix.setLatitude(12.97);
        fix.setLongitude(77.59);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        scan(0x03); // health records and a picture to fetch

        // The device list went up with the ping and hub info; its answer's whitelist is kept (the expired device left out).
        assertEquals("1CCAE3200001", server.devices.pings.get(0).get("macAddress").getAsString());
        assertEquals(RETAILER, server.devices.hubs.get(0).get("userName").getAsString());
        List<SqLiteAssetModel> whitelist = new SqLiteAssetModel().list(app);
        assertEquals(2, whitelist.size());
        assertEquals("A1B2C3", whitelist.get(0).getPassword());

        connect();
        answer(1, 3, 7, 255, 255, 10, 0, 8, 0, 5, 0, 0); // password accepted
        assertEquals(155, sent()); // read image
        answer(1, 0, 1);
        answer(new int[20]);
        assertEquals(137, sent()); // read unread events
        answer(1, 2, 0);
        answer(0, 1, 0, 0, 0, 0, 0, 0x59, 0x1B, 0, 0xC8, 0, 60, 100, 0, 90); // health record of serial 7001, 20.0 °C
        answer(0, 2, 0, 0, 0, 0, 0, 0x59, 0x1B, 0, 0xC8, 0, 60, 100, 0, 90);
        assertEquals(1, new SqLiteDeviceData().list(app, 1).size());
        assertEquals(135, sent()); // erase
        answer(1, 0, 0);
        // The clock of the device-list answer was verified, so the device's clock is set.
        assertEquals(131, sent());
        answer(1, 0, 0);
        drop();

        assertEquals(2, server.devices.records.size());
        JsonObject record = server.devices.records.get(0);
        assertEquals(7001, record.get("deviceId").getAsInt());
        assertEquals(20.0, record.get("temperature").getAsDouble(), 0);
        assertEquals(1, server.devices.images.size());
        assertEquals(12.97, server.devices.gps.get(0).get("latitude").getAsDouble(), 0);
        assertTrue(new SqLiteDeviceData().list(app, 1).isEmpty());
    }

    @Test
    public void eachDeviceOfAScanGoesUpWithItsOwnInfoFlags() throws Exception {
        login(RETAILER, "retailer123");
        startService();
        see("1C:CA:E3:20:00:02", "SBB-SV102100007002", -70, advertisement(0x00));
        scan(0x03);
        Map<String, Integer> info = new HashMap<>();
        for (JsonObject ping : server.devices.pings) {
            info.put(ping.get("macAddress").getAsString(), ping.get("advertisementInfo").getAsInt());
        }
        assertEquals(Integer.valueOf(0x00), info.get("1CCAE3200002"));
        assertEquals(Integer.valueOf(0x03), info.get("1CCAE3200001"));
    }

    /** The result that the server got for a command: the given remote one, or a device-type command the app ran itself. */
    private String result(String key, int id) {
        for (JsonObject response : server.devices.commandResponses) {
            if (response.get(key).getAsInt() == id) {
                return response.get("result").getAsString();
            }
        }
        throw new AssertionError("no result for " + key + " " + id);
    }

    /** The server holds a remote command (hex: id, data, sequence number) for the device; the retailer logs in and the service starts. */
    private void queueCommandAndStart(int smartDeviceCommandId, String command) throws Exception {
        JsonObject queued = new JsonObject();
        queued.addProperty("smartDeviceCommandId", smartDeviceCommandId);
        queued.addProperty("macAddress", "1CCAE3200001");
        queued.addProperty("command", command);
        server.data.getAsJsonArray("commands").add(queued);
        login(RETAILER, "retailer123");
        startService();
    }

    @Test
    public void aRemoteCommandOfTheDeviceListRunsOnTheDeviceAndItsResultsGoUp() throws Exception {
        // Read all programming parameters (0xA3), parameter type 1, command sequence number 01 00 10 (1048577).
        queueCommandAndStart(9001, "A301010010");
        scan(0); // nothing to fetch: only the command brings the service to the device
        assertEquals(1, new SqLiteDeviceCommand().load(app, "ExecutedAt = 0 and SmartDeviceCommandId = 9001").size());

        connect();
        answer(1, 3, 7, 255, 255, 10, 0, 8, 0, 5, 0, 0); // firmware 3.7, the device's command sequence number 5
        assertEquals(0xA3, sent()); // the command is newer than the device's sequence, so it runs
        answer(1, 1, 0xCE, 0xFF, 0xCE, 0xFF, 0, 0, 0, 0); // both sensors at -5.0 °C
        // After the last command the app reads the device configuration again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(134, sent()); // event count
        answer(1, 10, 0, 100, 0);
        assertEquals(139, sent()); // configuration parameters, latitude FF FF FF FF
        answer(1, 15, 2, 3, 0xE8, 3, 16, 0, 32, 0, 50, 0xFF, 0xFF, 0xFF, 0xFF, 0, 0, 0, 0);
        drop();

        assertTrue(result("smartDeviceCommandId", 9001).contains("\"Refrigeration Sensor Temp(℃)\",\"Data\":\"-5.0\""));
        assertTrue(result("smartDeviceTypeCommandId", 139).contains("\"Data\":\"4294967295\""));
        assertEquals(0, server.data.getAsJsonArray("commands").size());

        // The next cycle's ping carries the firmware that the password answer gave.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(180));
        scan(0);
        assertEquals(3.7, server.devices.pings.get(1).get("firmware").getAsDouble(), 1e-6);
    }

    @Test
    public void aRemoteCommandThatTheAppDoesNotKnowFailsAndTheCycleGoesOn() throws Exception {
        queueCommandAndStart(9002, "FE01010010");
        scan(0);

        connect();
        answer(1, 3, 7, 255, 255, 10, 0, 8, 0, 5, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(137, sent()); // the download of the device's events comes next
        drop();

        assertEquals("Fail: Command not available 254", result("smartDeviceCommandId", 9002));
    }

    /**
     * A nameless vendor device is listed under the serial that its MAC
     * gives. It has health records, but is too far away to connect to.
     */
    @Test
    public void theHubScreenShowsTheServiceAndSavesItsSettings() throws Exception {
        HomeActivity home = login(RETAILER, "retailer123");
        // The drawer item is always hidden; this is what it runs.
        home.onNavigationItemSelected(((NavigationView) home.findViewById(com.melretia.activity.R.id.nav_view)).getMenu().findItem(com.melretia.activity.R.id.nav_test_vh));
        VirtualHubActivity hub = next(home, VirtualHubActivity.class);
        startService();
        byte[] vendor = new byte[62];
        vendor[5] = vendor[6] = (byte) 0xFF; // manufacturer id
        vendor[13] = 1; // product code
        vendor[14] = 1; // health records
        scan("1C:CA:E3:00:30:39", null, -95, vendor);
        assertTrue(((TextView) hub.findViewById(R.id.virtualHub_status)).getText().toString().endsWith(":Waiting for next execution"));
        ListView list = hub.findViewById(R.id.main_activity_hubList);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("100012345", ((TextView) row.findViewById(R.id.device_name)).getText().toString());
        assertEquals("Skipped due to distance", ((TextView) row.findViewById(R.id.device_status)).getText().toString());
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("1C:CA:E3:00:30:39")).getBluetoothGatts().isEmpty());

        ((CheckBox) hub.findViewById(R.id.chk_runservice)).setChecked(false);
        EditText frequency = hub.findViewById(R.id.edt_servicefrequency);
        frequency.setText("");
        hub.findViewById(R.id.btn_applyandsave).performClick();
        assertEquals("Please fill service frequency value.", ShadowToast.getTextOfLatestToast());
        assertTrue(preferences.getRunAsService(app));
        frequency.setText("60");
        hub.findViewById(R.id.btn_applyandsave).performClick();
        assertEquals("Setting saved successfully.", ShadowToast.getTextOfLatestToast());
        assertFalse(preferences.getRunAsService(app));
        assertEquals(60, (int) preferences.getServiceFrequency(app));
        assertEquals(UploadDataService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        hub.findViewById(R.id.btn_dbbackup).performClick();
        String backup = ShadowToast.getTextOfLatestToast().replace("DB Backup successfully on => ", "");
        assertTrue(new File(backup).length() > 0);
    }

    /** Empties the record of started services and says whether UploadDataService was started meanwhile. */
    private boolean uploadServiceStarted() {
        boolean started = false;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started |= UploadDataService.class.getName().equals(i.getComponent().getClassName());
        }
        return started;
    }

    /** Bluetooth coming on starts or stops the service as the saved login and run-as-service settings say. */
    @Test
    public void bluetoothComingOnStartsOrStopsTheService() throws Exception {
        login(RETAILER, "retailer123");
        uploadServiceStarted();
        Intent on = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON);
        app.sendBroadcast(on);
        idle();
        assertTrue(uploadServiceStarted());

        preferences.setRunAsService(app, false);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, UploadDataService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        app.sendBroadcast(on);
        idle();
        assertEquals(UploadDataService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** After a boot, AppReceiver seeds the default device types and starts the service. */
    @Test
    public void bootSeedsTheDeviceTypesAndStartsTheService() throws Exception {
        login(RETAILER, "retailer123");
        uploadServiceStarted();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(5, new SqLiteSmartDeviceTypeModel().load(app, "").size());
        assertTrue(uploadServiceStarted());
    }
}
