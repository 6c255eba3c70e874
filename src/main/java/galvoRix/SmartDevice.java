/*
 * Checks whether a Bluetooth LE scan result belongs to one of the supported smart devices, then
 * decodes its advertisement into capability flags, device type, hardware version, serial number
 * and per-type readings; it also turns raw record payloads into BLETagModel lists. isValid reads
 * the device name (cached per MAC address) and the scan record, and for manufacturer-data devices
 * stores the product-code flags and the advertisement byte in static fields.
 * parseSmartDeviceAdvertisement, run by every constructor, reads those same static fields, so its
 * result depends on the most recent isValid call for any device. Named devices are matched against
 * smartDeviceTypeList, which callers supply through setSmartDeviceTypeList. The two
 * list-processing methods share only previousRecordId across calls.
 */
package galvoRix;

import android.bluetooth.BluetoothDevice;

import com.zendeto.androidlelibrary.BinaryReader;
import com.zendeto.androidlelibrary.Utils;
import com.zendeto.androidlelibrary.model.BLETagModel;
import com.zendeto.androidlelibrary.model.SqLiteSmartDeviceTypeModel;
import com.zendeto.configuration.RecordType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.util.TextUtils;
import org.joda.time.DateTimeZone;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;
import uk.co.alt236.bluetoothlelib.device.IBeaconDevice;
import uk.co.alt236.bluetoothlelib.util.ByteUtils;
import uk.co.alt236.bluetoothlelib.util.IBeaconUtils;

public class SmartDevice extends BluetoothLeDevice {

    public final static int RecordSize = 16;
    /**
     * Ad type values that isValid compares against the byte found at the service data offset.
     */
    private final static byte smartDeviceAdType = (byte) 0x16;
    private final static byte oldSmartDeviceAdType = (byte) 0xff;
    /**
     * Shared by all instances: isValid and the generic parse path both write it, and parsing reads
     * it, so the last writer wins until deviceAdvertisementInfo takes a per-device copy.
     */
    private static byte advertisementInfo;
    /**
     * Kept static final so it is a compile-time constant, which the switch statements need for
     * their case label.
     */
    private static final int serviceDataAdvType = 0x16;
    private final int flagsAdvType = 0x01;
    private final int UUIDAdvType = 0x07;
    private final int manufacturerAdvType = 0xff;
    private final int deviceNameAdvType = 0x09;
    /**
     * Consulted by isValid for MAC range checks and by parsing for model info; while it is empty,
     * both fall back to values derived from the device name and MAC address.
     */
    private static ArrayList<SqLiteSmartDeviceTypeModel> smartDeviceTypeList = new ArrayList<SqLiteSmartDeviceTypeModel>();
    /**
     * Id of the last POWER_MONITOR record seen by processListData, kept across calls and lists; 0
     * means none has been seen yet.
     */
    private static int previousRecordId = 0;
    /**
     * When false, the last test in isValid accepts a named device whatever its MAC address.
     */
    private static Boolean enableMacAddressPrefixCheck = true;
    /**
     * Product flags set by isValid and read by parsing, which takes the first set one in the order
     * isEmberaDevice, isSollatek, isSollatekFFA.
     */
    private static boolean isEmberaDevice=false;
    private static boolean isSollatek=false;
    private static boolean isSollatekFFA=false;
    private Boolean healthEventAvailable;
    private Boolean pictureAvailable;
    private Boolean motionEventAvailable;
    private Boolean doorStatus;
    private Boolean standByControlStatus;
    private Boolean takePictureEnable;
    /** This device's own copy of advertisementInfo, taken when it is parsed. */
    private byte deviceAdvertisementInfo;
    private int deviceTypeId;
    private String password;
    private SmartDeviceType smartDeviceType;
    private String smartDeviceIdentifier;
    private int hwMajor;
    private int hwMinor;
    private String serialNumber;
    private IBeaconDevice iBeacon;
    /**
     * Points either at a fresh model or at the matching entry of smartDeviceTypeList itself, so
     * filling in a matched entry whose Reference is null writes into that list entry.
     */
    private SqLiteSmartDeviceTypeModel modelInfo = null;
    private int noOfBottle=0;
    private int distanceInMM =0;
    private String uuid="";


