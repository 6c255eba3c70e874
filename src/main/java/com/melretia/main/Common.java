/*
 * Shared static state and helpers for the app. Log messages and virtual hub device rows live in
 * static lists, and each list is changed through its registered list adapter when one is set,
 * otherwise directly. Hub status text is passed to registered listeners. Device-side helpers build
 * byte payloads (zero-padded passwords and coordinates, big-endian ints, hex conversions, a 16-bit
 * CRC), read battery and charger state, and read the wlan0 MAC. UI helpers build dialogs, hex-only
 * input watchers and a stock table. createTableLayout stores the application context that dpToPx
 * needs, so it must run before any dpToPx call.
 */
package com.melretia.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.melretia.adapter.MessageListAdapter;
import com.melretia.adapter.VirtualHubDeviceListAdapter;
import com.melretia.common.Message;
import com.melretia.common.MessageList;
import com.melretia.common.VirtualHubMessage;
import com.melretia.common.VirtualHubMessageList;
import com.zendeto.androidlelibrary.model.CommandDataModel;
import com.zendeto.androidlelibrary.model.StockDetailModel;
import com.zendeto.configuration.Commands;

import galvoRix.HarborCredentials;
import galvoRix.SmartDevice;
import galvoRix.SmartDeviceType;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Common {

    public static final int scanTime = 10000;
    public static final int scanRepeatTime = 30000;
    public static final int emptyProduct = 18;

    public static final int commandDelay = 0;
    public static final int downloadDeviceDataDelay = 0;

    public static HarborCredentials harborCredentials;
    public static String bleTagPassword;

    public static String smartDeviceLogFileName = "SmartCoolerApp.log";
    public static String smartDeviceLogFolder = "SmartCooler";

    /**
     * Builds the path to the log folder on external storage and creates it if it is absent, for
     * example "<external storage>/SmartCooler". mkdir creates only the last folder level and its
     * result is ignored. The path is returned whether or not creation succeeded.
     */
    public static String createDefaultLogFolder() {
        String filePath = Environment.getExternalStorageDirectory() + File.separator + Common.smartDeviceLogFolder;
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdir();
        }
        return filePath;
    }

    /**
     * Backing list for log messages. addToMessageList puts new entries at index 0, so the newest
     * entry comes first.
     */
    private static final MessageList mMessageList = new MessageList(100);

    private static MessageListAdapter mMessageListAdapter = null;

    public static MessageList getLogList() {
        return mMessageList;
    }

    public static void setMessageListAdapter(MessageListAdapter messageListAdapter) {
        mMessageListAdapter = messageListAdapter;
    }

    /**
     * Inserts at position 0 through the adapter when one is registered, so the bound view is told
     * about the change. With no adapter it writes straight into the backing list.
     */
    public static void addToMessageList(String sender, Date date, String message) {
        Message msg = new Message(sender, date, message);
        if (mMessageListAdapter != null)
            mMessageListAdapter.insert(msg, 0);
        else
            mMessageList.add(0, msg);
    }

    /**
     * One row per BLE device seen during scanning. Rows are matched to devices by MAC address in
     * updateVirtualHubStatus.
     */
    private static final VirtualHubMessageList mVirtualHubMessageList = new VirtualHubMessageList(100);

    private static VirtualHubDeviceListAdapter mVirtualHubDeviceListAdapter = null;

    /**
     * Holds the last status passed to updateVirtualHubStatus(String). It is "" until the first
     * call.
     */
    public static String lastUpdatedMessage = "";

    public static VirtualHubMessageList getVirtualHubMessageList() {
        return mVirtualHubMessageList;
    }

    public static void setVirtualHubListAdapter(VirtualHubDeviceListAdapter virtualHubListAdapter) {
        mVirtualHubDeviceListAdapter = virtualHubListAdapter;
    }

    /**
     * Empties the rows and refreshes the bound list, if any, so the screen does not show rows that
     * are gone.
     */
    public static void clearVirtualHubList() {
        mVirtualHubMessageList.clear();
        if (mVirtualHubDeviceListAdapter != null)
            mVirtualHubDeviceListAdapter.notifyDataSetChanged();
    }

    /**
     * Registered listeners are called in the order they were added. They must not add or remove
     * listeners during update(), because that changes the list while it is being iterated.
     */
    private static List<IUpdateMessageListener> virtualHubStatusListeners = new ArrayList<>();

    /**
     * Use this to add listener which will listen the status of the Virtual Hub
     *
     * @param listener the listener for updating the status
     */
    public static void addVirtualHubStatusListener(IUpdateMessageListener listener) {
        // Equal listeners are skipped, so registering twice still gives only one callback per
        // status.
        if (!virtualHubStatusListeners.contains(listener))
            virtualHubStatusListeners.add(listener);
    }

    /**
     * Use this to remove the listener to the Virtual Hub
     *
     * @param listener the listener to be removed
     */
    public static void removeVirtualHubStatusListener(IUpdateMessageListener listener) {
        virtualHubStatusListeners.remove(listener);
    }

    /**
     * Use this method to update the status of the Virtual Hub and notify all registered listeners
     *
     * @param status the updated status message
     */
    public static void updateVirtualHubStatus(String status) {
        // Listeners are called before lastUpdatedMessage changes, so during the callback that
        // field still holds the previous status.
        for (IUpdateMessageListener listener : virtualHubStatusListeners) {
            listener.update(status);
        }
        lastUpdatedMessage = status;
    }

    /**
     * Clears the updating flag on every row, for example once a hub cycle ends, and then redraws
     * the list.
     */
    public static void resetVirtualHubStatus() {
        int len = mVirtualHubMessageList.size();
        for (int i = 0; i < len; i++) {
            mVirtualHubMessageList.get(i).setUpdating(false);
        }
        if (mVirtualHubDeviceListAdapter != null)
            mVirtualHubDeviceListAdapter.notifyDataSetChanged();
    }

    /**
     * Finds the device's row by case-insensitive MAC match and clears the updating flag on every
     * other row, so only the current device shows as updating. If more than one row matches, the
     * last one wins. A row is created only for ScanRecord updates; other update types for an
     * unknown device return early, without notifying the adapter. The adapter is notified at the
     * end even when smartDevice is null.
     */
    public static void updateVirtualHubStatus(SmartDevice smartDevice, VirtualHubUpdateType updateType, VirtualHubUpdateData virtualHubData) {
        if (smartDevice != null) {
            VirtualHubMessage virtualHubMessage = null;
            boolean isNewMessage = false;
            String macAddress = smartDevice.getAddress();
            if (mVirtualHubMessageList != null) {
                int len = mVirtualHubMessageList.size();
                for (int i = 0; i < len; i++) {
                    if (mVirtualHubMessageList.get(i).getMacAddress().equalsIgnoreCase(macAddress)) {
                        virtualHubMessage = mVirtualHubMessageList.get(i);
                    } else {
                        mVirtualHubMessageList.get(i).setUpdating(false);
                    }
                }
            }
            if (virtualHubMessage == null) {
                // Only a scan result may add a new row. Message, download and image updates for a
                // device with no row are dropped.
                if (updateType == VirtualHubUpdateType.ScanRecord) {
                    virtualHubMessage = new VirtualHubMessage();
                    isNewMessage = true;
                } else {
                    return;
                }
            }
            virtualHubMessage.setMacAddress(smartDevice.getAddress());
            virtualHubMessage.setDeviceName(smartDevice.getName(), smartDevice.getDeviceTypeId());
            virtualHubMessage.setUpdating(true);
            switch (updateType) {
                // A fresh scan record resets the data and image progress fields to empty, so
                // progress from an earlier cycle is not shown.
                case ScanRecord:
                    virtualHubMessage.setTags(getTags(smartDevice));
                    virtualHubMessage.setRssi(Integer.toString(smartDevice.getRssi()));
                    if (smartDevice.getDeviceType() == SmartDeviceType.SmartVision) {
                        // The image column applies only to SmartVision devices; other device types
                        // get an empty string.
                        virtualHubMessage.setDeviceImage(smartDevice.getIsPictureAvailable() ? "Img" : "NoImg");
                    } else
                        virtualHubMessage.setDeviceImage("");
                    virtualHubMessage.setDeviceData("");
                    virtualHubMessage.setDeviceDataStatus("");
                    virtualHubMessage.setDeviceImageStatus("");
                    break;
                case Message:
                    virtualHubMessage.setDeviceStatus(virtualHubData.DeviceStatus);
                    // A null Color keeps the row's previous color. Only the status text is
                    // replaced.
                    if (virtualHubData.Color != null)
                        virtualHubMessage.setColor(virtualHubData.Color);
                    break;
                case DataDownload:
                    virtualHubMessage.setDeviceData(Integer.toString(virtualHubData.DataCount));
                    virtualHubMessage.setDeviceDataStatus(Integer.toString(virtualHubData.DataIndex));
                    break;
                case ImageDownload:
                    virtualHubMessage.setDeviceImageStatus(virtualHubData.ImageStatus);
                    break;
                default:
                    break;
            }
            // A new row is added through the adapter when one is set, so the view learns of it;
            // otherwise it goes straight into the backing list.
            if (isNewMessage) {
                if (mVirtualHubDeviceListAdapter != null)
                    mVirtualHubDeviceListAdapter.add(virtualHubMessage);
                else
                    mVirtualHubMessageList.add(virtualHubMessage);
            }
        }
        if (mVirtualHubDeviceListAdapter != null)
            mVirtualHubDeviceListAdapter.notifyDataSetChanged();
    }

    /**
     * Returns a single-entry list for the standby status or the take-picture status, chosen by
     * forStandBy. The value is the latest result of an executed command when there is one, and
     * otherwise the device's stored flag. For example, forStandBy true with standByCommandExecuted
     * false yields the device's getIsStandByControlStatus() as text.
     */
    public static ArrayList<CommandDataModel> getStandByAndTakePictureStatusData(SmartDevice smartDevice, boolean forStandBy, boolean standByCommandExecuted, String latestStandByValue, boolean takePictureCommandExecuted, String latestTakePictureValue) {
        ArrayList<CommandDataModel> dataForStandBy = new ArrayList<>();
        CommandDataModel cmdDataForStandBy = new CommandDataModel();
        cmdDataForStandBy.Command = forStandBy ? Commands.READ_STANDBY_STATUS : Commands.READ_TAKE_PICTURE_STATUS;
        String value;
        if (forStandBy) {
            if (standByCommandExecuted)
                value = latestStandByValue;
            else
                value = (smartDevice.getIsStandByControlStatus()).toString();
        } else {
            if (takePictureCommandExecuted)
                value = latestTakePictureValue;
            else
                value = (smartDevice.getIsTakePictureEnable()).toString();
        }
        cmdDataForStandBy.Data = value;
        cmdDataForStandBy.Title = forStandBy ? "StandBy Status" : "Take Picture Status";
        cmdDataForStandBy.StatusId = 1;
        dataForStandBy.add(cmdDataForStandBy);
        return dataForStandBy;
    }

    public static String smartDeviceSerialPrefix = null;

    public static int AndroidAppMustUpdateVersionCode = 0;

    public static int AndroidAppShouldUpdateVersionCode = 0;

    /**
     * Builds a comma-joined feature summary that always ends with "Open" or "Close". For example:
     * health on, motion off, standby on, a SmartVision device with picture taking off, no picture,
     * door open gives "Health,Standby,No Pic,Open".
     */
    private static String getTags(SmartDevice smartCoolerDevice) {
        String tags;
        if (smartCoolerDevice.getIsHealthEventAvailable()) {
            tags = "Health,";
        } else {
            tags = "";
        }
        tags += smartCoolerDevice.getIsMotionEventAvailable() ? "Motion," : "";
        tags += smartCoolerDevice.getIsStandByControlStatus() ? "Standby," : "";
        if (smartCoolerDevice.getDeviceType() == SmartDeviceType.SmartVision) {
            tags += smartCoolerDevice.getIsTakePictureEnable() ? "Pic," : "No Pic,";
        }
        tags += smartCoolerDevice.getIsPictureAvailable() ? "Image," : "";
        tags += smartCoolerDevice.getIsDoorOpen() ? "Open" : "Close";
        return tags;
    }

    /**
     * Context must be an Activity because the Settings button casts it in order to start the
     * Bluetooth enable request. The result comes back with request code 1000.
     */
    public static void showBluetoothDialog(String title, String message, final Context context) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setPositiveButton("Settings",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        ((Activity) context).startActivityForResult(enableBtIntent, 1000);
                    }
                });
        dialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        dialogBuilder.show();
    }

    /**
     * Shows a message with a single Ok button that only dismisses the dialog.
     */
    public static void showAlertDialog(String title, String message, final Context context) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        dialogBuilder.show();
    }

    /**
     * Application context stored by createTableLayout and read by getScale. Storing the
     * application context means this static field does not hold on to an Activity.
     */
    private static Context context;

    /**
     * Holds a cooler row's light, temperature, stock and purity views so they can be reused
     * without looking each one up again.
     */
    public static class CoolerItemViewHolder {
        ImageView lightImageView;
        TextView lightTextView;
        TextView tempratureTextView;
        ImageView tempImageView;
        TextView summary_light_txt_row2;
        TextView tempratureTextView_row2;

        TextView summary_stock_txt;
        ImageView summary_stock_img;
        TextView summary_stock_txt_row2;

        TextView summary_purity_txt;
        ImageView summary_purity_img;
        TextView summary_purity_txt_row2;
    }

    /**
     * Fills the table row by row with cells taken from list in order, so the cell at (row, column)
     * shows item row*tableLayoutColumnCount+column. list needs at least rows×columns items, or
     * list.get throws. Each cell is a vertical LinearLayout holding the product name and a 10dp
     * colored dot.
     */
    public static TableLayout createTableLayout(List<StockDetailModel> list, int tableLayoutRowCount, int tableLayoutColumnCount, String[] titles, int[] graphColors, Context context) {
        // Must run before dpToPx below, because getScale reads this field.
        Common.context = context.getApplicationContext();

        // Layout params used when adding rows to the table
        TableLayout.LayoutParams tableLayoutParams = new TableLayout.LayoutParams();
        tableLayoutParams.width = TableLayout.LayoutParams.MATCH_PARENT;
        tableLayoutParams.height = TableLayout.LayoutParams.WRAP_CONTENT;

        // Create new tablelayout.
        TableLayout tableLayout = new TableLayout(context);
        tableLayout.setBackgroundColor(Color.WHITE);
        tableLayout.setStretchAllColumns(true);
        tableLayout.setPadding(4, 0, 4, 10);
        int indexProducts = 0;
        TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams();
        tableRowParams.height = 70;
        for (int i = 0; i < tableLayoutRowCount; i++) {
            // Create a new row to be added.
            TableRow tableRow = new TableRow(context);
            // Add header and data rows into table
            for (int iColumn = 0; iColumn < tableLayoutColumnCount; iColumn++) {
                StockDetailModel stock = list.get(indexProducts);
                TextView TextView = new TextView(context);
                TextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                TextView.setText(stock.Name);
                // Foreign products are drawn in blue and all others in black.
                TextView.setTextColor(stock.IsForeignProduct ? Color.BLUE : Color.BLACK);
                TextView.setPadding(5, 2, 5, 2);
                TextView.setGravity(Gravity.CENTER);
                TextView.setTextSize(6);

                // Set product logo and color code
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                ShapeDrawable circle = new ShapeDrawable(new OvalShape());
                // An empty GraphColor falls back to red. A non-empty value must be a color string
                // that Color.parseColor accepts, or the call throws.
                circle.getPaint().setColor(Color.parseColor(stock.GraphColor.equalsIgnoreCase("") ? "#FF0000" : stock.GraphColor));
                circle.getPaint().setStyle(Paint.Style.FILL);
                circle.getPaint().setAntiAlias(true);

                circle.setIntrinsicHeight((int) dpToPx(10));
                circle.setIntrinsicWidth((int) dpToPx(10));
                ImageView imageView = new ImageView(context);
                imageView.setImageDrawable(circle);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                imageView.setLayoutParams(lp);

                linearLayout.addView(TextView);
                linearLayout.addView(imageView);

                // Add cell into row.
                tableRow.addView(linearLayout, tableRowParams);
                indexProducts++;
            }
            tableLayout.addView(tableRow, tableLayoutParams);
        }
        return tableLayout;
    }

    /**
     * Cached density factor. A value of 0 means it has not been computed yet.
     */
    private static float scale = 0;

    /**
     * Computes densityDpi/160 once and then reuses it. For example, a 480 dpi screen gives 3.0, so
     * dpToPx(10) returns 30.
     */
    private static float getScale() {
        if (scale == 0) {
            scale = Common.context.getResources().getDisplayMetrics().densityDpi / 160f;
        }
        return scale;
    }

    /**
     * Wraps a single length filter in an array, ready for TextView.setFilters.
     */
    public static InputFilter[] getFilter(int length) {
        InputFilter FilterArray[] = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(length);
        return FilterArray;
    }

    /**
     * Copies the string's default-charset bytes into a zero-filled 16-byte buffer. For example,
     * "abc" gives 'a','b','c' followed by 13 zero bytes. Input of more than 16 bytes indexes past
     * the buffer and throws.
     */
    public static byte[] getPassword(String Password) {
        byte buffer[] = new byte[16];
        byte passBuff[] = Password.getBytes();
        for (int i = 0; i < passBuff.length; i++) {
            buffer[i] = passBuff[i];
        }
        return buffer;
    }

    /**
     * Same padding as getPassword but into 6 bytes: shorter input is zero-filled, and more than 6
     * bytes throws.
     */
    public static byte[] getLatLong(String LatLong) {
        byte buffer[] = new byte[6];
        byte passBuff[] = LatLong.getBytes();
        for (int i = 0; i < passBuff.length; i++) {
            buffer[i] = passBuff[i];
        }
        return buffer;
    }

    /**
     * ByteBuffer writes big-endian by default, so 258 becomes {0, 0, 1, 2}.
     */
    public static byte[] getIntBytes(int myInteger) {
        return ByteBuffer.allocate(4).putInt(myInteger).array();
    }

    /**
     * Each pair of hex digits becomes one byte, high digit first. For example, "1A" gives
     * (1<<4)+10 = 26. An odd length makes charAt(i+1) throw on the last pair.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();

        // string length always even
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    public static float dpToPx(float dp) {
        return dp * getScale();
    }

    // return 1 if connected and 0 for not connected
    public static byte isChargerConnected(Context context) {
        // Passing a null receiver returns the sticky battery intent without registering anything.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        // Only the USB and AC plug types count as connected; any other EXTRA_PLUGGED value, or the
        // -1 default, gives 0.
        return (byte) (plugged == BatteryManager.BATTERY_PLUGGED_USB || plugged == BatteryManager.BATTERY_PLUGGED_AC ? 1 : 0);
    }

    /**
     * Returns the charge as a percentage of EXTRA_SCALE. For example, level 45 on scale 200 gives
     * 22, because the cast truncates. If either extra is missing, it returns 50.
     */
    public static byte getBatteryLevel(Context context) {
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level == -1 || scale == -1) {
            return 50;
        }
        return (byte) (((float) level / (float) scale) * 100.0f);
    }

    /**
     * Returns the wlan0 hardware address as lowercase hex pairs joined by colons, for example
     * bytes 0x0A,0xFF give "0a:ff". It returns "" when wlan0 reports no address. It returns the
     * built-in default when no wlan0 interface is found or the lookup throws.
     */
    public static String getVHMacAddress() {
        String mac = "24:DA:9B:7F:3D:17";
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }

                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // Masking with 0xFF stops negative bytes from sign-extending into
                        // "ffffff..", and the check below pads single digits to two.
                        String val = Integer.toHexString(b & 0xFF);
                        if (val.length() == 1)
                            val = "0" + val;
                        res1.append(val + ":");
                    }

                    // Removes the trailing colon left by the loop.
                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    mac = res1.toString();
                    break;
                }
            }
        } catch (Exception ignored) {
        }
        return mac;
    }

    /**
     * Joins bytes as two-digit lowercase hex with no separators, for example {0x0F, 0xA0} gives
     * "0fa0".
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Writes each file into zipFileName as an entry named after the text following its last '/',
     * copying 2048 bytes at a time. Two inputs with the same file name give a duplicate entry,
     * which ZipOutputStream rejects with an exception. Errors are printed, not rethrown, so the
     * archive may be left partial.
     */
    public static void zip(String[] _files, String zipFileName) {
        BufferedInputStream origin = null;
        ZipOutputStream out = null;
        try {
            FileOutputStream dest = new FileOutputStream(zipFileName);
            out = new ZipOutputStream(new BufferedOutputStream(dest));
            byte data[] = new byte[2048];

            for (int i = 0; i < _files.length; i++) {
                FileInputStream fi = new FileInputStream(_files[i]);
                origin = new BufferedInputStream(fi, 2048);

                ZipEntry entry = new ZipEntry(_files[i].substring(_files[i].lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, 2048)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
                // Set to null once closed, so the finally block only closes a stream left open by
                // a failure part-way through a file.
                origin = null;
            }
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(origin);
            closeQuietly(out);
        }
    }

    /**
     * Closes the stream and ignores any error, so cleanup in finally cannot hide the original
     * failure.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs a bitwise 16-bit CRC over crcBuff. It starts from 0xFFFF and, for each byte, XORs the
     * byte in and then shifts right eight times, XORing with 0xA001 whenever the dropped bit was
     * 1. Bytes are masked with 0xFF so negative values do not sign-extend. The result stays within
     * 0 to 0xFFFF, and an empty array returns 0xFFFF.
     */
    public static int getCRC(int value, byte crcBuff[]) {
        int i, j;
        int crcValue = 0xFFFF;
        for (j = 0; j < crcBuff.length; j++) {
            crcValue = (crcValue ^ (crcBuff[j] & 0xFF));
            for (i = 8; i != 0; i--) {
                if ((crcValue & 0x0001) != 0) {
                    crcValue = (crcValue >> 1) ^ 0xA001;
                } else {
                    crcValue = crcValue >> 1;
                }
            }
        }
        return crcValue;
    }

    /**
     * Limits the field to 32 characters and clears the whole field as soon as it holds any
     * character outside 0-9, a-f and A-F, instead of removing just that character. The setText("")
     * call fires onTextChanged again with empty text, where the loop does nothing, so there is no
     * endless loop.
     */
    public static void HexValidator(final TextView TextBox) {
        TextBox.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        TextBox.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                List<String> TempList = Arrays.asList("A", "a", "B", "b", "C", "c", "D", "d", "E", "e", "F", "f",
                        "0", "1", "2", "3", "4", "5", "6", "7", "8", "9");
                for (int index = 0; index < s.length(); index++) {
                    if (!TempList.contains(Character.toString(s.charAt(index))))
                        TextBox.setText("");
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    /*
     * Prompts to enable location service when GPS is disabled on newer Android versions
     */
    public static void locationServiceStatusCheck(final Context context) {
        // Context must be an Activity because of this cast and the cast in the dialog's Yes
        // handler.
        LocationManager manager = (LocationManager) ((Activity) context).getSystemService(Context.LOCATION_SERVICE);
        int osVersion = Build.VERSION.SDK_INT;
        // The prompt appears only when the GPS provider is off and the API level is above 21.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && osVersion > 21) {
            buildAlertMessageNoGps(context);
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must choose a button. Yes opens the location
     * settings with request code 1000, the same code the Bluetooth dialog uses.
     */
    private static void buildAlertMessageNoGps(final Context context) {
        StringBuilder message = new StringBuilder();
        message.append("Your location service seems to be disabled, might fail to scan devices.\n\n");
        message.append("Android " + Build.VERSION.RELEASE + " devices need to turn on location service for scanning.\n\n");
        message.append("do you want to enable it?");

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message).setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        Intent enableBtIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        ((Activity) context).startActivityForResult(enableBtIntent, 1000);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Parses the text with the Date(String) constructor in local time, falling back to a fixed
     * date string when parsing throws, and formats the result as "hh:mm AM/PM". Hours above 12
     * have 12 subtracted, so 13:05 gives "01:05 PM". Hour 12 stays "12 PM", and hour 0 gives
     * "00:30 AM" rather than 12.
     */
    public static String getFormattedTimeString(String minuteOfDay) {
        String finalTimeValue;
        java.util.Date date;
        try {
            date = new java.util.Date(minuteOfDay);
        } catch (Exception ex) {
            date = new java.util.Date("01/01/1970 05:30:00 AM");
        }
        String hours;
        if (date.getHours() > 12) {
            if (String.valueOf(date.getHours() - 12).length() == 1) {
                hours = "0" + String.valueOf(date.getHours() - 12);
            } else {
                hours = String.valueOf(date.getHours() - 12);
            }
        } else {
            if (String.valueOf(date.getHours()).length() == 1) {
                hours = "0" + String.valueOf(date.getHours());
            } else {
                hours = String.valueOf(date.getHours());
            }
        }
        String minnute;
        if (String.valueOf(date.getMinutes()).length() == 1) {
            minnute = "0" + String.valueOf(date.getMinutes());
        } else {
            minnute = String.valueOf(date.getMinutes());
        }
        finalTimeValue = hours + ":" + minnute + " " + (date.getHours() >= 12 ? "PM" : "AM");
        return finalTimeValue;
    }

    /**
     * Returns {hours, minutes} in 24-hour form, read from the parsed date. Unlike
     * getFormattedTimeString it has no fallback, so text that Date cannot parse throws
     * IllegalArgumentException.
     */
    public static int[] getMinMaxValueForTimeValidation(String minuteOfDay) {
        int[] returnValue = new int[2];
        java.util.Date date = new java.util.Date(minuteOfDay);
        returnValue[0] = date.getHours();
        returnValue[1] = date.getMinutes();
        return returnValue;
    }

    /**
     * Same rule as HexValidator, but the caller sets the maximum length: any character other than
     * 0-9, a-f or A-F clears the whole field.
     */
    public static void CustomHexValidator(final TextView TextBox, final int MaxLength) {
        TextBox.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MaxLength)});
        TextBox.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                List<String> TempList = Arrays.asList("A", "a", "B", "b", "C", "c", "D", "d", "E", "e", "F", "f",
                        "0", "1", "2", "3", "4", "5", "6", "7", "8", "9");
                for (int index = 0; index < s.length(); index++) {
                    if (!TempList.contains(Character.toString(s.charAt(index))))
                        TextBox.setText("");
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    public static int apnPacket = 0;
    public static int stmDfuCommandTimeout = 5000;
    public static ArrayList<String>apnList = new ArrayList<>();
}
