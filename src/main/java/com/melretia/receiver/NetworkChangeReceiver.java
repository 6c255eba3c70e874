/*
 * Starts a background upload whenever a broadcast arrives while the network is reachable and a
 * user is logged in. It passes DataUploadService the feedback flag, and otherwise only logs why it
 * skipped. Any exception is caught and printed, so a failure never escapes onReceive.
 */
package com.melretia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.bugfender.MyBugfender;

import com.melretia.service.DataUploadService;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.LogoutUtils;

public class NetworkChangeReceiver extends BroadcastReceiver
{
    private static final String TAG = NetworkChangeReceiver.class.getName();

    public NetworkChangeReceiver()
    {

    }

    @Override
    public synchronized void onReceive(final Context context, final Intent newintent)
    {
        try
        {
            if (CommonUtils.CheckNetworkNoMessage(context))
            {
                MyBugfender.Log.d(TAG, "Internet connected");
                SharedPreferences mSharedPreferences_Private = context.getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);
                if(LogoutUtils.isLogin(mSharedPreferences_Private))
                {
                    // The application context is used because the receiver's own context is only
                    // valid during onReceive. The service reads the boolean extra, not this action
                    // string.
                    final Intent intent = new Intent("android.intent.action.SYNC", null, context.getApplicationContext(), DataUploadService.class);
                    intent.putExtra(DataUploadService.EXTRA_FEEDBACKUPLOAD_ENABLE, true);
                    // Repeated starts queue further intents, and the service works through them
                    // one at a time.
                    context.getApplicationContext().startService(intent);
                }
                else
                {
                    MyBugfender.Log.d(TAG, "Login Required");
                }
            }
            else
            {
                MyBugfender.Log.d(TAG, "Not connected to Internet");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
