/*
 * Wraps the app's default SharedPreferences in static typed getters and setters. Each one is keyed
 * by one of the string constants below and falls back to a default when the key was never written.
 * Every setter goes through getEditor and commits synchronously, so the value is stored when the
 * call returns. Readers and writers must use the same key string, so changing a constant's text
 * orphans values already saved under the old one. getStoragePath also substitutes a default folder
 * when the stored path is unusable.
 */
package com.melretia.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melretia.main.Common;

import java.io.File;

public class preferences {

    // --------------------- Static objects ---------------------------------------------------------------------------------------------------------------
    public static final String SERVER_URL = "http://portal.example/";
    /**
     * The stored key is the string value, not the field name, and the two differ in places:
     * isLogout is saved as "Logout".
     */
    public static final String isLogin = "isLogin";
    public final static String lastLogin = "LastLogin";
    public final static String isLogout = "Logout";
    public final static String notificationEnable = "NotificationEnable";
    public final static String runAsService = "RunAsService";
    /**
     * Default for getRunAsService. While it is false and unset, the Bluetooth receiver stops
     * UploadDataService instead of starting it.
     */
    public final static Boolean ENABLE_RUNASSERVICE = false;
    public final static String runContinuously = "RunContinuously";
    public final static String useGPSService = "UseGPSService";
    public final static Boolean ENABLE_USEGPSSERVICE = true;
    public final static Boolean ENABLE_NOTIFICATION = true;
    public final static String qaMode = "QAMode";
    public final static String imageDownloadCount = "ImageDownloadCount";
    public final static String language = "Language";
    public static final String userName = "UserName";
    public static final String userId = "UserId";
    public static final String password = "Password";
    public static final String factorySetupModuleAccess = "FactorySetupModuleAccess";
    public static final String provisionDeviceModuleAccess = "ProvisionDeviceModuleAccess";
    public static final String deviceDiagnosticsModuleAccess = "DeviceDiagnosticsModuleAccess";
    public final static String imageFolder = "ImageFolder";
    public final static String serviceFrequency = "ServiceFrequency";
    /**
     * Returned by getServiceFrequency until a value has been stored.
     */
    public final static Integer SERVICEFREQUENCY_VALUE = 180;
    public final static String isVHRegisteredOnAzure = "isVHRegisteredOnAzure";
    public final static String maxMessageSizeAzure = "MaxMessageSizeAzure";
    public final static String fetchDataRecordCount = "FetchDataRecordCount";
    public final static String lastAppMustUpdateChecked = "LastAppMustUpdateChecked";
    public final static String rssiRange = "RSSIRange";
    public final static String serverURL = "serverURL";
    public final static String jsonServer = "JSONServer";




    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Each call returns a new editor, and its changes are written only when commit or apply is
     * called on it.
     */
    public static SharedPreferences.Editor getEditor(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences.edit();
    }


    public static void setPreference(Context context, String key, String value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(key, value);
        // commit writes synchronously before returning, unlike apply.
        editor.commit();
    }


    /**
     * The Long is unboxed for putLong, so passing null throws NullPointerException. The same holds
     * for the Integer and Boolean setters.
     */
    public static void setPreferenceAsLong(Context context, String key, Long value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putLong(key, value);
        editor.commit();
    }

