/*
 * Looks up an address for a Location on a background AsyncTask and passes the resulting string to
 * a listener on the main thread. Only one lookup is held at a time. StartGetAddress does nothing
 * while a task is held. The held task is cleared either when it delivers its result or when
 * StopGetAddress cancels it.
 */
package com.melretia.async;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;

import com.melretia.utility.CommonUtils;
import com.melretia.utility.GetLocationUtils;

public class GetAddress {

    public interface LocationAddressListener {
        void onGetAddress(String address);
    }

    private Context context = null;
    private LocationAddressListener locationAddressListener = null;
    private AsyncTask_GetAddress asyncTask_GetAddress = null;

    public GetAddress(Context context, LocationAddressListener locationAddressListener) {
        this.context = context;
        this.locationAddressListener = locationAddressListener;
    }

    public synchronized void StartGetAddress(Location location) {
        // A request that arrives while a lookup is in flight is dropped, not queued.
        if (asyncTask_GetAddress == null) {
            if (CommonUtils.CheckNetwork(context, null)) {
                asyncTask_GetAddress = new AsyncTask_GetAddress();
                // From Honeycomb on, plain execute runs AsyncTasks one at a time on a shared
                // serial executor, so the thread pool lets this lookup run beside other tasks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    asyncTask_GetAddress.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, location);
                } else {
                    asyncTask_GetAddress.execute(location);
                }
            } else if (!CommonUtils.CheckNetworkNoMessage(context)) {

            }
        }
    }

    public synchronized void StopGetAddress() {
        if (asyncTask_GetAddress != null) {
            if (!asyncTask_GetAddress.isCancelled()) {
                // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the field
                // must be cleared here or no later lookup could start.
                asyncTask_GetAddress.cancel(true);
                asyncTask_GetAddress = null;
            }
        }
    }

    private class AsyncTask_GetAddress extends AsyncTask<Location, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Location... params) {
            // Only the first Location handed to execute is used.
            return GetLocationUtils.getCompleteAddressString(context, params[0].getLatitude(), params[0].getLongitude());
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (locationAddressListener != null) {
                locationAddressListener.onGetAddress(result);
            }
            // Clearing the field lets the next StartGetAddress launch a fresh task.
            asyncTask_GetAddress = null;
        }
    }
}