    private int batteryLevel = 0;
    private int gprsStatus = 0;
    private boolean enableGprsField = false;

   public static void setSmartDeviceTypeList(ArrayList<SqLiteSmartDeviceTypeModel> _smartDeviceTypeList)
   {
       // Holds the given list object itself, so later changes the caller makes to it are seen
       // here.
       smartDeviceTypeList = _smartDeviceTypeList;
   }

    public static ArrayList<SqLiteSmartDeviceTypeModel> getSmartDeviceTypeList()
    {
        return smartDeviceTypeList;
    }

    public static void setMacAddressPrefixCheck(boolean value)
    {
        enableMacAddressPrefixCheck = value;
    }

    public static Boolean isValid(BluetoothLeDevice device) {
        return isValid(device.getDevice(), device.getScanRecord());
    }



    public SmartDevice(BluetoothDevice device,  int rssi, byte[] scanRecord) {

        super(device, rssi, scanRecord, System.currentTimeMillis());
        // Validation runs before parsing on purpose: isValid sets the static product flags and
        // advertisementInfo that parseSmartDeviceAdvertisement reads.
        if (!isValid(this))
            throw new IllegalArgumentException("Device " + device + " is not a SmartDevice.");
        parseSmartDeviceAdvertisement(scanRecord);
    }

    public SmartDevice(BluetoothDevice device,  int rssi, byte[] scanRecord, long timestamp) {
        super(device, rssi, scanRecord, timestamp);
        // Skips validation, so parsing uses whatever static flags and advertisementInfo the last
        // isValid call left behind.
        parseSmartDeviceAdvertisement(scanRecord);
    }
    public SmartDevice(BluetoothLeDevice deviceLe) {
        super(deviceLe);
        parseSmartDeviceAdvertisement(deviceLe.getScanRecord());
    }

    /**
     * Name cache keyed by MAC address; entries are only ever added here.
     */
    private static final HashMap<String, String> mDeviceNameMap = new HashMap<String, String>();

    /**
     * Synchronized because scan callbacks may share the cache. A cached name is returned first;
     * otherwise a non-empty name is stored and returned. Once an address is cached, later name
     * changes for it are ignored.
     */
    public final static synchronized String getDeviceName(BluetoothDevice device, byte[] scanRecord) {
        if (device == null)
            return null;

        if (mDeviceNameMap.containsKey(device.getAddress()))
            // Get device name from cache if available
            return mDeviceNameMap.get(device.getAddress());

        if (!TextUtils.isEmpty(device.getName()) && !mDeviceNameMap.containsKey(device.getAddress()))
            // Get device name from scanning info & store it in the cache
            mDeviceNameMap.put(device.getAddress(), device.getName());

        return device.getName();
    }

