package com.zendeto.androidlelibrary;

import android.content.Context;
import android.support.bugfender.MyBugfender;

import com.zendeto.androidlelibrary.model.CommandDataModel;
import com.zendeto.androidlelibrary.sqlite.SQLiteHelper;
import com.zendeto.configuration.Commands;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Helpers and shared state of the smart device library. The static fields are written by
 * SmartDeviceManager while a device answers and read by CommandResponds.
 */
public final class Utils {
    private static final String TAG = Utils.class.getName();

    /**
     * Manufacturer ids that mark a nameless vendor device in its advertisement (read as a
     * little-endian word at offset 5 of the scan record).
     */
    public static int imberaDeviceComapnyIdentifier = 0xFFFF;
    public static int newImberaDeviceComapnyIdentifier = 0xFFFE;

    /**
     * First three characters of the name a device advertises while in DFU mode.
     */
    public static String dfuDeviceName = "Dfu";

    public static boolean smartHubListResponse = false;
    public static boolean smartHubPingListDataResponse = false;
    /**
     * Smart hub APN or URL text, collected from several reply packets.
     */
    public static String shApnResponseString = "";
    public static ArrayList<CommandDataModel> calibrationStatusResponse = null;

    public static DecimalFormat decimalFormat = new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.US));

    /**
     * Eddystone-URL scheme prefixes, indexed by the scheme byte.
     */
    public static String[] urlSchemePrefix = {"http://www.", "https://www.", "http://", "https://"};
    /**
     * Eddystone-URL expansions, indexed by the encoded byte.
     */
    public static String[] urlDomainCode = {".com/", ".org/", ".edu/", ".net/", ".info/", ".biz/", ".gov/",
            ".com", ".org", ".edu", ".net", ".info", ".biz", ".gov"};

    private static String baseURL = "http://portal.coolerapp.example/";
    private static Boolean notificationEnabled = true;

    private Utils() {
    }

    /**
     * The server that device data is uploaded to, ending with "/".
     */
    public static String getBaseURL() {
        return baseURL;
    }

    public static void setBaseURL(String url) {
        baseURL = url;
    }

    public static void setNotificationEnabled(Boolean enabled) {
        notificationEnabled = enabled;
    }

    public static void addCommandDataModel(ArrayList<CommandDataModel> listData, String title, String data, int status, Commands command) {
        CommandDataModel model = new CommandDataModel();
        model.Title = title;
        model.Data = data;
        model.StatusId = status;
        model.Command = command;
        listData.add(model);
    }

    /**
     * Reads the low 32 bits as an IEEE 754 single-precision value, e.g. 0x40490FDB gives 3.1415927.
     */
    public static double LongToIEEE754(long value) {
        return Float.intBitsToFloat((int) value);
    }

    /**
     * True when data holds the pattern at the offset.
     */
    public static boolean IsMatch(byte[] data, int offset, byte[] pattern) {
        if (data == null || offset < 0 || data.length - offset < pattern.length)
            return false;
        for (int i = 0; i < pattern.length; i++) {
            if (data[offset + i] != pattern[i])
                return false;
        }
        return true;
    }

    /**
     * Hex digits to bytes; colons between the pairs are skipped, so "1C:CA:E3:20:00:01" gives six
     * bytes.
     */
    public static byte[] hexToBytes(String hex) {
        String digits = hex.replace(":", "");
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(digits.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * Current time in seconds since 1970.
     */
    public static long getUnixTime() {
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * Device time in seconds shown in the given zone, e.g. "05-Jan-2020 01:30:00 PM".
     */
    public static String getDate(long seconds, DateTimeZone zone) {
        return new DateTime(seconds * 1000L, zone).toString("dd-MMM-yyyy hh:mm:ss a", Locale.US);
    }

    public static Date getDateFromMilliseconds(long milliseconds, DateTimeZone zone) {
        return new DateTime(milliseconds, zone).toDate();
    }

    public static String getLogDateToString(Date date) {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(date);
    }

    /**
     * A device serial is eight digits; leading zeros lost in a number are restored.
     */
    public static String decodeSerial(long serial) {
        return String.format(Locale.US, "%08d", serial);
    }

    /**
     * Serial of a vendor device that advertises no name: its device type id followed by the
     * serial made of the last three bytes of its MAC address (with or without colons). For
     * example 1C:CA:E3:00:30:39 of type 1 gives "100012345".
     */
    public static String getDeviceSerialFromMac(String macAddress, int deviceTypeId) {
        String mac = macAddress.replace(":", "");
        return deviceTypeId + decodeSerial(Long.parseLong(mac.substring(mac.length() - 6), 16));
    }

    public static String padLeft(String value, int width) {
        return String.format("%" + width + "s", value);
    }

    public static String padRight(String value, int width) {
        return String.format("%-" + width + "s", value);
    }

    /**
     * "DataDownloadedAndClockSet" gives "Data downloaded and clock set".
     */
    public static String properCaseToSentence(String value) {
        StringBuilder sentence = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (i > 0 && Character.isUpperCase(c))
                sentence.append(' ').append(Character.toLowerCase(c));
            else
                sentence.append(c);
        }
        return sentence.toString();
    }

    /**
     * Name of the local firmware file for a firmware file name of the device type table: the
     * ".hex" extension is dropped unless keepExtension is set.
     */
    public static String GetModifiedHexFileName(String fileName, boolean keepExtension) {
        if (fileName == null || keepExtension || !fileName.toLowerCase(Locale.US).endsWith(".hex"))
            return fileName;
        return fileName.substring(0, fileName.length() - 4);
    }

    /**
     * Copies the database to the app's external files folder, where it can be pulled for
     * inspection. Returns the copy, or null when it could not be made.
     */
    public static File copyDBToLocal(Context context) {
        File folder = context.getExternalFilesDir(null);
        if (folder == null)
            return null;
        File target = new File(folder, SQLiteHelper.DATABASE_NAME);
        try {
            InputStream in = new FileInputStream(context.getDatabasePath(SQLiteHelper.DATABASE_NAME));
            OutputStream out;
            try {
                out = new FileOutputStream(target);
            } catch (Exception e) {
                in.close();
                throw e;
            }
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0)
                    out.write(buffer, 0, read);
            } finally {
                in.close();
                out.close();
            }
            return target;
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, "Database copy failed", e);
            return null;
        }
    }
}
