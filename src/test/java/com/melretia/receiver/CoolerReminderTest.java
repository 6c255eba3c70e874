/*
 * Checks the daily cooler-image reminder as an exact AlarmManager wake-up that targets
 * AlarmReceiver. Retailer login sets one alarm, BOOT_COMPLETED sets it again, and logout cancels
 * it. Firing the alarm starts NotificationActivity, which stays open only while no cooler image
 * has been uploaded that day. A logged-out app, or a user whose enablePushNotification is false,
 * gets no alarm.
 */
package com.melretia.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;

import com.melretia.AppTestCase;
import com.melretia.activity.HomeActivity;
import com.melretia.activity.NotificationActivity;
import com.melretia.activity.R;
import com.melretia.utility.MyAlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.Calendar;

public class CoolerReminderTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The only alarm set: an exact wake-up to AlarmReceiver at the login reply's 10:00, within the given days. */
    private ScheduledAlarm reminder(int days) {
        assertEquals(1, alarms().getScheduledAlarms().size());
        ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.isAllowWhileIdle());
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(10, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        long ahead = alarm.getTriggerAtMs() - System.currentTimeMillis();
        // The long literal in the last factor makes the final multiplication long; the int product
        // before it stays small for the day counts used here.
        assertTrue(ahead > 0 && ahead <= days * 24 * 3600 * 1000L);
        return alarm;
    }

    /** The alarm goes off: AlarmReceiver starts the reminder screen. */
    private NotificationActivity fire() {
        // fireAlarm sends the alarm's PendingIntent, and the receiver then starts the reminder
        // screen.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        return shown();
    }

    private NotificationActivity shown() {
        // Idling lets the receiver run before its started activity is read from the application
        // shadow; that activity is then built through setup() with the same intent.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(NotificationActivity.class, started).setup().get();
    }

    @Test
    public void retailerLoginSetsTheReminderBootSetsItAgainLogoutCancelsIt() throws Exception {
        HomeActivity home = login(RETAILER, "retailer123");
        // Nothing uploaded today: the reminder is set for tomorrow's 10:00.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(reminder(2).getTriggerAtMs());
        // Nothing was uploaded today, so the trigger's day of year equals tomorrow's.
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));

        // A reboot drops the alarm; BOOT_COMPLETED sets it again.
        alarms().getNextScheduledAlarm();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        reminder(2);

        NavigationView nav = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_retailer_logout));
        ((MyAlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logout cancels the alarm asynchronously, hence the wait.
        waitFor(() -> alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void reminderUploadsACoolerImageAndThenWaitsForTheNextDay() throws Exception {
        login(RETAILER, "retailer123");
        NotificationActivity reminder = fire();
        // No image was sent today, so the screen stays open, and firing keeps exactly one alarm
        // set within two days.
        assertFalse(reminder.isFinishing());
        reminder(2);

        reminder.findViewById(R.id.btnDialogUpload).performClick();
        Intent camera = shadowOf(reminder).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(reminder).receiveResult(camera, Activity.RESULT_OK, null);
        // The app's own dialog appearing marks the end of the upload.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyAlertDialog);
        assertEquals(1, server.api.coolerImages.size());
        assertEquals("OUT1001", server.api.coolerImages.get(0).get("outletCode").getAsString());

        // With today's image sent, the next alarm no longer shows the screen and sets the following reminder.
        NotificationActivity again = fire();
        assertTrue(again.isFinishing());
        // With today's image sent, the reminder screen finishes at once and the next alarm lands
        // within one day.
        reminder(1);
    }

    @Test
    public void noReminderWhenLoggedOutOrTurnedOff() throws Exception {
        // Logged out: boot sets nothing, and a leftover alarm closes the screen without setting another.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // An explicit broadcast to AlarmReceiver acts as a leftover alarm going off.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        assertTrue(shown().isFinishing());
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // The server turns the reminder off for this retailer: login sets no alarm.
        server.data.getAsJsonArray("users").get(1).getAsJsonObject().addProperty("enablePushNotification", false);
        login(RETAILER, "retailer123");
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }
}
