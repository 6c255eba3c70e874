/*
 * Keeps one Bluetooth LE GATT link to a SmartDevice and runs a command and response exchange over
 * it. connect() clears the per-connection state and posts the GATT work to a main-looper Handler.
 * From then on the BluetoothGattCallback drives a fixed handshake: connected, then service
 * discovery, then enabling notifications on the notify characteristic (optionally after a Timer
 * delay), then caching the write characteristic, then sending the password command. sendCommand()
 * frames a command byte plus parameters, stores it as the single pending CommandData and writes
 * it. Replies arrive as notifications in onData(), which parses them according to that pending
 * command and reports to the SmartDeviceCallback. isReady() turns true only after the password
 * reply reports success.
 */
package galvoRix;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.support.bugfender.MyBugfender;

import com.zendeto.androidlelibrary.BinaryReader;
import com.zendeto.androidlelibrary.CommandResponds;
import com.zendeto.androidlelibrary.Utils;
import com.zendeto.androidlelibrary.model.BLETagModel;
import com.zendeto.androidlelibrary.model.SqLiteSmartDeviceTypeModel;
import com.zendeto.configuration.AppConfig;
import com.zendeto.configuration.Commands;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * The device manager used to control specific devices by commands.
 */
public class SmartDeviceManager {

    private final Context mContext;
    /**
     * Built on the main looper; connect, discover, disconnect and close are posted here. They
     * therefore run later in posting order, not before the calling method returns.
     */
    private final Handler mHandler;
    private static final String TAG = SmartDeviceManager.class.getName();

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt = null;
    /**
     * Holds one of the STATE_ constants below. It is set to CONNECTING by connect(address),
     * CONNECTED by the GATT callback, and DISCONNECTED by close(), by a lost link or by a failed
     * reconnect.
     */
    private int mConnectionState = STATE_DISCONNECTED;
    private BluetoothGattCharacteristic mWriteCharacteristic;
    private final SmartDeviceCallback mSmartDeviceCallback;

    /**
     * True from the GATT connected event until the disconnected event; sendCommand refuses to
     * write while it is false.
     */
    private boolean mConnected = false;
    /**
     * Set only when a SET_VALIDATE_PASSWORD reply starts with success byte 1; cleared on every
     * connect and on each new GATT connection.
     */
    private boolean mReady = false;
    /**
     * Written by both the password reply and the FIRMWARE_DETAIL reply, so it holds whichever of
     * the two arrived last.
     */
    private float mFirmwareNumber = 0;
    private float mSTMFirmwareNumber = 0;

    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    private SmartDevice mDevice;
    private SqLiteSmartDeviceTypeModel mHardwareRevisionInfo;
    private String mBluetoothDeviceAddress;

    /**
     * These three values are decoded from the password reply only; they keep their old values
     * across reconnects until a new reply arrives.
     */
    private int currentEventIndex = 0;
    private int lastReadEventIndex = 0;
    private long currentCommandSequence = 0;
    /**
     * Milliseconds to wait before writing the notification descriptor. Zero or less writes it at
     * once on the callback thread.
     */
    private int notificationEnableDelay = 50;

    public SmartDeviceManager(Context context, SmartDeviceCallback smartDeviceCallback) {
        mSmartDeviceCallback = smartDeviceCallback;
        mContext = context;
        mHandler = new Handler(context.getMainLooper());
    }

    public SmartDevice getDevice() {
        return mDevice;
    }

    public int getConnectionState() {
        return mConnectionState;
    }

    /**
     * The disconnect of any previous link is only posted, so it runs on the handler before the
     * connect work posted by connect(address). If initialize() fails, the adapter stays null and
     * connect(address) returns false.
     */
    public boolean connect(SmartDevice device) {
        disconnect();
        mDevice = device;
        mReady = false;
        mLastCommand = null;
        mHardwareRevisionInfo = null;
        if (!initialize()) {
            MyBugfender.Log.e(TAG, "Unable to initialize Bluetooth");
        }
        return connect(device.getAddress());
    }

    /**
     * Forwards each handshake step to the listener. With disconnect set it only posts a
     * disconnect, so the calling code keeps running after the call.
     */
    private void updateConnectionState(String message, Boolean disconnect) {
        mSmartDeviceCallback.onConnectStateChange(mDevice, message, disconnect);
        if (disconnect) {
            disconnect();
        }
    }

    public String getDeviceAddress() {
        return mBluetoothDeviceAddress;
    }