    public static void setPreferenceAsInt(Context context, String key, Integer value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * SharedPreferences throws ClassCastException if this key already holds a value of another
     * type, for example a string saved under a key later read as an int.
     */
    public static Integer getPreferenceAsInt(Context context, String key, Integer defaultValue) {
        SharedPreferences preferences = getPreferences(context);
        return preferences.getInt(key, defaultValue);
    }

    public static Long getPreferenceAsLong(Context context, String key, Long defaultValue) {
        SharedPreferences preferences = getPreferences(context);
        return preferences.getLong(key, defaultValue);
    }

    public static String getPreferenceAsString(Context context, String key, String defaultValue) {
        SharedPreferences preferences = getPreferences(context);
        return preferences.getString(key, defaultValue);
    }


    /**
     * Overloads the String version by parameter type. A bare null argument would be ambiguous
     * between the two and fail to compile.
     */
    public static void setPreference(Context context, String key, Boolean value) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static Boolean getPreferenceAsBoolean(Context context, String key, Boolean defaultValue) {
        SharedPreferences preferences = getPreferences(context);
        return preferences.getBoolean(key, defaultValue);
    }

    public static Boolean getRunAsService(Context context) {
        // Unset reads as ENABLE_RUNASSERVICE, so the background upload mode stays off until the
        // user enables it.
        return preferences.getPreferenceAsBoolean(context, preferences.runAsService, preferences.ENABLE_RUNASSERVICE);
    }

    public static void setRunAsService(Context context, Boolean value) {
        preferences.setPreference(context, preferences.runAsService, value);
    }


    public static Boolean getRunContinuously(Context context) {
        // Unset reads as false, like QA mode and the module-access flags below.
        return preferences.getPreferenceAsBoolean(context, preferences.runContinuously, false);
    }

    public static void setRunContinuously(Context context, Boolean value) {
        preferences.setPreference(context, preferences.runContinuously, value);
    }

    public static Boolean getUseGPSService(Context context) {
        return preferences.getPreferenceAsBoolean(context, preferences.useGPSService, preferences.ENABLE_USEGPSSERVICE);
    }

    public static void setUseGPSService(Context context, Boolean value) {
        preferences.setPreference(context, preferences.useGPSService, value);
    }

    public static Boolean getQAMode(Context context) {
        return preferences.getPreferenceAsBoolean(context, preferences.qaMode, false);
    }

    public static void setQAMode(Context context, Boolean value) {
        preferences.setPreference(context, preferences.qaMode, value);
    }

    public static Integer getImageDownloadCount(Context context) {
        return preferences.getPreferenceAsInt(context, preferences.imageDownloadCount, 0);
    }

    public static void setImageDownloadCount(Context context, Integer value) {
        preferences.setPreferenceAsInt(context, preferences.imageDownloadCount, value);
    }


    public static String getServerURL(Context context) {
        // Returns the SERVER_URL constant until setServerURL stores a different address.
        return preferences.getPreferenceAsString(context, preferences.serverURL, preferences.SERVER_URL);
    }

    public static void setServerURL(Context context, String value) {
        preferences.setPreference(context, preferences.serverURL, value);
    }



    public static Boolean getEnableNotification(Context context) {
        return preferences.getPreferenceAsBoolean(context, preferences.notificationEnable, preferences.ENABLE_NOTIFICATION);
    }

    public static void setEnableNotification(Context context, Boolean value) {
        preferences.setPreference(context, preferences.notificationEnable, value);
    }


    public static Integer getLanguage(Context context) {
        // An unset language reads as index 0.
        return preferences.getPreferenceAsInt(context, preferences.language, 0);
    }

    public static void setLanguage(Context context, Integer value) {
        preferences.setPreferenceAsInt(context, preferences.language, value);
    }


    public static String getUserName(Context context) {
        // An empty string stands for "never stored"; getPassword below follows the same rule.
        return preferences.getPreferenceAsString(context, preferences.userName, "");
    }

    public static void setUserName(Context context, String value) {
        preferences.setPreference(context, preferences.userName, value);
    }

    public static String getPassword(Context context) {
        return preferences.getPreferenceAsString(context, preferences.password, "");
    }

    public static void setPassword(Context context, String value) {
        preferences.setPreference(context, preferences.password, value);
    }

    public static void setIsVHRegisteredOnAzure(Context context, Boolean value) {
        preferences.setPreference(context, preferences.isVHRegisteredOnAzure, value);
    }

    public static Boolean getIsVHRegisteredOnAzure(Context context) {
        return preferences.getPreferenceAsBoolean(context, preferences.isVHRegisteredOnAzure, false);
    }

    public static Integer getUserId(Context context) {
        // Zero is returned when no user id has been saved.
        return preferences.getPreferenceAsInt(context, preferences.userId, 0);
    }

    public static void setUserId(Context context, Integer value) {
        preferences.setPreferenceAsInt(context, preferences.userId, value);
    }


    public static Boolean getFactorySetupModuleAccess(Context context) {
        return preferences.getPreferenceAsBoolean(context, preferences.factorySetupModuleAccess, false);
    }

    public static void setFactorySetupModuleAccess(Context context, Boolean value) {
        preferences.setPreference(context, preferences.factorySetupModuleAccess, value);
    }


    public static Boolean getProvisionDeviceModuleAccess(Context context) {
        return preferences.getPreferenceAsBoolean(context, preferences.provisionDeviceModuleAccess, false);
    }

    public static void setProvisionDeviceModuleAccess(Context context, Boolean value) {
        preferences.setPreference(context, preferences.provisionDeviceModuleAccess, value);
    }


    public static Boolean getDeviceDiagnosticsModuleAccess(Context context) {
        return preferences.getPreferenceAsBoolean(context, preferences.deviceDiagnosticsModuleAccess, false);
    }

    public static void setDeviceDiagnosticsModuleAccess(Context context, Boolean value) {
        preferences.setPreference(context, preferences.deviceDiagnosticsModuleAccess, value);
    }

    public static Long getLastLogin(Context context) {
        // When nothing was stored, the current time is returned, so a user who never logged in
        // reads as having logged in just now.
        return preferences.getPreferenceAsLong(context, preferences.lastLogin, System.currentTimeMillis());
    }

    public static void setLastLogin(Context context) {
        // Always records the current time in milliseconds; callers cannot pass a different
        // timestamp.
        preferences.setPreferenceAsLong(context, preferences.lastLogin, System.currentTimeMillis());
    }

    public static Boolean getIsLogin(Context context) {
        return preferences.getPreferenceAsBoolean(context, preferences.isLogin, false);
    }

    public static void setIsLogin(Context context, Boolean value) {
        preferences.setPreference(context, preferences.isLogin, value);
    }


    /**
     * Traces: a stored "" has length 0, which is at most 2, so the default folder is used. A
     * stored path longer than two characters that does not exist on disk also falls back. The
     * fallback is never written back, so every call repeats the check.
     */
    public static String getStoragePath(Context context) {
        String imageFolderPath = preferences.getPreferenceAsString(context, preferences.imageFolder, "");
        if (imageFolderPath.length() <= 2) {
            imageFolderPath = Common.createDefaultLogFolder();
        } else {
            File f = new File(imageFolderPath);
            if (!f.exists()) {
                imageFolderPath = Common.createDefaultLogFolder();
            }

        }
        return imageFolderPath;
    }

    public static void setImageFolder(Context context, String value) {
        preferences.setPreference(context, preferences.imageFolder, value);
    }

    public static Integer getServiceFrequency(Context context) {
        // Falls back to SERVICEFREQUENCY_VALUE when nothing is stored.
        return preferences.getPreferenceAsInt(context, preferences.serviceFrequency, preferences.SERVICEFREQUENCY_VALUE);
    }

    public static void setServiceFrequency(Context context, Integer value) {
        preferences.setPreferenceAsInt(context, preferences.serviceFrequency, value);
    }

    public static Integer getMaxMessageSizeAzure(Context context) {
        // Defaults to 256 until setMaxMessageSizeAzure stores another value.
        return preferences.getPreferenceAsInt(context, preferences.maxMessageSizeAzure, 256);
    }

    public static void setMaxMessageSizeAzure(Context context, Integer value) {
        preferences.setPreferenceAsInt(context, preferences.maxMessageSizeAzure, value);
    }

    public static Integer getFetchDataRecordCount(Context context) {
        // Defaults to 2000 until setFetchDataRecordCount stores another value.
        return preferences.getPreferenceAsInt(context, preferences.fetchDataRecordCount, 2000);
    }

    public static void setFetchDataRecordCount(Context context, Integer value) {
        preferences.setPreferenceAsInt(context, preferences.fetchDataRecordCount, value);
    }

    public static void setLastAppMustUpdateChecked(Context context, Long value) {
        preferences.setPreferenceAsLong(context, preferences.lastAppMustUpdateChecked, value);
    }

    public static long getLastAppMustUpdateChecked(Context context) {
        // Returns a primitive long by unboxing the Long from getPreferenceAsLong. The default
        // applies only when the key was never written.
        return preferences.getPreferenceAsLong(context, preferences.lastAppMustUpdateChecked, 2440588L);
    }

    public static void setRSSIRange(Context context, Integer value) {
        preferences.setPreferenceAsInt(context, preferences.rssiRange, value);
    }

    public static Integer getRSSIRange(Context context) {
        // Defaults to -90 when no range has been saved.
        return preferences.getPreferenceAsInt(context, preferences.rssiRange, -90);
    }



}
