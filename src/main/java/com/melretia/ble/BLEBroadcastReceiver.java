/*
 * Listens for Bluetooth adapter state broadcasts. When the adapter turns on, it makes
 * UploadDataService match the stored settings: the service runs if the user is logged in and
 * run-as-service is enabled, and is stopped otherwise. The other three states are only logged.
 * Service checks and start or stop calls all go through the application context rather than the
 * receiver's short-lived context.
 */
package com.melretia.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.bugfender.MyBugfender;

import com.melretia.common.preferences;
import com.melretia.services.UploadDataService;
import com.melretia.utility.CommonUtils;

public class BLEBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = BLEBroadcastReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();

        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // If the extra is missing, the value is ERROR, which matches no case and is ignored.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    MyBugfender.Log.d(TAG, "Bluetooth off " + this.getClass().getSimpleName());
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    MyBugfender.Log.d(TAG, "Turning Bluetooth off..." + this.getClass().getSimpleName());
                    break;
                case BluetoothAdapter.STATE_ON:
                    MyBugfender.Log.d(TAG, "Bluetooth on" + this.getClass().getSimpleName());

                    // Each branch checks whether the service is already running before acting, so
                    // repeated STATE_ON broadcasts neither re-send a start to a running service
                    // nor send a stop to one that is idle.
                    if (preferences.getIsLogin(context)) {
                        if (preferences.getRunAsService(context)) {
                            if (!CommonUtils.isServiceRunning(context.getApplicationContext(), UploadDataService.class.getName())) {
                                context.getApplicationContext().startService(new Intent(context.getApplicationContext(), UploadDataService.class));
                            }
                        } else {
                            if (CommonUtils.isServiceRunning(context.getApplicationContext(), UploadDataService.class.getName())) {
                                context.getApplicationContext().stopService(new Intent(context.getApplicationContext(), UploadDataService.class));
                            }
                        }
                    } else {
                        if (CommonUtils.isServiceRunning(context.getApplicationContext(), UploadDataService.class.getName())) {
                            context.getApplicationContext().stopService(new Intent(context.getApplicationContext(), UploadDataService.class));
                        }
                    }
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    MyBugfender.Log.d(TAG, "Turning Bluetooth on..." + this.getClass().getSimpleName());
                    break;
            }
        }
    }


}
