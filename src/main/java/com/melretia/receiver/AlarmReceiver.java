/*
 * Handles two broadcasts: one with no action, treated as the alarm firing, opens the notification
 * screen, and boot completion re-arms the alarm only while the saved preferences show a logged-in
 * user.
 */
package com.melretia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melretia.activity.NotificationActivity;
import com.melretia.utility.LogoutUtils;

public class AlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String Action = intent.getAction();
        // A null or empty action counts as the alarm itself. The activity needs
        // FLAG_ACTIVITY_NEW_TASK because a receiver's context has no task to start it in.
        if (TextUtils.isEmpty(Action))
        {
            Intent dialogIntent = new Intent(context, NotificationActivity.class);
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(dialogIntent);
        }
        // For Boot Event
        else if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED"))
        {
            SharedPreferences mSharedPreferences_Private = context.getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);
            if (LogoutUtils.isLogin(mSharedPreferences_Private))
            {
                // Scheduled alarms are cleared when the device reboots, so they are set again
                // here.
                NotificationActivity.setAlarmDateTime(context, false);
            }
        }
    }
}
