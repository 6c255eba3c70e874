package com.melretia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.PowerManager;
import android.widget.EditText;

import com.melretia.activity.DataChargesActivity;
import com.melretia.activity.HomeActivity;
import com.melretia.activity.LoginActivity;
import com.melretia.activity.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the stand-in server (stubs/server), which the JVM's hosts
 * file and trust store put behind the app's own host names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static final String EMPLOYEE = "employee@coolerapp.example";
    protected static final String RETAILER = "retailer@coolerapp.example";
    protected static final String CONSUMER = "consumer@coolerapp.example";

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        // The app keeps its databases open in static fields, which outlive each test's app data.
        com.melretia.database.sqlite.SQLiteHelper.sqLiteHelper = null;
        com.melretia.database.sqlite.SQLiteHelper.dbWritableDatabase = null;
        if (com.zendeto.androidlelibrary.sqlite.SQLiteHelper.sqLiteHelper != null) {
            com.zendeto.androidlelibrary.sqlite.SQLiteHelper.sqLiteHelper.close();
        }
        com.zendeto.androidlelibrary.sqlite.SQLiteHelper.sqLiteHelper = null;
        com.zendeto.androidlelibrary.sqlite.SQLiteHelper.dbReadableDatabase = null;
        com.zendeto.androidlelibrary.sqlite.SQLiteHelper.dbWritableDatabase = null;
        // The login asks for the battery-optimisation exemption first (CommonUtils.isDozeWhiteListing).
        Context context = RuntimeEnvironment.getApplication();
        // The user grants the runtime permissions that the screens ask for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(context.getPackageName(), true);
    }

    /** Runs the main looper while background work (AsyncTask, OkHttp) goes on, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Starts the activity that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but got " + intent + (intent != null ? " " + intent.getExtras() : ""));
        }
        // Android hands each screen its own copy of the extras.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The launcher, as the user starts the app. */
    protected static Activity launch() {
        return Robolectric.buildActivity(DataChargesActivity.class).setup().get();
    }

    /** Types the user name and password on the login screen and taps login. */
    protected static void typeLogin(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.edt_emailid)).setText(email);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        login.findViewById(R.id.txt_login).performClick();
    }

    /** Logs in from the app's start and returns the home screen that the app opens. */
    protected HomeActivity login(String email, String password) throws Exception {
        final LoginActivity login = next(launch(), LoginActivity.class);
        typeLogin(login, email, password);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login, HomeActivity.class);
    }
}
