/*
 * Receives what a SmartDeviceManager reports about one connection: progress text, connect,
 * state-change and disconnect events, decoded event records or command replies each with the raw
 * bytes behind them, record progress counts, and image download progress by packet.
 */
package galvoRix;

import com.zendeto.androidlelibrary.model.BLETagModel;
import com.zendeto.androidlelibrary.model.CommandDataModel;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Listener of a SmartDeviceManager: connection changes, status text and the decoded replies of
 * the device.
 */
public interface SmartDeviceCallback {
    void onUpdate(String message);

    void onConnect(SmartDevice device);

    void onConnectStateChange(SmartDevice device, String message, Boolean failure);

    void onDisconnect(SmartDevice device);

    void onData(ArrayList<BLETagModel> dataList, ByteArrayOutputStream rawData);

    void onDataProgress(int count, int totalCount);

    void onCommandData(ArrayList<CommandDataModel> listData, ByteArrayOutputStream rawData);

    void onImageDownload(ByteArrayOutputStream rawData, Boolean completed, int packetId, int packetCount);
}
