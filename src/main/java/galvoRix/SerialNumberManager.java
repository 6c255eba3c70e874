/*
 * Requests a device serial number and MAC address from the server's SetupDevice.ashx endpoint, and
 * reports a MAC address as assigned there. Each public method wraps an anonymous
 * DeviceDataUploadTask in an HttpTask, posts name-value pairs to the same endpoint under a
 * different action name, and forwards results to an ICallback. The callback first gets onUpdate
 * progress text, then either onSuccess or onFailure. The context and credentials passed to the
 * constructor are shared by every request.
 */
package galvoRix;

import android.content.Context;
import android.support.bugfender.MyBugfender;

import com.zendeto.androidlelibrary.DeviceDataUploadTask;
import com.zendeto.androidlelibrary.HttpTask;
import com.zendeto.androidlelibrary.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetch smart device serial number from database. Additionally update serial number status in database
 */

public class SerialNumberManager {
    private static final String TAG = SerialNumberManager.class.getName();
    private final Logger logger = Logger.getLogger(SerialNumberManager.class);
    private Context context = null;
    private HarborCredentials credentials = null;

    public SerialNumberManager(Context context, HarborCredentials credentials) {
        this.context = context;
        this.credentials = credentials;
    }


    /**
     * Gets device serial number from the database
     *
     * @param deviceType              Device type sent to the server; for a new factory setup it also carries the model and hardware version
     * @param isForNewFactorySetup "true" for new factory setup else "false"
     * @param callback                Will be called when the operation is complete
     */
    public void getDeviceSerial(final String deviceType, final String isForNewFactorySetup, final ICallback<NewDeviceInfo, Exception> callback) {

        // The parsing below runs when the server responds, so the callback is invoked
        // asynchronously and not before this method returns.
        HttpTask httpTask = new HttpTask(credentials, new DeviceDataUploadTask(context) {
            @Override
            protected void onSuccess(JSONObject output) {
                callback.onUpdate("Parsing smart device serial list");
                NewDeviceInfo newDeviceInfo = new NewDeviceInfo();
                try {
                    // Default model built from the server's answer, e.g. DeviceType "A1" gives
                    // "SBB-A110"; the server's Major and Minor are kept unless factory setup
                    // overrides them.
                    String device_type = "SBB-" + output.getString("DeviceType") + "10";
                    int major = output.getInt("Major");
                    int minor = output.getInt("Minor");
                    // Only the exact string "true" selects the caller-supplied model; any other
                    // value keeps the server-derived one.
                    if (isForNewFactorySetup.equals("true")) {
                        // Requires deviceType to have at least eight characters.
                        device_type = deviceType.substring(0, 8);
                        int len = deviceType.length();
                        // For longer SBB/SBC types, the last two characters are read as one-digit
                        // major and minor versions, e.g. "SBB-XY1023" (length 10) gives model
                        // "SBB-XY10", major 2, minor 3.
                        if ((deviceType.indexOf("SBB") > -1 || deviceType.indexOf("SBC") > -1) && len > 8) {
                            device_type = deviceType.substring(0, len - 2);
                            major = Integer.parseInt(deviceType.substring(len - 2, len - 1));
                            minor = Integer.parseInt(deviceType.substring(len - 1, len));
                        }
                    }
                    newDeviceInfo.Model = device_type;
                    newDeviceInfo.HwMajor = major;
                    newDeviceInfo.HwMinor = minor;
                    newDeviceInfo.SerialNumber = output.getString("LabelSerialNumber");
                    newDeviceInfo.MacAddress = output.getString("MacAddress");
                } catch (JSONException e) {
                    MyBugfender.Log.e(TAG, "Error parsing MacAddress", e);
                    callback.onUpdate("Invalid serial number information");
                    // The return keeps onSuccess from also firing after a parse failure, so the
                    // callback gets exactly one outcome.
                    callback.onFailure(e);
                    return;
                }
                // Reached only when every JSON field was read.
                callback.onSuccess(newDeviceInfo);
            }

            @Override
            protected void onFailure(Exception ex) {
                logger.error(ex);
                callback.onUpdate("Could not download smart device serial list");
                callback.onFailure(ex);
            }
        });
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("isForNewFactorySetup", isForNewFactorySetup));
        nameValuePairs.add(new BasicNameValuePair("deviceType", deviceType));
        // The third argument names the server action; both methods share the URL and differ only
        // in this name and their parameters.
        httpTask.executeFromThreadPool(Utils.getBaseURL() + "Controllers/SetupDevice.ashx", nameValuePairs, "getSmartDeviceSerial");
    }


    /**
     * Updates device serial number status (true) in the database
     *
     * @param macAddress     mac address of device in which serial number is burnt
     * @param callback Will be called when the operation is complete
     */
    public void updateDeviceSerial(final String macAddress, String serailNumberPrefix, final ICallback<JSONObject, Exception> callback) {

        HttpTask httpTask = new HttpTask(credentials, new DeviceDataUploadTask(context) {
            @Override
            protected void onSuccess(JSONObject output) {
                // Server output is passed through unparsed.
                callback.onUpdate(macAddress + " is assigned to true in DB");
                callback.onSuccess(output);
            }

            @Override
            protected void onFailure(Exception ex) {
                logger.error(ex);
                callback.onUpdate(macAddress + " assignment failed in updating the DB");
                callback.onFailure(ex);
            }
        });

        // Sent before the request is queued, so it always precedes the success or failure
        // messages.
        callback.onUpdate("Updating assigned true for :" + macAddress);
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        // When no prefix is given the parameter is left out entirely and only macAddress is
        // posted.
        if(serailNumberPrefix!=null)
            nameValuePairs.add(new BasicNameValuePair("serialNumberPrefix", serailNumberPrefix));
        nameValuePairs.add(new BasicNameValuePair("macAddress", macAddress));
        httpTask.executeFromThreadPool(Utils.getBaseURL() + "Controllers/SetupDevice.ashx", nameValuePairs, "updateSmartDeviceSerial");
    }
}