    /**
     * Returns true only for the accepted shapes below; any exception, a record shorter than 56
     * bytes, or a case that matches no branch ends in false.
     */
    public static Boolean isValid(BluetoothDevice device, byte[] scanRecord) {
        try {

            //get device mac address
            String deviceMacAddress = device.getAddress();

            String deviceName = SmartDevice.getDeviceName(device, scanRecord);
            if (scanRecord.length >= 56)
            {
                Integer serviceDataPosition = 0;

                BinaryReader binReader = new BinaryReader(scanRecord);
                int i = 0;
                //if device name is null another type of devices
                if (deviceName == null) {

                    try {
                        // Skips the 5 bytes that come before the two-byte manufacturer id.
                        binReader.readString(5);

                        int manufactureId = binReader.readWord();

                        // Either of the two company identifiers from Utils is accepted.
                        if (manufactureId == Utils.imberaDeviceComapnyIdentifier
                                || manufactureId == Utils.newImberaDeviceComapnyIdentifier) {
                            // skip the bytes before the product code
                            String xRequired = binReader.readString(6);
                            int productCode = binReader.read();
                            // The byte after the product code is kept in the static field for the
                            // parse that follows.
                            advertisementInfo = (byte) binReader.read();

                            // Only the flag matching this product code is left set.
                            isEmberaDevice = false;
                            isSollatek = false;
                            isSollatekFFA = false;
                            // Product codes 1, 2 and 5 set their flag; any other code still
                            // returns true with all three flags false, which sends parsing down
                            // the generic path.
                            if (productCode == 1)
                                isEmberaDevice = true;
                            else if(productCode ==2)
                                isSollatek = true;
                            else if(productCode ==5)
                                isSollatekFFA = true;

                            String serialNumber = Utils.getDeviceSerialFromMac(deviceMacAddress.replace(":", ""), productCode);
                            return true;


                        } else
                            return false;

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Reached only after an IOException while reading the manufacturer data.
                    return false;
                }
                else
                {
                    //if device name is not null
                    if (deviceName != null && deviceName.contains("FFA")) {
                        isSollatekFFA = true;
                        return true;
                    }
                    boolean isValidDevice = false;

                    // A prefix of at least three characters is needed for the lookup below.
                    if (deviceName.length() < 3)
                        return false;

                    // First three characters, trimmed, so a name starting "AB " is looked up as
                    // "AB".
                    String deviceIdentifier = deviceName.substring(0, 3);
                    deviceIdentifier = deviceIdentifier.trim();

                    // Names with an unlisted prefix get the same manufacturer-data check as
                    // unnamed devices, but here only product code 5 changes a flag, and nothing is
                    // reset first.
                    if (Arrays.asList(SmartDeviceUtils.validSmartDevices).indexOf(deviceIdentifier) == -1) {
                        try {
                            binReader.readString(5);

                            int manufactureId = binReader.readWord();

                            if (manufactureId == Utils.imberaDeviceComapnyIdentifier
                                    || manufactureId == Utils.newImberaDeviceComapnyIdentifier) {
                                // skip the bytes before the product code
                                String xRequired = binReader.readString(6);
                                int productCode = binReader.read();
                                advertisementInfo = (byte) binReader.read();

                                if (productCode == 5)
                                    isSollatekFFA = true;

                                String serialNumber = Utils.getDeviceSerialFromMac(deviceMacAddress.replace(":", ""), productCode);
                                return true;


                            } else
                                return false;

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return false;

                    } else
                    {
                        // A listed prefix clears every product flag, so parsing takes the generic
                        // name-based path.
                        isEmberaDevice = false;
                        isSollatek = false;
                        isSollatekFFA = false;
                        // Repeats the lookup that the branch condition already passed, so this is
                        // always true here.
                        isValidDevice = Arrays.asList(SmartDeviceUtils.validSmartDevices).indexOf(deviceName.substring(0, 3).trim()) > -1;
                    }

                    // Only 18-character names go on to the service data and MAC checks; other
                    // lengths fall through to false.
                    if (deviceName.length() == 18 && isValidDevice) {

                        int lastRead = 0;
                        // Walks the advertising structures, each a length byte, a type byte, then
                        // length-1 data bytes. A failed read just lets i advance by one.
                        for (i = 0; i < scanRecord.length; i++) {
                            try {
                                int length = binReader.read();
                                switch (binReader.read()) {

                                    case serviceDataAdvType:
                                        // Offset of the type byte just read; offsets below 51
                                        // count as not found.
                                        serviceDataPosition = (int) binReader.getPosition() - 1;
                                        int v = binReader.readWord();
                                        /* positions below 51 are ignored */
                                        if (serviceDataPosition < 51)
                                            serviceDataPosition = 0;

                                        // Setting i to 62 ends the walk for records of up to 63
                                        // bytes once service data is found.
                                        i = 62;

                                        break;

                                    default:
                                        // Skips the data of any other structure; i follows the
                                        // summed lengths, so the loop ends once they reach the
                                        // record length.
                                        binReader.readString(length - 1);
                                        lastRead += length;
                                        i = lastRead;
                                        break;
                                }
                            } catch (Exception ex) {
                                // Unable to get advertisement types
                            }
                        }

                        // The byte at the service data offset must equal one of the two ad type
                        // constants.
                        if (serviceDataPosition > 0 && scanRecord.length > serviceDataPosition)
                            if (ByteUtils.getIntFromByte(scanRecord[serviceDataPosition]) == smartDeviceAdType
                                    || ByteUtils.getIntFromByte(scanRecord[serviceDataPosition]) == oldSmartDeviceAdType) {
                                // Writes into the caller's scanRecord array, changing the byte at
                                // that offset to 0x16.
                                scanRecord[serviceDataPosition] = smartDeviceAdType;

                                // Safe length here, as the name is known to have 18 characters.
                                String serialNumberPrefix = deviceName.substring(0, 10);


                                // The first list entry with this prefix decides: a MAC inside its
                                // inclusive range goes on to the prefix check below, and one
                                // outside it rejects the device. The range test compares strings
                                // case-insensitively, so "1C:CA:E3:25:00:01" falls between the
                                // default bounds.
                                for (SqLiteSmartDeviceTypeModel m : smartDeviceTypeList) {
                                    if (m.SerialNumberPrefix.equalsIgnoreCase(serialNumberPrefix)) {
                                        String macAddressFrom;
                                        String macAddressTo;


                                        if (m.MacAddressFrom == null)
                                            macAddressFrom = "1C:CA:E3:20:00:00";
                                        else
                                            macAddressFrom = m.MacAddressFrom;


                                        if (m.MacAddressTo == null)
                                            macAddressTo = "1C:CA:E3:2F:FF:FF";
                                        else
                                            macAddressTo = m.MacAddressTo;

                                        if (deviceMacAddress.compareToIgnoreCase(macAddressFrom) >= 0
                                                &&
                                                deviceMacAddress.compareToIgnoreCase(macAddressTo) <= 0) {

                                            break;
                                        } else {
                                            return false;
                                        }

                                    }
                                }

                                // The final test accepts when the prefix check is off, the MAC
                                // starts with "1C:CA:E3", or it equals the single listed address.
                                return !enableMacAddressPrefixCheck || deviceMacAddress.startsWith("1C:CA:E3")
                                        || deviceMacAddress.equalsIgnoreCase("6C:19:8F:0D:59:2A")
                                        ;
                            }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }


    /**
     * Offset of the custom data: 32 plus the unsigned byte at index 30, capped at 52. A byte of
     * 0x0A gives 42; 0x20 gives 64, which is capped to 52. The record must be longer than 30
     * bytes.
     */
    private static int customDataPosition(byte[] scanRecord) {

        int position = 32 + ByteUtils.getIntFromByte(scanRecord[30]);

        if (position > 51)
            position = 52;

        return position;
    }

    private static Boolean isBitSet(byte b, int bit) {
        // Bit 0 is the least significant; for b = 0x05, bits 0 and 2 are set.
        return (b & (1 << bit)) != 0;
    }


    /* iBEACON INTEGRATION */

    public boolean isIBeacon() {
        return (this.iBeacon != null);
    }

    /**
     * This and the other iBeacon accessors return 0, an empty string or null when parsing did not
     * build an IBeaconDevice.
     */
    public double getAccuracy() {
        return (iBeacon == null ? 0 : iBeacon.getAccuracy());
    }

    public int getCalibratedTxPower() {
        return (iBeacon == null ? 0 : iBeacon.getCalibratedTxPower());
    }

    public int getMajor() {
        return (iBeacon == null ? 0 : iBeacon.getMajor());
    }

    public int getMinor() {
        return (iBeacon == null ? 0 : iBeacon.getMinor());
    }

    public String getUUID() {
        return (iBeacon == null ? "" : iBeacon.getUUID());
    }

    public IBeaconUtils.IBeaconDistanceDescriptor getDistanceDescriptor() {
        return (iBeacon == null ? null : iBeacon.getDistanceDescriptor());
    }


    /**
     * The whole body runs inside one try, so an exception leaves fields partly set.
     * deviceAdvertisementInfo is still copied at the end.
     */
    public void parseSmartDeviceAdvertisement(byte[] scanRecord) {
        try {
            BinaryReader binReader = new BinaryReader(scanRecord);
            int i = 0;
            int lastRead = 0;
            int last = 0;


            // Product-flag devices skip the record walk: the capability bits come from
            // advertisementInfo, the hardware version is fixed at 1.2, and the serial number comes
            // from the MAC address and type id.
            if (isEmberaDevice
                    ) {

              // Only bits 0 and 2 are used for this product; every other capability is forced to
              // false.
              healthEventAvailable = isBitSet(advertisementInfo, 0);
                motionEventAvailable = isBitSet(advertisementInfo, 2);
                pictureAvailable = false;
                takePictureEnable = false;
                doorStatus = false;
                standByControlStatus = false;

                smartDeviceType = SmartDeviceType.EmberaDevices;
                deviceTypeId = 1;
                serialNumber = Utils.getDeviceSerialFromMac(this.getAddress(), deviceTypeId);
                hwMajor=1;
                hwMinor=2;

            }
            else if (isSollatek)
            {
                healthEventAvailable = isBitSet(advertisementInfo, 0);
                pictureAvailable = false;
                takePictureEnable = false;

                doorStatus = false;
                motionEventAvailable = false;
                standByControlStatus = false;

                smartDeviceType = SmartDeviceType.SollatekDevices;
                deviceTypeId = 2;
                serialNumber = Utils.getDeviceSerialFromMac(this.getAddress(), deviceTypeId);
                hwMajor=1;
                hwMinor=2;

            }
            else if (isSollatekFFA)
            {
                healthEventAvailable = isBitSet(advertisementInfo, 0);
                pictureAvailable = false;
                takePictureEnable = false;

                doorStatus = false;
                motionEventAvailable = false;
                standByControlStatus = false;

                smartDeviceType = SmartDeviceType.SollatekDevicesFFA;
                deviceTypeId = 5;
                serialNumber = Utils.getDeviceSerialFromMac(this.getAddress(), deviceTypeId);
                hwMajor=1;
                hwMinor=2;

            }


            else {
                // Same structure walk as in isValid. On service data it skips the two-byte word
                // and stores the next byte as advertisementInfo, and last keeps that structure's
                // length for the GPRS check below.
                for (i = 0; i < scanRecord.length; i++) {
                    int length = 0;
                    try {
                        length = binReader.read();
                        switch (binReader.read()) {

                            case serviceDataAdvType:
                                last = length;
                                int v = binReader.readWord();
                                advertisementInfo = (byte) binReader.read();

                                i = 62;

                                break;

                            default:
                                binReader.readString(length - 1);
                                lastRead += length;
                                i = lastRead;

                                break;
                        }
                    } catch (Exception ex) {
                        // Unable to get advertisement types
                    }
                }

                // Bits 0 to 5 map in order to health, picture, motion, take-picture, door and
                // standby; for example 0x11 sets health and door.
                healthEventAvailable = isBitSet(advertisementInfo, 0);
                pictureAvailable = isBitSet(advertisementInfo, 1);
                motionEventAvailable = isBitSet(advertisementInfo, 2);
                takePictureEnable = isBitSet(advertisementInfo, 3);
                doorStatus = isBitSet(advertisementInfo, 4);
                standByControlStatus = isBitSet(advertisementInfo, 5);


                if (IBeaconUtils.isThisAnIBeacon(this)) {
                    iBeacon = new IBeaconDevice(this);
                }


                String deviceName = getName();

                modelInfo = new SqLiteSmartDeviceTypeModel();

                // Null names, or names of 10 characters or fewer, get a default model, and
                // serialNumber is not assigned on this path.
                if (deviceName == null || deviceName.length() <= 10) {
                    modelInfo.SerialNumberPrefix = "SBB-ST0000";
                    modelInfo.HwMajor = 0;
                    modelInfo.HwMinor = 0;
                    modelInfo.Reference = "ST";
                } else {

                    String serialNumberPrefix = deviceName.substring(0, 10);

                    // The first entry whose prefix matches, ignoring case, is used.
                    for (SqLiteSmartDeviceTypeModel m : smartDeviceTypeList) {
                        if (m.SerialNumberPrefix.equalsIgnoreCase(serialNumberPrefix)) {
                            modelInfo = m;
                            break;
                        }
                    }


                    // A null Reference counts as no usable entry, so values are taken from the
                    // name. For "SBB-SV0031ABCDEFGH", HwMajor is 3 (char 8), HwMinor is 1 (char 9)
                    // and Reference is "SV" (chars 4-5). Non-digits fall back to 2 and 1.
                    if (modelInfo.Reference == null) {
                        //no device type found in sqlite db
                        modelInfo.SerialNumberPrefix = serialNumberPrefix;
                        try {
                            modelInfo.HwMajor = Integer.parseInt(deviceName.substring(8, 9));
                        } catch (java.lang.NumberFormatException ex) {
                            modelInfo.HwMajor = 2;
                        }
                        try {
                            modelInfo.HwMinor = Integer.parseInt(deviceName.substring(9, 10));
                        } catch (java.lang.NumberFormatException ex) {
                            modelInfo.HwMinor = 1;
                        }

                        modelInfo.Reference = deviceName.substring(4, 6);
                    }

                    // Last eight characters of the name, for example "ABCDEFGH" in the example
                    // above.
                    serialNumber = deviceName.substring(Math.max(0, deviceName.length() - 8));

                }


                // The first six characters of the prefix choose the type; a value not listed
                // leaves smartDeviceType unchanged.
                smartDeviceIdentifier = modelInfo.SerialNumberPrefix.substring(0, 6);
                hwMajor = modelInfo.HwMajor;
                hwMinor = modelInfo.HwMinor;

                if (smartDeviceIdentifier.equals("SBB-SV"))
                    smartDeviceType = SmartDeviceType.SmartVision;
                else if (smartDeviceIdentifier.equals("SBB-SE"))
                    smartDeviceType = SmartDeviceType.SmartEnergyMeter;
                else if (smartDeviceIdentifier.equals("SBB-SC"))
                    smartDeviceType = SmartDeviceType.SmartController;
                else if (smartDeviceIdentifier.equals("SBB-SH"))
                    smartDeviceType = SmartDeviceType.SmartHub;
                else if (smartDeviceIdentifier.equals("SHH-SH"))
                    smartDeviceType = SmartDeviceType.SmartHub;
                else if (smartDeviceIdentifier.equals("SBC-SH"))
                    smartDeviceType = SmartDeviceType.SecondGenerationSmartHub;
                else if (smartDeviceIdentifier.equals("SBB-SS")) {
                    smartDeviceType = SmartDeviceType.SmartShelf;

                    //start shelf specific
                    binReader = new BinaryReader(scanRecord);
                    try {
                        binReader.readString(4 + customDataPosition(scanRecord));
                        noOfBottle = binReader.read();
                        distanceInMM = binReader.readWord();
                        binReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Second close, with any error ignored, covers the case where the read above
                    // threw before closing.
                    try {
                        binReader.close();
                    } catch (Exception e) {
                    }
                    //end shelf specific

                }
                else if (smartDeviceIdentifier.equals("SBB-SB"))
                    smartDeviceType = SmartDeviceType.SmartBeacon;
                else if (smartDeviceIdentifier.equals("SBB-ES"))
                    smartDeviceType = SmartDeviceType.Eddystone;
                else if (smartDeviceIdentifier.equals("SBB-ST"))
                    smartDeviceType = SmartDeviceType.SmartTag;
                else if (smartDeviceIdentifier.equals("SBC-ST"))
                    smartDeviceType = SmartDeviceType.SecondGenerationSmartTag;
                else if (smartDeviceIdentifier.equals("SBC-SV"))
                    smartDeviceType = SmartDeviceType.SecondGenerationSmartVision;
                else if (smartDeviceIdentifier.equals("SBC-SB"))
                    smartDeviceType = SmartDeviceType.SecondGenerationSmartBeacon;
                else if (smartDeviceIdentifier.equals("MBA-SB"))
                    smartDeviceType = SmartDeviceType.ThirdPartyBeacon;
                else if (smartDeviceIdentifier.equals("FFA-CD"))
                    smartDeviceType = SmartDeviceType.SollatekDevicesFFA;


                //start batteryLevel, gprsStatus
                if (smartDeviceType == SmartDeviceType.SecondGenerationSmartTag ||
                        smartDeviceType == SmartDeviceType.SecondGenerationSmartBeacon ||
                        smartDeviceType == SmartDeviceType.SecondGenerationSmartVision) {
                    // Reads from where the walk left the reader, which right after a service data
                    // match is the byte following advertisementInfo.
                    batteryLevel = binReader.read();
                }
                if (smartDeviceType == SmartDeviceType.SecondGenerationSmartHub) {
                    // A service data length of at least 7 holds type (1), word (2), info (1), GPRS
                    // status (1) and the activity word (2).
                    if (last >= 7) {
                        gprsStatus = binReader.read();
                        latsGprsActivityTimeInMinute = binReader.readWord();
                        enableGprsField = true;
                    } else
                        enableGprsField = false;
                }

                // Bytes 9 to 24, sixteen in all, are formatted as a UUID string.
                this.uuid = calculateUuidString(Arrays.copyOfRange(scanRecord, 9, 25));

            }
        }

        catch(Exception ex){
            ex.printStackTrace();
        }
        // Keeps a per-device copy, because the static value changes with the next device that is
        // validated or parsed.
        deviceAdvertisementInfo = advertisementInfo;
    }


    public Boolean getIsHealthEventAvailable() {
        return this.healthEventAvailable;
    }

    public Boolean getIsPictureAvailable() {
        return this.pictureAvailable;
    }

    public Boolean getIsMotionEventAvailable() {
        return this.motionEventAvailable;
    }

    public Boolean getIsDoorOpen() {
        return this.doorStatus;
    }

    public Boolean getIsStandByControlStatus() {
        return this.standByControlStatus;
    }

    public Boolean getIsTakePictureEnable() {
        return this.takePictureEnable;
    }


    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return this.password;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public int getGprsStatus() {
        return gprsStatus;
    }

    public void setGprsStatus(int gprsStatus) {
        this.gprsStatus = gprsStatus;
    }

    public boolean getEnableGprsField() {
        return enableGprsField;
    }

    public void setEnableGprsField(boolean value) {
        this.enableGprsField = value;
    }

    private int latsGprsActivityTimeInMinute = 0;


    public int getLatsGprsActivityTimeInMinute() {
        return latsGprsActivityTimeInMinute;
    }

    public void setLatsGprsActivityTimeInMinute(int latsGprsActivityTimeInMinute) {
        this.latsGprsActivityTimeInMinute = latsGprsActivityTimeInMinute;
    }

    /**
     * This returns the value this device was parsed with.
     */
    public byte getAdvertisementInfo() {
        return deviceAdvertisementInfo;
    }

    public int getDeviceTypeId() {
        return this.deviceTypeId;
    }


    public SmartDeviceType getDeviceType() {
        return this.smartDeviceType;
    }

    public String getDeviceIdentifier() {
        return this.smartDeviceIdentifier;
    }

    public Integer getHardwareMajor() {
        return this.hwMajor;
    }

    public Integer getHardwareMinor() {
        return this.hwMinor;
    }

    public float getHardwareVersion() {
        // Minor counts as tenths, so major 2 and minor 1 give 2.1.
        return (float) (this.hwMajor + this.hwMinor / 10.0);
    }

    public String getSerialNumber() {
        return this.serialNumber;
    }

    public Integer getNoOfBottle()
    {
        return noOfBottle;
    }

    public Integer getDistanceInMM()
    {
        return distanceInMM;
    }

    public String getIbeaconUUID()
    {
        return uuid;
    }


    /**
     * Dashes go before bytes 4, 6, 8 and 10, giving the 8-4-4-4-12 layout for 16 bytes. Values up
     * to 0x0F get a leading zero, so 0x0A becomes "0a"; hex digits are lowercase.
     */
    public static String calculateUuidString(byte[] uuid) {

        StringBuilder result = new StringBuilder(36);

        for (int i = 0; i < uuid.length; i++) {
            if (i == 4) result.append('-');
            if (i == 6) result.append('-');
            if (i == 8) result.append('-');
            if (i == 10) result.append('-');

            int code = ByteUtils.getIntFromByte(uuid[i]);
            if (code <= 0x0f) result.append('0');
            result.append(Integer.toHexString(code));
        }

        return result.toString();


    }

    /**
     * Appends the model built by dataParser. POWER_MONITOR records that repeat the previous id
     * replace every earlier entry with that id: ids 5, 5 leave one entry with id 5, while 5, 6, 5
     * keep both 5s because the previous id was 6. A record type outside RecordType.values()
     * throws.
     */
    public static void processListData(byte[] data,
                                ArrayList<BLETagModel> dataList,
                                IDataParser dataParser)
    {
        if (data != null && data.length != 0) {

            BLETagModel model = null;

            BinaryReader reader = new BinaryReader(data);

            model = dataParser.parse(reader);

            if (model != null) {

                if (RecordType.values()[model.getRecordType()] == RecordType.POWER_MONITOR) {

                    if (previousRecordId == 0 || previousRecordId != model.getId()) {
                        previousRecordId = model.getId();
                        dataList.add(model);
                    } else {
                        // replace earlier records with the same id
                        Iterator<BLETagModel> iterator = dataList.iterator();
                        while (iterator.hasNext()) {
                            if (iterator.next().getId() == model.getId())
                                iterator.remove();
                        }
                        dataList.add(model);
                        previousRecordId = model.getId();
                    }
                } else
                    dataList.add(model);
            }
        }
    }


    /**
     * Decodes one hub record: a header of record id, event type and length bytes, then a 6-byte
     * MAC address. After that come either ping fields (RSSI, revision, last and first seen times)
     * or device info fields (type, hardware version and revision, and two major/minor pairs).
     */
    public static void processSmartHubListData(byte[] data,
                                ArrayList<BLETagModel> dataList,
                                IDataParser dataParser,
                                boolean forPingData)
    {

        if (data != null && data.length != 0) {

            BLETagModel model = null;
            BinaryReader reader = new BinaryReader(data);


            model = new BLETagModel();

            int recordId =reader.read();
            int eventType = reader.read();
            int length = reader.read();

            String macAddress = reader.readHex(6);

            String mac = "";
            StringBuilder str= new StringBuilder(macAddress);
            // Puts a colon between each pair of hex characters, turning "A1B2C3D4E5F6" into
            // "A1:B2:C3:D4:E5:F6".
            for (int i =0; i < str.toString().length(); i +=2){
                if (mac.isEmpty())
                    mac = str.toString().substring(i,i+2);
                else mac = mac + ":"+ str.toString().substring(i,i+2);
            }


            if (forPingData) {


                // Read as signed so that RSSI values below zero come out negative.
                int rssi = reader.readSignedByte();

                int hwRevision = reader.read();


                // Read as unsigned 32-bit values into longs, so the multiplication by 1000L below
                // cannot overflow.
                long lastSeenTime= reader.readUInt();
                long firstSeenTime = reader.readUInt();

                model.setMacAddress(mac);

                model.setRssiValue(rssi);

                // Both seen times are read as seconds, passed on as milliseconds and converted in
                // the default time zone.
                model.setLastSeen(Utils.getDateFromMilliseconds(lastSeenTime * 1000L, DateTimeZone.getDefault()));

                model.setFirstSeen(Utils.getDateFromMilliseconds(firstSeenTime * 1000L, DateTimeZone.getDefault()));
            } else {

                int deviceType = reader.read();
                int hwVersion = reader.read();
                int hwRevision = reader.read();

                int dfuNordicMajor = reader.read();
                int dfuNordicMinor = reader.read();

                int dfuStmMajor = reader.read();
                int dfuStmMinor = reader.read();

                model.setMacAddress(mac);

                // Type codes 0 to 3 map to names; any other value is reported as SmartBeacon.
                model.setSmartDeviceType(deviceType == 0 ? "SmartHub" :
                        deviceType == 1 ? "SmartTag" :
                                deviceType == 2 ? "SmartVision" :
                                        deviceType == 3 ? "SmartEnergyMeter" : "SmartBeacon");

                model.setHwVersion(hwVersion);

                model.setHwRevision(hwRevision);

                model.setNordicMajor(dfuNordicMajor);

                model.setNordicMinor(dfuNordicMinor);

                model.setStmMajor(dfuStmMajor);

                model.setStmMinor(dfuStmMinor);
            }

            if (model != null ) {

                dataList.add(model);

            }
        }
    }

}