    // GATT event callbacks.
    private final BluetoothGattCallback mGattCallback =
            new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                                    int newState) {
                    // Flags and the listener are only updated when a GATT object exists. Discovery
                    // is posted to the handler, and if the GATT object has been closed by then,
                    // close() is called instead.
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        if (mBluetoothGatt != null) {
                            MyBugfender.Log.d(TAG, "Connected to GATT server.");
                            mConnected = true;
                            mReady = false;
                            mConnectionState = STATE_CONNECTED;
                            updateConnectionState("Connected", false);
                            MyBugfender.Log.d(TAG, "Attempting to start service discovery");
                        }
                        // Attempts to discover services after successful connection.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mBluetoothGatt == null) {
                                    close();
                                } else {
                                    mBluetoothGatt.discoverServices();
                                }
                            }
                        });

                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // A disconnect reported by a GATT object other than the current one (for
                        // example one replaced by connect) is closed on its own, and the current
                        // connection state is left untouched.
                        if (mBluetoothGatt != null && gatt != mBluetoothGatt) {
                            gatt.close();
                            return;
                        }
                        // The current link is gone: state is reset, release of the GATT object is
                        // posted, the listener gets onDisconnect, and the device reference is
                        // dropped.
                        mConnectionState = STATE_DISCONNECTED;
                        MyBugfender.Log.d(TAG, "Disconnected from GATT server.");
                        mConnected = false;
                        close();
                        mSmartDeviceCallback.onDisconnect(mDevice);
                        mDevice = null;
                    }
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    MyBugfender.Log.w(TAG, "onServicesDiscovered received: " + status);

                    // A failed discovery status is reported and the link is dropped.
                    if (status == BluetoothGatt.GATT_SUCCESS) {

                        updateConnectionState("Services discovered", false);

                        // Once services have been discovered, we need to enable the notification on the
                        // relevent characteristic
                        Boolean enabled = enableNotification();
                        // True only means the descriptor write was issued or scheduled. Its
                        // outcome arrives later in onDescriptorWrite.
                        if (enabled == false) {
                            updateConnectionState("Notification could not be enabled", true);
                        }
                    } else {
                        updateConnectionState("Service discovery failed", true);
                    }
                }

                @Override
                public void onCharacteristicRead(BluetoothGatt gatt,
                                                 BluetoothGattCharacteristic characteristic,
                                                 int status) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        // onData ignores any UUID except the notify characteristic, so successful
                        // reads of other characteristics change nothing.
                        onData(characteristic.getUuid().toString(), characteristic.getValue());
                    }
                }

                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt,
                                                    BluetoothGattCharacteristic characteristic) {
                    // This is the method that gets called when data is received from the above characteristic (notify characteristic)
                    onData(characteristic.getUuid().toString(), characteristic.getValue());
                }

                @Override
                public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                    MyBugfender.Log.w(TAG, "onDescriptorWrite: " + descriptor.getUuid() + " Status: " + status);

                    // Only a successful descriptor write moves the handshake on to the command
                    // characteristic and the password step.
                    if (status == BluetoothGatt.GATT_SUCCESS) {

                        updateConnectionState("Notification enabled", false);

                        // Notification has been enabled, get hold of the characteristic we're interested in writing to
                        BluetoothGattService commandService = getGattService(SmartDeviceUtils.CommandService);
                        if (commandService == null) {
                            updateConnectionState("Command service not found", true);
                        } else {

                            // sendCommand returns false while this characteristic is null, so
                            // every command depends on this lookup.
                            mWriteCharacteristic = commandService.getCharacteristic(SmartDeviceUtils.CommandCharacteristic);

                            if (mWriteCharacteristic == null) {
                                updateConnectionState("Command service not found", true);
                            }
                        }

                        updateConnectionState("Validating password", false);
                        // The password string's bytes are zero-padded to 16 by sendCommand. The
                        // reply goes through the SET_VALIDATE_PASSWORD branch of onData, which
                        // sets mReady and calls onConnect.
                        sendCommand(Commands.SET_VALIDATE_PASSWORD, mDevice.getPassword().getBytes());
                    } else {
                        updateConnectionState("Descriptor write failure", true);
                    }
                }
            };

    /**
     * Writes the notification-enable value to the descriptor on the Timer's own thread,
     * notificationEnableDelay ms after enableNotification scheduled it.
     */
    class DelayedNotificationEnabler extends TimerTask {

        private BluetoothGattDescriptor descriptor;

        public DelayedNotificationEnabler(BluetoothGattDescriptor descriptor) {
            this.descriptor = descriptor;
        }

        @Override
        public void run() {
            mSmartDeviceCallback.onUpdate("Enabling notification - after delay");

            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            writeDescriptor(descriptor);
        }
    }

    /**
     * Enables the notification on the notify characteristic of the command service.
     */
    private Boolean enableNotification() {

            // Returns false when the command service, the notify characteristic or any descriptor
            // of it is missing; onServicesDiscovered then drops the link.
            BluetoothGattService mainService = getGattService(SmartDeviceUtils.CommandService);

            if (mainService == null) {
                return false;
            }

            BluetoothGattCharacteristic characteristic = mainService.getCharacteristic(SmartDeviceUtils.NotifyCharacteristic);

            if (characteristic == null) {
                return false;
            }

            // Local notification delivery is switched on first. The device only starts sending
            // once the descriptor write below succeeds.
            setCharacteristicNotification(characteristic, true);
            List<BluetoothGattDescriptor> gattDescriptors = characteristic.getDescriptors();

            // Only the first descriptor of the characteristic is written, whatever descriptors
            // follow it.
            if (gattDescriptors.size() > 0) {
                BluetoothGattDescriptor descriptor = gattDescriptors.get(0);

                if (notificationEnableDelay > 0) {
                    // Add an extra delay
                    mSmartDeviceCallback.onUpdate("Delaying " + notificationEnableDelay + "ms");
                    // With the default of 50 ms, the descriptor write happens on the timer thread
                    // about 50 ms after service discovery.
                    Timer timer = new Timer();
                    timer.schedule(new DelayedNotificationEnabler(descriptor), notificationEnableDelay);

                } else {
                    mSmartDeviceCallback.onUpdate("Enabling notification - No delay specified");
                    // And write the notification to the Gatt
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    writeDescriptor(descriptor);
                }

                return true;

            } else {
                return false;
            }
    }

    public int getNotificationEnableDelay() {
        return notificationEnableDelay;
    }

    public void setNotificationEnableDelay(int value) {
        notificationEnableDelay = value;
    }

    public Boolean isReady() {
        return mConnected && mReady;
    }

    /**
     * State for one pending command. responseIndex above zero marks that the header reply was
     * seen, so later packets are list data. totalCount comes from that header and count counts
     * list packets. packetCount and packetId track image transfers, and rawData collects the
     * received bytes.
     */
    public class CommandData {
        private Commands command;

        public ArrayList<BLETagModel> getDataList() {
            return dataList;
        }

        private ArrayList<BLETagModel> dataList;
        private Boolean isSuccess = false;
        private int totalCount = 0;
        private int count = 0;
        private int packetCount = 0;
        private ByteArrayOutputStream rawData = null;
        private byte[] requestData;
        private int responseIndex = 0;
        private int packetId = 0;

        /**
         * Initializes a new instance of the CommandData class.
         *
         * @param command the command
         */
        public CommandData(Commands command, byte[] requestData) {
            this.command = command;
            this.dataList = new ArrayList<BLETagModel>();
            this.rawData = new ByteArrayOutputStream();
            this.requestData = requestData;
        }

        public ByteArrayOutputStream getRawData() {
            return rawData;
        }

        public byte[] getRequestData() {
            return requestData;
        }

        public int getTotalCount() {
            return totalCount;
        }
    }

    /**
     * Passed to the SmartDevice list parsers to turn each list packet into BLETagModel entries.
     */
    private IDataParser mDataParser = new DataParserV2();
    private CommandData mLastCommand = null;

    public CommandData getLastCommandData() {
        return mLastCommand;
    }

    /**
     * Dispatch order: first, a successful header already seen means a list packet; then the image
     * file table; then the first or only reply of any other non-image command; last,
     * READ_IMAGE_DATA and READ_IMAGE_SPECIFIC_SEQUENCE image packets. Packets arriving with no
     * pending command, from another characteristic, or empty are dropped.
     */
    private void onData(String uuid, byte[] data) {

        // a command has to be pending
        if (mLastCommand == null) {
            return;
        }

        if (!uuid.equals(SmartDeviceUtils.NotifyCharacteristic.toString())) {
            return;
        }

        if ((data == null) || (data.length == 0)) {
            return;
        }

        // callbacks may replace mLastCommand, so keep hold of the command being processed
        CommandData commandData = mLastCommand;

        // At most 16 bytes of each list packet go into rawData. When count reaches totalCount,
        // mLastCommand is cleared before onData fires, so later packets are ignored until the next
        // sendCommand. Example: totalCount 3 means the third data packet delivers a list of three.
        if ((mLastCommand.responseIndex > 0) && (mLastCommand.isSuccess)) {
            // process the rest of the multi-response packet
            mLastCommand.rawData.write(data, 0, Math.min(16, data.length));
            mLastCommand.count++;
            if (mLastCommand.count == 1) {
            }
            // For GET_SH_APN the second byte gives the packet type. Types 8 and 9 are list
            // entries, and 8 also sets the ping-list flag. Types 1 and 2 are text fragments.
            if (mLastCommand.command == Commands.GET_SH_APN) {
                BinaryReader binaryReader = new BinaryReader(data);
                binaryReader.read();
                int dataType = binaryReader.read();
                if (dataType == 8 || dataType == 9) {
                    SmartDevice.processSmartHubListData(data, mLastCommand.dataList, mDataParser, dataType == 8);
                    Utils.smartHubListResponse = true;
                    Utils.smartHubPingListDataResponse = (dataType == 8);
                    mSmartDeviceCallback.onDataProgress(mLastCommand.count, mLastCommand.totalCount);
                    if (commandData.totalCount == commandData.count) {
                        mLastCommand = null;
                        mSmartDeviceCallback.onData(commandData.dataList, commandData.rawData);
                    }
                } else if (dataType == 1 || dataType == 2) {
                    // Skips the third byte, then appends 17 characters to
                    // Utils.shApnResponseString. The last fragment (count equal to totalCount)
                    // triggers onCommandData, but this path does not clear mLastCommand.
                    binaryReader.read();
                    try {
                        String finalStr = binaryReader.readString(17);
                        Utils.shApnResponseString = Utils.shApnResponseString + finalStr;
                        if (mLastCommand.count == mLastCommand.totalCount)
                            mSmartDeviceCallback.onCommandData(CommandResponds.getCommandResponds(data, mLastCommand.command, 0), mLastCommand.rawData);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                }
                try {
                    binaryReader.close();
                } catch (Exception ex) {
                }
            } else {
                // Packets are parsed with processListData unless the device type is EmberaDevices
                // or the callback's simple class name is UploadDataService. In those cases an
                // empty BLETagModel is added instead, so dataList.size() still follows count.
                if (mDevice.getDeviceType() != SmartDeviceType.EmberaDevices) {


                    if (!mSmartDeviceCallback.getClass().getSimpleName().equals("UploadDataService")) {


                        SmartDevice.processListData(data, mLastCommand.dataList, mDataParser);

                    } else {
                        mLastCommand.dataList.add(new BLETagModel());

                    }
                    mSmartDeviceCallback.onDataProgress(mLastCommand.count, mLastCommand.totalCount);
                } else {
                    mSmartDeviceCallback.onDataProgress(mLastCommand.count, mLastCommand.totalCount);
                    commandData.dataList.add(new BLETagModel());
                }

                // Uses the local copy because mLastCommand is set to null just before the listener
                // is called.
                if (commandData.totalCount == commandData.count) {
                    mLastCommand = null;
                    mSmartDeviceCallback.onData(commandData.dataList, commandData.rawData);
                }
            }
        } else if (mLastCommand.command == Commands.READ_IMAGE_FILE_TABLE) {

            // The first table packet gives the entry count via readWordReverse. Every packet, the
            // first included, is appended to rawData. The table is complete after total+1 packets;
            // for example, 4 entries complete on the fifth packet.
            imageFileCount++;
            if (imageFileCount == 1) {
                BinaryReader binaryReader = new BinaryReader(data);
                binaryReader.read();
                totalImageFileCount = binaryReader.readWordReverse();
                try {
                    binaryReader.close();
                } catch (Exception ex) {

                }

            }

            // imageFileCount and totalImageFileCount are manager fields, not CommandData fields.
            // sendCommand does not reset them, so they are only zeroed here on completion.
            mLastCommand.rawData.write(data, 0, data.length);
            if (imageFileCount == (totalImageFileCount + 1)) {

                mSmartDeviceCallback.onCommandData(CommandResponds.getCommandResponds(mLastCommand.rawData.toByteArray(), mLastCommand.command, 0), mLastCommand.rawData);
                imageFileCount = 0;
                totalImageFileCount = 0;
            }
        } else if ((mLastCommand.command != Commands.READ_IMAGE_DATA) & (mLastCommand.command != Commands.READ_IMAGE_SPECIFIC_SEQUENCE)) {
            // Password reply layout: success byte, main firmware major and minor, secondary
            // firmware major and minor, current event index word, last read event index word, then
            // a word plus a byte.
            if (mLastCommand.command == Commands.SET_VALIDATE_PASSWORD) {

                BinaryReader binaryReader = new BinaryReader(data);

                mLastCommand.isSuccess = binaryReader.read() == 1;

                Integer major = binaryReader.read();
                Integer minor = binaryReader.read();
                // A one-digit minor is read as tenths and a longer one as hundredths. For example,
                // major 2 with minor 5 gives 2.5, and major 2 with minor 15 gives 2.15.
                if (Integer.toString(minor).length() == 1) {
                    mFirmwareNumber = (float) (major + minor / 10.0);
                } else {
                    mFirmwareNumber = (float) (major + minor / 100.0);
                }

                // When either secondary byte is 255 the previous mSTMFirmwareNumber is kept.
                // Otherwise minor is always read as hundredths, so 1 and 3 give 1.03.
                Integer majorStm32 = binaryReader.read();
                Integer minorStm32 = binaryReader.read();
                if (majorStm32 != 255 && minorStm32 != 255)
                    mSTMFirmwareNumber = (float) (majorStm32 + minorStm32 / 100.0);

                currentEventIndex = binaryReader.readWord();
                lastReadEventIndex = binaryReader.readWord();
                // The trailing byte is the upper part of a 24-bit value. For example, a word of 10
                // with a byte of 2 gives 10 + 2*65536 = 131082.
                currentCommandSequence = binaryReader.readWord() + binaryReader.read() * 256 * 256;

                try {
                    binaryReader.close();
                } catch (Exception ex) {

                }

                mSmartDeviceCallback.onCommandData(CommandResponds.getCommandResponds(data, mLastCommand.command, 0), mLastCommand.rawData);

                if (commandData.isSuccess) {
                    // We're connected and ready
                    mReady = true;
                    mSmartDeviceCallback.onConnect(mDevice);
                }
            } else if (mLastCommand.command == Commands.FIRMWARE_DETAIL) {
                // Replies shorter than 3 bytes are ignored, and the command stays pending.
                if (data.length < 3) {
                    return;
                }
                Integer major = (int) data[1] & 0xFF;
                Integer minor = (int) data[2] & 0xFF;

                // Unlike the password reply, the minor here is always hundredths, so 3 and 7 give
                // 3.07.
                mFirmwareNumber = (float) (major + minor / 100.0);

                mSmartDeviceCallback.onCommandData(CommandResponds.getCommandResponds(data, mLastCommand.command, 0), mLastCommand.rawData);

            } else if (mLastCommand.command == Commands.READ_CONFIGURATION_PARAMETER) {

                // Only the success flag is decoded here; the full packet is passed to
                // CommandResponds for parsing.
                BinaryReader binaryReader = new BinaryReader(data);
                mLastCommand.isSuccess = binaryReader.read() == 1;
                try {
                    binaryReader.close();
                } catch (Exception ex) {
                }


                mSmartDeviceCallback.onCommandData(CommandResponds.getCommandResponds(data, mLastCommand.command, 0), mLastCommand.rawData);
            } else if (mLastCommand.command == Commands.READ_ENERGY_METER_ALL_PARAMETER) {
                // the full response arrives in five packets

                responseCount++;
                // responseCount counts reply packets; sendCommand resets it, and so does the fifth
                // packet. isSuccess reflects the first byte of the latest packet only.
                BinaryReader binaryReader = new BinaryReader(data);
                mLastCommand.isSuccess = binaryReader.read() == 1;
                try {
                    binaryReader.close();
                } catch (Exception ex) {
                }

                // At most 20 bytes per packet are kept. After the fifth packet the concatenated
                // bytes are parsed in one go, with count 5.
                mLastCommand.rawData.write(data, 0, Math.min(20, data.length));
                if (responseCount == 5) {
                    mSmartDeviceCallback.onCommandData(CommandResponds.getCommandResponds(mLastCommand.rawData.toByteArray(), mLastCommand.command, responseCount), mLastCommand.rawData);
                    responseCount = 0;
                }
            } else if (mLastCommand.command == Commands.SET_ENERGY_METER_CALIBRATION) {

                // The second byte decides the follow-up. A non-zero value raises responseIndex,
                // so, if the success byte was 1, the packets that follow go to the list-data
                // branch.
                BinaryReader binaryReader = new BinaryReader(data);
                mLastCommand.isSuccess = binaryReader.read() == 1;
                int isCalibrated = binaryReader.read();
                try {
                    binaryReader.close();
                } catch (Exception ex) {
                }


                if (isCalibrated == 0) {
                    mSmartDeviceCallback.onCommandData(CommandResponds.getCommandResponds(data, mLastCommand.command, 0), mLastCommand.rawData);
                } else {
                    mLastCommand.responseIndex++;
                    mSmartDeviceCallback.onCommandData(CommandResponds.getCommandResponds(data, mLastCommand.command, 0), mLastCommand.rawData);
                }
            } else if (mLastCommand.command == Commands.GET_SH_APN) {

                // Types 8/9 and 1/2 take totalCount from the third byte. Type 1/2 returns before
                // any callback and waits for its text fragments.
                BinaryReader binaryReader = new BinaryReader(data);
                mLastCommand.isSuccess = binaryReader.read() == 1;
                int dataType = binaryReader.read();
                if (dataType == 8 || dataType == 9) {
                    mLastCommand.responseIndex++;
                    mLastCommand.totalCount = binaryReader.read();
                    mSmartDeviceCallback.onCommandData(CommandResponds.getCommandResponds(data, mLastCommand.command, 0), mLastCommand.rawData);
                } else if (dataType == 1 || dataType == 2) {
                    mLastCommand.responseIndex++;
                    mLastCommand.totalCount = binaryReader.read();
                    return;
                } else {
                    // For any other type the third byte is read again as success, and the word
                    // after it as totalCount.
                    mLastCommand.responseIndex++;
                    mLastCommand.isSuccess = binaryReader.read() == 1;
                    mLastCommand.totalCount = binaryReader.readWord();
                    mSmartDeviceCallback.onCommandData(CommandResponds.getCommandResponds(data, mLastCommand.command, 0), mLastCommand.rawData);

                }
                try {
                    binaryReader.close();
                } catch (Exception ex) {
                }
            } else {
                // Generic header: a success byte, then a word count of list packets to follow. If
                // success is not 1, the next packet is again treated as a header.
                mLastCommand.responseIndex++;
                BinaryReader binaryReader = new BinaryReader(data);
                mLastCommand.isSuccess = binaryReader.read() == 1;
                mLastCommand.totalCount = binaryReader.readWord();
                try {
                    binaryReader.close();
                } catch (Exception ex) {
                }
                mSmartDeviceCallback.onCommandData(CommandResponds.getCommandResponds(data, mLastCommand.command, 0), mLastCommand.rawData);
            }
        } else // image related routines
        {
            // If the success byte is not 1, packetCount stays 0, so the next packet is again taken
            // as the header.
            if (mLastCommand.packetCount == 0) // first packet with image size
            {
                BinaryReader binaryReader = new BinaryReader(data);
                mLastCommand.isSuccess = binaryReader.read() == 1;
                if (mLastCommand.isSuccess) {
                    mLastCommand.packetCount = binaryReader.readWordReverse();
                }
                try {
                    binaryReader.close();
                } catch (Exception ex) {
                }

            } else {
                // Each data packet is appended whole and counted; packetId reaching packetCount
                // marks the end.
                mLastCommand.packetId++;
                mLastCommand.rawData.write(data, 0, data.length);
            }

            // Called for every image packet, the header included. The header call reports packetId
            // 0.
            mSmartDeviceCallback.onImageDownload(mLastCommand.rawData,
                    mLastCommand.packetId == mLastCommand.packetCount,
                    mLastCommand.packetId,
                    mLastCommand.packetCount);
        }
    }

    /**
     * Packet counters for the energy-meter and image-table replies. They live outside CommandData,
     * so they are shared across commands.
     */
    private int responseCount = 0;
    private int imageFileCount = 0;
    private int totalImageFileCount = 0;

    /**
     * Returns false without writing while not connected or before the write characteristic is
     * known. True only means the write was issued, not that the device answered.
     */
    public Boolean sendCommand(Commands command, byte[] params) {
        if (!mConnected || mWriteCharacteristic == null) {
            return false;
        }

        if (params == null) {
            params = new byte[0];
        }

        // Adjust password lengths
        if (command == Commands.SET_VALIDATE_PASSWORD) {

            // Ensure the password packet is full length
            if (params.length < 16) {
                // Short passwords are zero-padded to 16 bytes; longer ones are sent unchanged.
                byte[] mytempbuffer = new byte[16];
                System.arraycopy(params, 0, mytempbuffer, 0, params.length);
                params = mytempbuffer;
            }

        }


        // Frame layout: command byte, then the parameters. For example, SET_STANDBY_MODE with {1}
        // becomes the two bytes [command, 1].
        byte[] command_bytes = new byte[params.length + 1];
        command_bytes[0] = command.getByte();

        if (params.length > 0) {
            System.arraycopy(params, 0, command_bytes, 1, params.length);
        }

        // Replaces any pending command, so a late reply to an earlier command is parsed as a reply
        // to this one.
        mLastCommand = new CommandData(command, command_bytes);
        responseCount = 0;
        // STM_DFU data packets are written without the command byte
        if (command == Commands.STM_DFU && params.length > 1) {
            // STM_DFU with more than one parameter byte sends the parameters alone, while
            // mLastCommand still records the framed bytes.
            writeCharacteristic(mWriteCharacteristic, params);
        } else {
            writeCharacteristic(mWriteCharacteristic, command_bytes);
        }

        return true;
    }

    /**
     * Initializes a reference to the local Bluetooth adapter.
     *
     * @return Return true if the initialization is successful.
     */
    public boolean initialize() {
        // Returns false when the platform has no default adapter or the lookup throws.
        boolean result = false;
        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                MyBugfender.Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            } else {
                result = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * connect to the GATT server hosted on the Bluetooth LE device.
     *
     * @param address The device address of the destination device.
     * @return Return true if the connection is initiated successfully. The connection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    private boolean connect(final String address) {
        // True means the connection work was queued on the handler; the outcome arrives in
        // onConnectionStateChange.
        boolean ret = true;
        try {
            if (mBluetoothAdapter == null || address == null) {
                MyBugfender.Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
                return false;
            }

            // Previously connected device.  Try to reconnect.
            if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress)
                    && mBluetoothGatt != null) {
                // Same address with a GATT object still held: the old object is reconnected. A
                // false return from connect() marks the state DISCONNECTED.
                MyBugfender.Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
                mConnectionState = STATE_CONNECTING;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mBluetoothGatt.connect()) {
                            mConnectionState = STATE_DISCONNECTED;
                        }
                    }
                });

                return true;
            }


            final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
            if (device == null) {
                MyBugfender.Log.w(TAG, "Device not found.  Unable to connect.");
                return false;
            }
            // We want to directly connect to the device, so we are setting the autoConnect
            // parameter to false.

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Any previous GATT object is closed before a new one replaces it. autoConnect
                    // is false, so the platform makes a direct attempt.
                    if (mBluetoothGatt != null) {
                        mBluetoothGatt.close();
                    }
                    mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);

                }
            });


            MyBugfender.Log.d(TAG, "Trying to create a new connection.");
            mBluetoothDeviceAddress = address;
            mConnectionState = STATE_CONNECTING;
        } catch (Exception ex) {
            ex.printStackTrace();
            ret = false;
        }

        return ret;

    }

    /**
     * Disconnects an existing connection or cancel a pending connection. The disconnection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public void disconnect() {
        // Does nothing when no GATT object exists. Otherwise the disconnect is posted, and the
        // resulting callback runs close() and onDisconnect.
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            MyBugfender.Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                try {
                    mBluetoothGatt.disconnect();
                } catch (Exception ignored) {

                }
            }
        });

    }

    /**
     * After using a given BLE device, the app must call this method to ensure resources are
     * released properly.
     */
    public void close() {
        // The state changes at once, but the GATT object is closed and nulled only when the posted
        // task runs. It can still be non-null right after this returns.
        mConnectionState = STATE_DISCONNECTED;
        if (mBluetoothGatt != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mBluetoothGatt.close();
                        mBluetoothGatt = null;
                    } catch (Exception ignored) {

                    }
                }
            });

        }
    }

    /**
     * Request a read on a given {@code BluetoothGattCharacteristic}. The read
     * result is reported asynchronously through the
     * {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
     * callback.
     *
     * @param characteristic The characteristic to read from.
     */
    public void readCharacteristic(
            BluetoothGattCharacteristic characteristic) {
        try {
            // Skipped silently when no adapter or GATT object exists; the data arrives through
            // onCharacteristicRead and then onData.
            if (mBluetoothAdapter == null || mBluetoothGatt == null) {
                MyBugfender.Log.w(TAG, "BluetoothAdapter not initialized");
                return;
            }
            mBluetoothGatt.readCharacteristic(characteristic);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Write to a descriptor to a given {@code BluetoothGattDescriptor}. The write
     * result is reported asynchronously through the
     * {@code BluetoothGattCallback#onDescriptorWrite(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattDescriptor, int)}
     * callback.
     *
     * @param descriptor The descriptor to write.
     */
    public void writeDescriptor(BluetoothGattDescriptor descriptor) {
        try {

            if (mBluetoothAdapter == null || mBluetoothGatt == null) {
                MyBugfender.Log.w(TAG, "BluetoothAdapter not initialized");
                return;
            }
            mBluetoothGatt.writeDescriptor(descriptor);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        try {
            if (mBluetoothAdapter == null || mBluetoothGatt == null) {
                MyBugfender.Log.w(TAG, "BluetoothAdapter not initialized");
                return;
            }


            mBluetoothGatt.writeCharacteristic(characteristic);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] params) {
        try {
            if (mBluetoothAdapter == null || mBluetoothGatt == null) {
                MyBugfender.Log.w(TAG, "BluetoothAdapter not initialized");
                return;
            }

            // The value is set on the shared characteristic object before the write. The boolean
            // returned by writeCharacteristic is not checked.
            characteristic.setValue(params);
            mBluetoothGatt.writeCharacteristic(characteristic);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Enables or disables notification on a give characteristic.
     *
     * @param characteristic Characteristic to act on.
     * @param enabled        If true, enable notification.  False otherwise.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
                                              boolean enabled) {
        try {

            // Only changes local delivery of notifications; the descriptor write in
            // enableNotification tells the device to send them.
            if (mBluetoothAdapter == null || mBluetoothGatt == null) {
                MyBugfender.Log.w(TAG, "BluetoothAdapter not initialized");
                return;
            }
            mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Retrieves a list of supported GATT services on the connected device. This should be
     * invoked only after {@code BluetoothGatt#discoverServices()} completes successfully.
     *
     * @return A {@code List} of supported services.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        // Null until connectGatt has run on the handler, or after close() has run.
        return mBluetoothGatt == null ? null : mBluetoothGatt.getServices();
    }

    /**
     * Returns null before a GATT object exists. The service exists only after discovery has
     * completed.
     */
    public BluetoothGattService getGattService(UUID name) {
        return mBluetoothGatt == null ? null : mBluetoothGatt.getService(name);
    }


    /**
     * These wrappers pass null, so each frame is just the command byte. sendCommand's result is
     * discarded, so calls made while not ready send nothing and report nothing.
     */
    public void restartDevice() {
        sendCommand(Commands.RESTART_DEVICE, null);
    }

    public void resetDevice() {
        sendCommand(Commands.RESET_DEVICE, null);
    }

    public void readEventCount() {
        sendCommand(Commands.EVENT_COUNT, null);
    }

    public void readFirmware() {
        sendCommand(Commands.FIRMWARE_DETAIL, null);
    }

    public void readCurrentSensorData() {
        sendCommand(Commands.CURRENT_SENSOR_DATA, null);
    }

    public void readAllData() {
        sendCommand(Commands.FETCH_DATA, null);
    }

    public void readCurrentTime() {
        sendCommand(Commands.CURRENT_TIME, null);
    }

    public void readGyroscopeData() {
        sendCommand(Commands.READ_GYROSCOPE_DATA, null);
    }

    public void readConfigurationParameters() {
        sendCommand(Commands.READ_CONFIGURATION_PARAMETER, null);
    }

    public void eraseAllData() {
        sendCommand(Commands.ERASE_EVENT_DATA, null);
    }

    public void soundBuzzer() {
        sendCommand(Commands.SOUND_BUZZER, null);
    }

    public void setDeviceInDFU() {
        sendCommand(Commands.SET_DEVICE_IN_DFU, null);
    }

    /**
     * Sends a single parameter byte, 1 to enable and 0 to disable.
     */
    public void setStandByMode(boolean status) {
        sendCommand(Commands.SET_STANDBY_MODE, status == true ? new byte[]{1} : new byte[]{0});
    }

    /**
     * Always sends one zero parameter byte after the command byte.
     */
    public void setDeepSleepMode() {
        sendCommand(Commands.SET_DEEP_SLEEP, new byte[]{0});
    }

    public void setStandByMode(byte[] param) {
        sendCommand(Commands.SET_STANDBY_MODE, param);
    }

    /**
     * Parameters are whatever SmartDeviceUtils.getCurrentTimeUtc returns, appended after the
     * command byte.
     */
    public void setRealTimeClock() {
        sendCommand(Commands.SET_REAL_TIME_CLOCK, SmartDeviceUtils.getCurrentTimeUtc());
    }


    /**
     * Goes through the same password path, so a success reply again sets mReady and calls
     * onConnect.
     */
    public void setPassword(byte[] params) {
        sendCommand(Commands.SET_VALIDATE_PASSWORD, params);
    }

    /**
     * Concatenates type padded right to 8, then the decimal digits of major and minor with no
     * separator, then serialNo padded left to 8. For example, major 1 and minor 12 contribute the
     * characters "112".
     */
    public static byte[] toSerialNumber(String type, int major, int minor, String serialNo) throws IOException {
        ByteArrayOutputStream serialNumber = new ByteArrayOutputStream();
        // getBytes() with no argument uses the platform default charset.
        serialNumber.write(Utils.padRight(type, 8).getBytes());
        serialNumber.write(Integer.toString(major).getBytes());
        serialNumber.write(Integer.toString(minor).getBytes());
        serialNumber.write(Utils.padLeft(serialNo, 8).getBytes());

        return serialNumber.toByteArray();
    }

    public void setMajorMinor(short major, short minor, byte power_reading)

    {
        // Five bytes: two for major, two for minor, one for power. The buffer's byte order does
        // not affect put(byte[]), so the order comes from toUshortLe.
        ByteBuffer versionData = ByteBuffer.allocate(5);
        versionData.order(ByteOrder.LITTLE_ENDIAN);
        versionData.put(BinaryReader.toUshortLe(major));
        versionData.put(BinaryReader.toUshortLe(minor));
        versionData.put(power_reading);
        sendCommand(Commands.SET_MAJOR_MINOR_VERSION, versionData.array());

    }

    public int getCurrentEventIndex() {
        return currentEventIndex;
    }

    public int getLastReadEventIndex() {
        return lastReadEventIndex;
    }

    public long getCurrentCommandSequence() {
        return currentCommandSequence;
    }

    public float getFirmwareNumber() {
        return mFirmwareNumber;
    }

    public float getSTMFirmwareNumber() {
        return mSTMFirmwareNumber;
    }

    /**
     * Performs the same comparison as isFirmwareUpgradeAvailable against the cached hardware
     * revision's latest firmware.
     */
    public Boolean getFirmwareMustUpgrade() {
        SqLiteSmartDeviceTypeModel hwRev = getHardwareRevisionInfo();
        return mFirmwareNumber < hwRev.getLatestFirmware();
    }

    public Boolean isFirmwareUpgradeAvailable() {
        SqLiteSmartDeviceTypeModel hwRev = getHardwareRevisionInfo();
        return mFirmwareNumber < hwRev.getLatestFirmware();
    }

    /**
     * Looked up through AppConfig for the current device on first use, then cached until
     * connect(SmartDevice) clears it.
     */
    public SqLiteSmartDeviceTypeModel getHardwareRevisionInfo() {
        if (mHardwareRevisionInfo == null) {
            AppConfig appConfig = new AppConfig();

            mHardwareRevisionInfo = appConfig.getHardwareRevisionInfo(mDevice);
        }

        return mHardwareRevisionInfo;
    }
}
