/*
 * Gathers app and device details (version name and code, Android ID, wlan0 hardware address, OS
 * codename, API level, release, model and manufacturer) and getJsonString puts them into one JSON
 * string. Most getters catch their own exceptions, print the stack trace and return "" or a fixed
 * default, so one failing value does not stop the JSON from being built. Every method is static
 * synchronized, so calls from different threads run one at a time, and getJsonString re-enters the
 * same class lock when it calls the other getters.
 */
package com.melretia.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.melretia.activity.R;

import java.lang.reflect.Field;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public final class AppInfoUtils {

   /**
    * Upper-cases only the first character, so "samsung" becomes "Samsung" and "LGE" comes back
    * unchanged. Null or empty input, or any exception, gives "".
    */
   private static final synchronized String capitalize(String s) {
        try {
            if (!TextUtils.isEmpty(s)) {
                char first = s.charAt(0);
                if (Character.isUpperCase(first)) {
                    return s;
                } else {
                    return Character.toUpperCase(first) + s.substring(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Get the current application version name
     *
     * @param context
     */
    public static final synchronized String getAppVersion(Context context) {
        String App_Version = "";
        try {

            // Looks up this app's own package with flags 0. If the lookup throws, the catch leaves
            // App_Version as "".
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);

            App_Version = pInfo.versionName;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return App_Version;
    }

    /**
     * Get the current application version code
     *
     * @param context
     */
    public static final synchronized String getAppVersionCode(Context context) {
        String App_Version_Code = "";
        try {

            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);

            // Turns the int version code into text, so 42 becomes "42".
            App_Version_Code = pInfo.versionCode + "";

        } catch (Exception e) {
            e.printStackTrace();
        }
        return App_Version_Code;
    }

    public static final synchronized String getAndroidId(Context context) {
        String androidId = "";
        try {
            // The "" + prefix turns a null setting into the text "null" rather than returning a
            // null reference.
            androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }

    public static final synchronized String getWifiMacAddress() {

        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : interfaces) {
                // Only the interface named wlan0 (in any letter case) is read. If no interface
                // matches, the loop ends and the fixed default at the bottom is returned.
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    // If wlan0 is present but has no readable hardware address, the method returns
                    // "" rather than the default.
                    if (macBytes == null) {
                        return "";
                    }

                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // %02X writes each byte as two hex digits and treats negative bytes as
                        // unsigned. For example, {0x0A, (byte)-1} builds "0A:FF:", and the step
                        // below drops the trailing colon to give "0A:FF".
                        res1.append(String.format("%02X:", b));
                    }

                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    return res1.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }

    public static final synchronized String getOSName() {
        String osName = "";
        try {
            // Any exception here, or no field whose value equals the API level, leaves
            // osName as "".
            Field[] fields = Build.VERSION_CODES.class.getFields();
            for (Field field : fields) {
                // Reads each static field with a null receiver and keeps the name of the first
                // field found whose int value equals SDK_INT.
                if (field.getInt(null) == Build.VERSION.SDK_INT) {
                    osName = field.getName();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return osName;
    }

    public static final synchronized String getOSAPILevel() {
        return "" + Build.VERSION.SDK_INT;
    }

    public static final synchronized String getOSVersion() {
        return "" + Build.VERSION.RELEASE;
    }

    public static final synchronized String getDeviceModel() {
        try {
            String deviceModel = Build.MODEL;
            if (!TextUtils.isEmpty(deviceModel)) {
                // Non-empty model names go through capitalize, so only their first letter may
                // change.
                return capitalize(deviceModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static final synchronized String getDeviceManufacturer() {
        try {
            String manufacturer = Build.MANUFACTURER;
            if (!TextUtils.isEmpty(manufacturer)) {
                return capitalize(manufacturer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Keys are written in a fixed order, and Latitude and Longitude are added only when a location
     * helper is passed. If a step throws, the catch keeps the keys written so far and the partial
     * object is still serialized.
     */
    public static final synchronized String getJsonString(Context context, GetLocationUtils getLocationUtils) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("AppName", context.getString(R.string.app_name));
            jsonObject.put("AppVersion", AppInfoUtils.getAppVersion(context));
            jsonObject.put("AppVersionCode", AppInfoUtils.getAppVersionCode(context));
            if(null != getLocationUtils) {
                jsonObject.put("Latitude", getLocationUtils.getLatitudeText());
                jsonObject.put("Longitude", getLocationUtils.getLongitudeText());
            }
            jsonObject.put("AndroidId", AppInfoUtils.getAndroidId(context));
            jsonObject.put("WifiMacAddress", AppInfoUtils.getWifiMacAddress());
            jsonObject.put("OSName", AppInfoUtils.getOSName());
            jsonObject.put("OSAPILevel", AppInfoUtils.getOSAPILevel());
            jsonObject.put("OSVersion", AppInfoUtils.getOSVersion());
            jsonObject.put("DeviceModel", AppInfoUtils.getDeviceModel());
            jsonObject.put("DeviceManufacturer", AppInfoUtils.getDeviceManufacturer());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }
}
