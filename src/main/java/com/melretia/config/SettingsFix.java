/*
 * Applies the settings carried by a login model to the app. Each optional value from the model is
 * used when present and replaced by a preferences default when null, then passed to the library
 * Utils and saved through preferences. A fixed batch of values is then staged on one editor and
 * committed once, logging is reconfigured, and UploadDataService is stopped if running as a
 * service is off. A null model makes the whole call do nothing.
 */
package com.melretia.config;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melretia.common.ConfigureLog4J;
import com.melretia.common.preferences;
import com.melretia.model.UserLoginModel;
import com.melretia.services.UploadDataService;
import com.zendeto.androidlelibrary.Utils;

public class SettingsFix
{
    private static final int FETCHDATARECORDCOUNT_VALUE = 2000;

    private static final int LANGUAGE_POSITION = 0;

    private static final int IMAGEDOWNLOADCOUNTVALUE_POSITION = 0;

    private static final boolean ENABLE_RUNCONTINUOUSLY = false;

    private static final boolean ENABLE_QAMODE = false;

    private static final int RSSIRANGEVALUE = -90;



    /**
     * Static, so the storage path read by the last changesApply call stays set between calls.
     */
    private static String image_path = "";

    /**
     * Order matters: the base URL and user name are saved before the editor batch, and the service
     * is stopped only after the commit and logging setup.
     */
    public static final void changesApply(Context context, UserLoginModel user_login_model)
    {
        if(user_login_model != null)
        {
            //get image path
            image_path = preferences.getStoragePath(context);

            //set base url from server type
            String serverType = null;

            if(user_login_model.getServerType()== null)
            {
                // A null server type falls back to this default portal address.
                serverType = "http://portal.coolerapp.example/";
            }
            else
            {
                serverType = user_login_model.getServerType();
            }

            //change baseURL
            Utils.setBaseURL(serverType);

            // False only when the model supplied an empty string; the base URL is still set to it,
            // but the stored server URL is left as it was.
            if(!TextUtils.isEmpty(serverType))
            {
                preferences.setServerURL(context, serverType);
            }

            //save user name, sent with the hub info of each upload
            preferences.setUserName(context, user_login_model.getUserName());

            // Boxed so a null from the model can be told apart from false; the three settings
            // below use the same null-means-default pattern.
            Boolean notification = null;

            if(user_login_model.getNotification() == null)
            {
                notification = preferences.ENABLE_NOTIFICATION;
            }
            else
            {
                notification = user_login_model.getNotification();
            }

            Utils.setNotificationEnabled(notification);
            preferences.setEnableNotification(context, notification);


            //save service frequency
            Integer serviceFrequcency = null;

            if(user_login_model.getServiceFrequency() == null)
            {
                serviceFrequcency = preferences.SERVICEFREQUENCY_VALUE;
            }
            else
            {
                serviceFrequcency = user_login_model.getServiceFrequency();
            }

            preferences.setServiceFrequency(context, serviceFrequcency);



            //save use GPS service
            Boolean useGPSService = null;

            if(user_login_model.getUseGpsService() == null)
            {
                useGPSService = preferences.ENABLE_USEGPSSERVICE;
            }
            else
            {
                useGPSService = user_login_model.getUseGpsService();
            }

            preferences.setUseGPSService(context, useGPSService);

            //save run as a service
            Boolean runAsService = null;

            if(user_login_model.getRunAsService() == null)
            {
                runAsService = preferences.ENABLE_RUNASSERVICE;
            }
            else
            {
                runAsService = user_login_model.getRunAsService();
            }

            preferences.setRunAsService(context, runAsService);


            SharedPreferences.Editor editor = preferences.getEditor(context.getApplicationContext());

            // Saved with a slash appended to the storage path, so a path of /data/img is stored as
            // /data/img/.
            editor.putString("ImageFolder", image_path + "/");
            editor.putInt("FetchDataRecordCount", FETCHDATARECORDCOUNT_VALUE);
            editor.putInt("Language", LANGUAGE_POSITION);
            editor.putInt("ImageDownloadCount", IMAGEDOWNLOADCOUNTVALUE_POSITION);
            editor.putBoolean("RunContinuously", ENABLE_RUNCONTINUOUSLY);
            editor.putBoolean("QAMode", ENABLE_QAMODE);

            // RSSIRANGEVALUE is -90, inside -120..-70, so the stored range is read only if that
            // constant is changed to something outside it.
            int rssi_range = RSSIRANGEVALUE;

            //fall back to the stored range when the value is outside -120..-70
            if(rssi_range > -70 || rssi_range < -120)
            {
                rssi_range = preferences.getRSSIRange(context);
            }

            editor.putInt("RSSIRange", rssi_range);

            editor.commit();

            ConfigureLog4J.configure(context.getApplicationContext());

            // Only stops the service; nothing here starts it when the setting is true.
            if(runAsService == false)
            {
                //stop the upload service when run as a service is disabled
                context.getApplicationContext().stopService(new Intent(context.getApplicationContext(), UploadDataService.class));
            }
        }
    }
}
