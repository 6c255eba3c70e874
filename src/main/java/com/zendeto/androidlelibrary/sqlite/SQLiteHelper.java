/*
 * Owns a local SQLite database through a single SQLiteOpenHelper: it names every table and column
 * in public constants, builds the full schema for new files and migrates older files step by step.
 * Callers reach the database through synchronized static accessors, which create the one helper
 * with the first Context they get and cache a readable and a writable handle in public static
 * fields. Opening a handle makes the platform run onCreate for a new file or onUpgrade for an
 * older one; onUpgrade applies version-gated steps in ascending order, then calls onCreate to add
 * missing tables. Two static helpers convert Date values to and from epoch milliseconds.
 */
package com.zendeto.androidlelibrary.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.bugfender.MyBugfender;
import android.text.TextUtils;

import java.util.Date;

import org.apache.commons.codec.binary.Base64;

/**
 * Provides methods to access the SQLITE DB.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

    /**
     * Log tag, the fully qualified class name; used by the warning that onUpgrade writes before
     * changing anything.
     */
    private static final String TAG = SQLiteHelper.class.getName();
    /**
     * The one helper instance, set lazily by getInstance under the class lock; it is public and
     * not final, so any code in the app can read or replace it.
     */
    public static SQLiteHelper sqLiteHelper = null;
    /**
     * Handle cached by getReadableDatabaseInstance; it stays null until a first open succeeds, so
     * a failed open is tried again on the next call.
     */
    public static SQLiteDatabase dbReadableDatabase = null;
    /**
     * Handle cached by getWritableDatabaseInstance, kept separately from the readable one and
     * filled under the same rule.
     */
    public static SQLiteDatabase dbWritableDatabase = null;
    /**
     * File name passed to the helper, which resolves it inside the app's database directory.
     */
    public static final String DATABASE_NAME = "smartcooler.db";
    /**
     * Schema version recorded in the file. When an existing file holds a lower number, opening it
     * runs onUpgrade with that number as oldVersion; a file at 20 gets onUpgrade(db, 20, 29). A
     * change for a later version needs this number raised and a new oldVersion block in onUpgrade.
     */
    public static final int DATABASE_VERSION = 29;

    //ASSET
    public static final String ASSET_TABLE_NAME = "Asset";
    /**
     * Autoincrement key, so each inserted Asset row gets a new Id and an Id from a deleted row is
     * not handed out again.
     */
    public static final String ASSET_COLUMN_ID = "Id";
    public static final String ASSET_COLUMN_ASSET_ID = "AssetId";
    /**
     * Declared integer with no constraint; a Long from persistDate fits here.
     */
    public static final String ASSET_COLUMN_LAST_SEEN = "LastSeen";
    /**
     * Declared not null, so an insert without a MAC address is rejected.
     */
    public static final String ASSET_COLUMN_MAC_ADDRESS = "MacAddress";
    /**
     * Also not null; the value is stored as text.
     */
    public static final String ASSET_COLUMN_PASSWORD = "Password";

    //DEVICE DATA
    public static final String DEVICE_DATA_TABLE_NAME = "DeviceData";
    /**
     * Autoincrement key; the version-14 upgrade finds and updates rows one by one through this Id.
     */
    public static final String DEVICE_DATA_COLUMN_ID = "Id";
    public static final String DEVICE_DATA_COLUMN_ASSET_ID = "AssetId";
    /**
     * Not null in the schema that onCreate builds.
     */
    public static final String DEVICE_DATA_COLUMN_MAC_ADDRESS = "MacAddress";
    /**
     * Text, not null. In files upgraded from below version 14, every row that held Base64 text
     * here has been set to an empty string and its decoded bytes moved to Data.
     */
    public static final String DEVICE_DATA_COLUMN_RAWDATA = "RawData";
    /**
     * Blob. onCreate declares it not null, while the version-14 step adds it without that
     * constraint, so upgraded rows whose text could not be decoded keep it NULL.
     */
    public static final String DEVICE_DATA_COLUMN_DATA = "Data";

    //DEVICE IMAGE
    public static final String DEVICE_IMAGE_TABLE_NAME = "Image";
    /**
     * Autoincrement key of image rows.
     */
    public static final String DEVICE_IMAGE_COLUMN_ID = "Id";
    public static final String DEVICE_IMAGE_COLUMN_ASSET_ID = "AssetId";
    public static final String DEVICE_IMAGE_COLUMN_MAC_ADDRESS = "MacAddress";
    /**
     * Image bytes as a not-null blob; the column has the same name as its table.
     */
    public static final String DEVICE_IMAGE_COLUMN_IMAGE = "Image";

    //DEVICE COMMAND
    public static final String DEVICE_COMMAND_TABLE_NAME = "DeviceCommand";
    /**
     * Autoincrement key of command rows.
     */
    public static final String DEVICE_COMMAND_COLUMN_ID = "Id";
    public static final String DEVICE_COMMAND_COLUMN_DEVICE_ID = "SmartDeviceId";
    public static final String DEVICE_COMMAND_COLUMN_DEVICE_COMMAND_ID = "SmartDeviceCommandId";
    public static final String DEVICE_COMMAND_COLUMN_DEVICE_TYPE_COMMAND_ID = "SmartDeviceTypeCommandId";
    public static final String DEVICE_COMMAND_COLUMN_VALUE = "Value";
    /**
     * Declared numeric; a Boolean put through ContentValues is stored as the integer 1 or 0.
     */
    public static final String DEVICE_COMMAND_COLUMN_ISSUCCESS = "IsSuccess";
    public static final String DEVICE_COMMAND_COLUMN_RESULT = "Result";
    public static final String DEVICE_COMMAND_COLUMN_MAC_ADDRESS = "MacAddress";
    /**
     * Added to older files by the version-11 step.
     */
    public static final String DEVICE_COMMAND_COLUMN_EXECUTEDON = "ExecutedOn";
    /**
     * Added to older files by the version-15 step.
     */
    public static final String DEVICE_COMMAND_COLUMN_EXECUTEDAT = "ExecutedAt";
    /**
     * Blob added to older files by the version-18 step.
     */
    public static final String DEVICE_COMMAND_COLUMN_COMMAND_BYTES = "CommandBytes";
    /**
     * Added to older files by the version-22 step.
     */
    public static final String DEVICE_COMMAND_COLUMN_MODIFIED_BY_USER_ID = "ModifiedByUserId";

    //DEVICE COMMAND RESPONSE
    public static final String DEVICE_COMMAND_RESPONSE_TABLE_NAME = "DeviceCommandResponse";

    //DEVICE ASSET
    public static final String DEVICE_ASSET_TABLE_NAME = "DeviceAssetData";
    /**
     * Text primary key, so a second row with the same asset serial violates the key. onUpgrade
     * drops this table for files below version 12, and onCreate then recreates it empty.
     */
    public static final String DEVICE_ASSET_COLUMN_ASSET_SERIAL_NO = "AssetSerialNo";
    public static final String DEVICE_ASSET_COLUMN_SMART_SERIAL_NO = "SmartDeviceSerialNo";


    //DEVICE FACTORY TABLE
    public static final String DEVICE_FACTORY_SETUP_TABLE_NAME = "FactoySetup";
    /**
     * Autoincrement key of the factory setup table.
     */
    public static final String DEVICE_FACTORY_SETUP_COLUMN_ID = "Id";
    public static final String DEVICE_FACTORY_SETUP_COLUMN_SERIAL_NUMBER = "SerialNumber";
    /**
     * The three room readings pair with the three Retrieved columns below; all six are stored as
     * real.
     */
    public static final String DEVICE_FACTORY_SETUP_COLUMN_ROOM_TEMPERATURE = "RoomTemperature";
    public static final String DEVICE_FACTORY_SETUP_COLUMN_ROOM_HUMIDITY = "RoomHumidity";
    public static final String DEVICE_FACTORY_SETUP_COLUMN_ROOM_LIGHT = "RoomLight";
    public static final String DEVICE_FACTORY_SETUP_COLUMN_RETRIEVED_TEMPERATURE = "RetrievedTemperature";
    public static final String DEVICE_FACTORY_SETUP_COLUMN_RETRIEVED_HUMIDITY = "RetrievedHumidity";
    public static final String DEVICE_FACTORY_SETUP_COLUMN_RETRIEVED_LIGHT = "RetrievedLight";

    //ASSETS TABLE
    public static final String ASSETS_TABLE_NAME = "AssetDevice";
    /**
     * Autoincrement key. The version-17 step drops and recreates this table, so no rows from older
     * files survive it.
     */
    public static final String ASSETS_COLUMN_ID = "Id";
    public static final String ASSETS_COLUMN_ASSET_ID = "AssetId";
    public static final String ASSETS_COLUMN_ASSET_TYPE = "AssetType";
    public static final String ASSETS_COLUMN_SERIAL_NUMBER = "SerialNumber";
    public static final String ASSETS_COLUMN_TAG_NUMBER = "TagNumber";
    /**
     * Coordinates are real in this table.
     */
    public static final String ASSETS_COLUMN_LATITUDE = "Latitude";
    public static final String ASSETS_COLUMN_LONGITUDE = "Longitude";
    public static final String ASSETS_COLUMN_LOCATION = "Location";
    public static final String ASSETS_COLUMN_STREET = "Street";
    public static final String ASSETS_COLUMN_STREET2 = "Street2";
    public static final String ASSETS_COLUMN_STREET3 = "Street3";
    public static final String ASSETS_COLUMN_CITY = "City";
    public static final String ASSETS_COLUMN_STATE = "State";
    public static final String ASSETS_COLUMN_COUNTRY = "Country";
    public static final String ASSETS_COLUMN_SMART_DEVICE_SERIAL = "SmartDeviceSerialNumber";
    public static final String ASSETS_COLUMN_SMART_DEVICE_TYPE = "SmartDeviceType";
    public static final String ASSETS_COLUMN_GATEWAY_SERIAL = "GatewaySerialNumber";
    public static final String ASSETS_COLUMN_GATEWAY_TYPE = "GatewayType";
    /**
     * Declared numeric, like the gateway column below, so text that reads as a number is stored as
     * a number.
     */
    public static final String ASSETS_COLUMN_SMART_DEVICE_MAC_ID = "SmartDeviceMacAddressId";
    public static final String ASSETS_COLUMN_GATEWAY_MAC_ID = "GatewayMacAddressId";


    //SMART DEVICE PING TABLE
    public static final String SMART_DEVICE_PING_TABLE_NAME = "SmartDevicePing";
    /**
     * Autoincrement key of ping rows.
     */
    public static final String SMART_DEVICE_PING_COLUMN_ID = "Id";
    /**
     * Not-null blob; every insert has to supply it.
     */
    public static final String SMART_DEVICE_PING_COLUMN_DATA = "Data";
    /**
     * This column and FirmwareVersion are added to older files by the version-18 step.
     */
    public static final String SMART_DEVICE_PING_DEVICE_MAC_ADDRESS = "DeviceMacAddress";
    public static final String SMART_DEVICE_PING_FIRMWARE_VERSION = "FirmwareVersion";
    /**
     * This column through Longitude are added to older files by the version-20 step.
     */
    public static final String SMART_DEVICE_PING_COLUMN_RSSI = "Rssi";
    public static final String SMART_DEVICE_PING_COLUMN_ADVERTISEMENT_INFO = "AdvertisementInfo";
    /**
     * First and last seen are kept as text.
     */
    public static final String SMART_DEVICE_PING_COLUMN_FIRST_SEEN = "FirstSeen";
    public static final String SMART_DEVICE_PING_COLUMN_LAST_SEEN = "LastSeen";
    public static final String SMART_DEVICE_PING_COLUMN_LATITUDE = "Latitude";
    public static final String SMART_DEVICE_PING_COLUMN_LONGITUDE = "Longitude";

    //Smart Device Type TABLE
    public static final String SMART_DEVICE_TYPE_TABLE_NAME = "SmartDeviceType";
    /**
     * Plain integer, not a key: this table has no primary key or unique constraint, so inserting
     * the same type id twice keeps both rows.
     */
    public static final String SMART_DEVICE_TYPE_COLUMN_SMART_DEVICE_TYPE_ID = "SmartDeviceTypeId";
    public static final String SMART_DEVICE_TYPE_COLUMN_NAME = "Name";
    /**
     * The Has flags are declared integer.
     */
    public static final String SMART_DEVICE_TYPE_COLUMN_HAS_CABINAT_HEALTH = "HasCabinetHealth";
    public static final String SMART_DEVICE_TYPE_COLUMN_HAS_POWER_SENSOR = "HasPowerSensor";
    public static final String SMART_DEVICE_TYPE_COLUMN_HAS_GPS = "HasGPS";
    public static final String SMART_DEVICE_TYPE_COLUMN_HAS_VISION = "HasVision";
    public static final String SMART_DEVICE_TYPE_COLUMN_REFERENCE = "Reference";
    public static final String SMART_DEVICE_TYPE_COLUMN_SERIAL_NUMBER_PREFIX = "SerialNumberPrefix";
    public static final String SMART_DEVICE_TYPE_COLUMN_HW_MAJOR = "HwMajor";
    public static final String SMART_DEVICE_TYPE_COLUMN_HW_MINOR = "HwMinor";
    /**
     * Firmware versions are stored as real numbers.
     */
    public static final String SMART_DEVICE_TYPE_COLUMN_LATEST_FIRMWARE = "LatestFirmware";
    public static final String SMART_DEVICE_TYPE_COLUMN_CREATED_ON = "CreatedOn";
    public static final String SMART_DEVICE_TYPE_COLUMN_MODIFIED_ON = "ModifiedOn";
    public static final String SMART_DEVICE_TYPE_COLUMN_FILE_NAME = "FileName";
    /**
     * This column and LatestSTMFirmware are added to older files by the version-19 step.
     */
    public static final String SMART_DEVICE_TYPE_COLUMN_STM_FILE_NAME = "STMFileName";
    public static final String SMART_DEVICE_TYPE_COLUMN_LATEST_STM_FIRMWARE = "LatestSTMFirmware";
    /**
     * This column and MacAddressTo are added to older files by the version-21 step; both hold
     * text.
     */
    public static final String SMART_DEVICE_TYPE_COLUMN_MAC_ADDRESS_FROM = "MacAddressFrom";
    public static final String SMART_DEVICE_TYPE_COLUMN_MAC_ADDRESS_TO = "MacAddressTo";

    //User GPS location data table
    public static final String USER_GPS_LOCATION_TABLE_NAME = "UserGpsLocation";
    /**
     * Autoincrement key of stored location records.
     */
    public static final String USER_GPS_LOCATION_COLUMN_ID = "Id";
    /**
     * Not-null blob holding each record's data.
     */
    public static final String USER_GPS_LOCATION_CLOUMN_DATA = "Data";

    //Smart Device Type Config TABLE
    public static final String SMART_DEVICE_TYPE_CONFIG_TABLE_NAME = "SmartDeviceTypeConfig";
    /**
     * Like the type table, this one has no key, so repeated type ids stay as separate rows. Older
     * files get the table from the version-23 step.
     */
    public static final String SMART_DEVICE_TYPE_CONFIG_COLUMN_SMART_DEVICE_TYPE_ID = "SmartDeviceTypeId";
    public static final String SMART_DEVICE_TYPE_CONFIG_COLUMN_SMART_DEVICE_TYPE = "SmartDeviceType";
    public static final String SMART_DEVICE_TYPE_CONFIG_COLUMN_CLIENT_ID = "ClientId";
    public static final String SMART_DEVICE_TYPE_CONFIG_COLUMN_CLIENT = "Client";
    public static final String SMART_DEVICE_TYPE_CONFIG_COLUMN_REFERENCE = "Reference";
    public static final String SMART_DEVICE_TYPE_CONFIG_COLUMN_SERIAL_NUMBER_PREFIX = "SerialNumberPrefix";
    public static final String SMART_DEVICE_TYPE_CONFIG_COLUMN_HW_MAJOR = "HwMajor";
    public static final String SMART_DEVICE_TYPE_CONFIG_COLUMN_HW_MINOR = "HwMinor";
    public static final String SMART_DEVICE_TYPE_CONFIG_COLUMN_LATEST_FIRMWARE = "LatestFirmware";
    public static final String SMART_DEVICE_TYPE_CONFIG_COLUMN_CONFIGURATION = "Configuration";

    //WhiteListDevice Table
    public static final String WHITELIST_DEVICES_TABLE_NAME = "WhiteListDevice";
    /**
     * No key here either. This table and the four defined after it are created for older files by
     * the version-23 step.
     */
    public static final String WHITELIST_DEVICES_COLUMN_SMART_DEVICE_ID = "SmartDeviceId";
    public static final String WHITELIST_DEVICES_COLUMN_SMART_DEVICE_TYPE_ID = "SmartDeviceTypeId";
    public static final String WHITELIST_DEVICES_COLUMN_SERIAL_NUMBER = "SerialNumber";
    public static final String WHITELIST_DEVICES_COLUMN_MAC_ADDRESS = "MacAddress";
    public static final String WHITELIST_DEVICES_COLUMN_IBEACON_UUID = "IBeaconUuid";
    public static final String WHITELIST_DEVICES_COLUMN_IBEACON_MAJOR = "IBeaconMajor";
    public static final String WHITELIST_DEVICES_COLUMN_IBEACON_MINOR = "IBeaconMinor";
    public static final String WHITELIST_DEVICES_COLUMN_EDDYSTONE_UID = "EddystoneUid";
    public static final String WHITELIST_DEVICES_COLUMN_EDDYSTONE_NAMESPACE = "EddystoneNameSpace";
    public static final String WHITELIST_DEVICES_COLUMN_EDDYSTONE_URL = "EddystoneURL";
    public static final String WHITELIST_DEVICES_COLUMN_PRIMARY_SAS_TOKEN = "PrimarySASToken";
    public static final String WHITELIST_DEVICES_COLUMN_SECONDRY_SAS_TOKEN = "SecondarySASToken";
    /**
     * Integer flag column, present only in the whitelist table.
     */
    public static final String WHITELIST_DEVICES_COLUMN_PASSWORD_FLAG = "PasswordFlag";

    //Location Table
    public static final String LOCATION_TABLE_NAME = "Location";
    /**
     * Store id is an integer but not a key, so duplicate stores are kept.
     */
    public static final String LOCATION_COLUMN_STORE_ID = "StoreId";
    public static final String LOCATION_COLUMN_STORE_NAME = "StoreName";
    /**
     * Coordinates are text in this table, unlike the real coordinate columns of AssetDevice and
     * Cooler, so they sort and compare as text.
     */
    public static final String LOCATION_COLUMN_LATITUDE = "Latitude";
    public static final String LOCATION_COLUMN_LONGITUDE = "Longitude";
    public static final String LOCATION_COLUMN_ADDRESS = "Address";
    public static final String LOCATION_COLUMN_COUNTRY = "Country";
    public static final String LOCATION_COLUMN_EMAIL = "Email";
    public static final String LOCATION_COLUMN_PHONE = "Phone";
    public static final String LOCATION_COLUMN_MOBILE = "Mobile";
    public static final String LOCATION_COLUMN_OUTLET_CODE = "OutletCode";

    //Cooler Table
    public static final String COOLER_TABLE_NAME = "Cooler";
    /**
     * Cooler rows have no key; AssetId is a plain integer.
     */
    public static final String COOLER_COLUMN_ASSET_ID = "AssetId";
    public static final String COOLER_COLUMN_COOLER_ID = "CoolerId";
    public static final String COOLER_COLUMN_COOLER_TYPE = "CoolerType";
    public static final String COOLER_COLUMN_CONTROLLER_ID = "ControllerId";
    public static final String COOLER_COLUMN_CONTROLLER_TYPE = "ControllerType";
    public static final String COOLER_COLUMN_TAG_ID = "TagId";
    public static final String COOLER_COLUMN_TAG_TYPE = "TagType";
    public static final String COOLER_COLUMN_TAG_TYPE_FILE_NAME = "TagTypeFileName";
    public static final String COOLER_COLUMN_TAG_TYPE_STM_FILE_NAME = "TagTypeSTMFileName";
    /**
     * Reference and current coordinates are stored as real.
     */
    public static final String COOLER_COLUMN_REFERENCE_LATITUDE = "ReferenceLatitude";
    public static final String COOLER_COLUMN_REFERENCE_LONGITUDE = "ReferenceLongitude";
    public static final String COOLER_COLUMN_CURRENT_LATITUDE = "CurrentLatitude";
    public static final String COOLER_COLUMN_CURRENT_LONGITUDE = "CurrentLongitude";
    public static final String COOLER_COLUMN_TECHNICAL_ID = "TechnicalId";
    public static final String COOLER_COLUMN_STATUS = "Status";
    public static final String COOLER_COLUMN_STORE_NAME = "StoreName";
    public static final String COOLER_COLUMN_STORE_ID = "StoreId";
    public static final String COOLER_COLUMN_SMART_DEVICE_SERIAL = "SmartDeviceSerial";
    public static final String COOLER_COLUMN_SMART_DEVICE_MAC_ADDRESS = "SmartDeviceMac";

    //Unassigned Device Table
    public static final String UNASSIGNED_DEVICE_TABLE_NAME = "UnassignedDevice";
    /**
     * UnassignedDevice has the whitelist columns except PasswordFlag, plus UserId.
     */
    public static final String UNASSIGNED_DEVICE_COLUMN_SMART_DEVICE_ID = "SmartDeviceId";
    public static final String UNASSIGNED_DEVICE_COLUMN_SMART_DEVICE_TYPE_ID = "SmartDeviceTypeId";
    public static final String UNASSIGNED_DEVICE_COLUMN_SERIAL_NUMBER = "SerialNumber";
    public static final String UNASSIGNED_DEVICE_COLUMN_MAC_ADDRESS = "MacAddress";
    public static final String UNASSIGNED_DEVICE_COLUMN_IBEACON_UUID = "IBeaconUuid";
    public static final String UNASSIGNED_DEVICE_COLUMN_IBEACON_MAJOR = "IBeaconMajor";
    public static final String UNASSIGNED_DEVICE_COLUMN_IBEACON_MINOR = "IBeaconMinor";
    public static final String UNASSIGNED_DEVICE_COLUMN_EDDYSTONE_UID = "EddystoneUid";
    public static final String UNASSIGNED_DEVICE_COLUMN_EDDYSTONE_NAMESPACE = "EddystoneNameSpace";
    public static final String UNASSIGNED_DEVICE_COLUMN_EDDYSTONE_URL = "EddystoneURL";
    public static final String UNASSIGNED_DEVICE_COLUMN_PRIMARY_SAS_TOKEN = "PrimarySASToken";
    public static final String UNASSIGNED_DEVICE_COLUMN_SECONDRY_SAS_TOKEN = "SecondarySASToken";
    /**
     * Added to older files by the version-26 step, after the version-23 step has created the table
     * without it.
     */
    public static final String UNASSIGNED_DEVICE_COLUMN_USER_ID = "UserId";

    //Assigned Device Table
    public static final String ASSIGNED_DEVICE_TABLE_NAME = "AssignedDevice";
    /**
     * The first five columns of this table are the ones the version-29 rebuild copies from the old
     * table.
     */
    public static final String ASSIGNED_DEVICE_COLUMN_SMART_DEVICE_ID = "SmartDeviceId";
    public static final String ASSIGNED_DEVICE_COLUMN_COOLER_ID = "CoolerId";
    public static final String ASSIGNED_DEVICE_COLUMN_MAC_ADDRESS = "MacAddress";
    public static final String ASSIGNED_DEVICE_COLUMN_STORE_ID = "StoreId";
    /**
     * Files upgraded from 26 or lower get it because the version-27 step creates the table with
     * it; files stored at exactly 27 get it from the oldVersion == 27 step.
     */
    public static final String ASSIGNED_DEVICE_COLUMN_ASSOCIATED_ON = "AssociatedOn";
    /**
     * Autoincrement primary key, declared last. Only the freshly created or rebuilt table has it,
     * and rows copied during the rebuild receive new values.
     */
    public static final String ASSIGNED_DEVICE_COLUMN_ID = "Id";
    // Used by onCreate and by the upgrade that rebuilds the table with the Id column.
    private static final String ASSIGNED_DEVICE_TABLE_CREATE = "create table IF NOT EXISTS " + ASSIGNED_DEVICE_TABLE_NAME + "(" +
            ASSIGNED_DEVICE_COLUMN_SMART_DEVICE_ID +  " integer," +
            ASSIGNED_DEVICE_COLUMN_COOLER_ID + " text," +
            ASSIGNED_DEVICE_COLUMN_MAC_ADDRESS +   " text," +
            ASSIGNED_DEVICE_COLUMN_STORE_ID   +  " integer," +
            ASSIGNED_DEVICE_COLUMN_ASSOCIATED_ON + " text," +
            ASSIGNED_DEVICE_COLUMN_ID + " integer primary key autoincrement"
            + ");";

    /**
     * Private, so an instance can only come from getInstance. It passes the file name, no cursor
     * factory and the schema version; the helper opens the file only when a database is first
     * requested.
     */
    private SQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Returns the single helper, creating it on first use. It is synchronized on the class like
     * the two accessors, which call it while already holding that lock.
     */
    private synchronized static SQLiteHelper getInstance(Context context) {
        try {
            // Check and assignment run under the class lock, so concurrent first calls create one
            // helper; the Context of the first call is the one kept.
            if (sqLiteHelper == null) {
                sqLiteHelper = new SQLiteHelper(context);
            }
        } catch (Exception e) {
            // On failure the trace is printed and the field, still null, is returned.
            e.printStackTrace();
        }
        return sqLiteHelper;
    }

    /**
     * Returns the cached readable handle, opening it on the first successful call; returns null
     * when opening fails.
     */
    public synchronized static SQLiteDatabase getReadableDatabaseInstance(Context context) {
        try {
            // The null check opens the handle once; later calls return the cached object without
            // checking whether it is still open.
            if (dbReadableDatabase == null) {
                // Opening may run onCreate or onUpgrade first. If getInstance returned null, this
                // call throws, the catch below prints the error, and null is returned.
                dbReadableDatabase = getInstance(context).getReadableDatabase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dbReadableDatabase;
    }

    /**
     * Returns the cached writable handle under the same rules as the readable accessor: opened
     * once, null when opening fails.
     */
    public synchronized static SQLiteDatabase getWritableDatabaseInstance(Context context) {
        try {
            if (dbWritableDatabase == null) {
                // Any pending onCreate or onUpgrade runs here; a RuntimeException from onUpgrade
                // ends up in the catch below.
                dbWritableDatabase = getInstance(context).getWritableDatabase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dbWritableDatabase;
    }

    /**
     * Converts a Date to epoch milliseconds for storage, for example a Date 1500 ms after the
     * epoch gives 1500L.
     */
    public static Long persistDate(Date date) {
        // The boxed Long lets a null Date become null, which ContentValues stores as SQL NULL.
        return date != null ? date.getTime() : null;
    }

    /**
     * Converts a stored epoch-millisecond value back to a Date. The cursor has to be positioned on
     * a row and the index has to be a valid column.
     */
    public static Date loadDate(Cursor cursor, int index) {
        // SQL NULL gives null; a stored 0 gives the epoch Date, not null, so the two stay
        // distinct.
        return cursor.isNull(index) ? null : new Date(cursor.getLong(index));
    }

    /**
     * Called by the helper when the file has no recorded version, after which the helper records
     * DATABASE_VERSION. onUpgrade also calls it at the end, which is why every statement uses IF
     * NOT EXISTS: existing tables and their rows stay untouched and only missing tables are added.
     * Each run also drops DeviceCommandResponse.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // One try covers all statements in order. The first failing statement stops the rest, and
        // the exception is printed, not rethrown, so the caller carries on as if the schema were
        // complete.
        try {
            //create table for Asset
            db.execSQL("create table IF NOT EXISTS " + ASSET_TABLE_NAME + "(" +
                    ASSET_COLUMN_ID + " integer primary key autoincrement," +
                    ASSET_COLUMN_ASSET_ID + " integer," +
                    ASSET_COLUMN_LAST_SEEN + " integer, " +
                    ASSET_COLUMN_MAC_ADDRESS + " text not null," +
                    ASSET_COLUMN_PASSWORD + " text not null" + ");");

            //create table for Device Data
            db.execSQL("create table IF NOT EXISTS " + DEVICE_DATA_TABLE_NAME + "(" +
                    DEVICE_DATA_COLUMN_ID + " integer primary key autoincrement, " +
                    DEVICE_DATA_COLUMN_ASSET_ID + " integer," +
                    DEVICE_DATA_COLUMN_MAC_ADDRESS + " text not null," +
                    DEVICE_DATA_COLUMN_RAWDATA + " text not null," +
                    DEVICE_DATA_COLUMN_DATA + " blob not null"
                    + ");");

            //create table for Image
            db.execSQL("create table IF NOT EXISTS " + DEVICE_IMAGE_TABLE_NAME + "(" +
                    DEVICE_IMAGE_COLUMN_ID + " integer primary key autoincrement, " +
                    DEVICE_IMAGE_COLUMN_ASSET_ID + " integer," +
                    DEVICE_IMAGE_COLUMN_MAC_ADDRESS + " text not null," +
                    DEVICE_IMAGE_COLUMN_IMAGE + " blob not null" +
                    ");");

            //create table for Device Command
            db.execSQL("create table IF NOT EXISTS " + DEVICE_COMMAND_TABLE_NAME + "(" +
                    DEVICE_COMMAND_COLUMN_ID + " integer primary key autoincrement, " +
                    DEVICE_COMMAND_COLUMN_DEVICE_ID + " integer," +
                    DEVICE_COMMAND_COLUMN_DEVICE_COMMAND_ID + " integer," +
                    DEVICE_COMMAND_COLUMN_DEVICE_TYPE_COMMAND_ID + " integer," +
                    DEVICE_COMMAND_COLUMN_VALUE + " text," +
                    DEVICE_COMMAND_COLUMN_ISSUCCESS + " numeric," +
                    DEVICE_COMMAND_COLUMN_RESULT + " text," +
                    DEVICE_COMMAND_COLUMN_MAC_ADDRESS + " text," +
                    DEVICE_COMMAND_COLUMN_EXECUTEDON + " text," +
                    DEVICE_COMMAND_COLUMN_EXECUTEDAT + " integer," +
                    DEVICE_COMMAND_COLUMN_COMMAND_BYTES + " blob," +
                    DEVICE_COMMAND_COLUMN_MODIFIED_BY_USER_ID + " integer" +
                    ");");

            //drop table for Device Command Response
            db.execSQL("DROP TABLE IF EXISTS " +DEVICE_COMMAND_RESPONSE_TABLE_NAME);

            //create table for Device Asset Table
            db.execSQL("create table IF NOT EXISTS " + DEVICE_ASSET_TABLE_NAME + "(" +
                    DEVICE_ASSET_COLUMN_ASSET_SERIAL_NO + " text primary key," +
                    DEVICE_ASSET_COLUMN_SMART_SERIAL_NO + " text" +
                    ");");

            //create table for Device Factory Setup Table
            db.execSQL("create table IF NOT EXISTS " + DEVICE_FACTORY_SETUP_TABLE_NAME + "(" +
                    DEVICE_FACTORY_SETUP_COLUMN_ID + " integer primary key autoincrement," +
                    DEVICE_FACTORY_SETUP_COLUMN_SERIAL_NUMBER + " integer," +
                    DEVICE_FACTORY_SETUP_COLUMN_ROOM_TEMPERATURE + " real," +
                    DEVICE_FACTORY_SETUP_COLUMN_ROOM_HUMIDITY + " real," +
                    DEVICE_FACTORY_SETUP_COLUMN_ROOM_LIGHT + " real," +
                    DEVICE_FACTORY_SETUP_COLUMN_RETRIEVED_TEMPERATURE + " real, " +
                    DEVICE_FACTORY_SETUP_COLUMN_RETRIEVED_HUMIDITY + " real," +
                    DEVICE_FACTORY_SETUP_COLUMN_RETRIEVED_LIGHT + " real" +
                    ");");

            //create table for ASSETS
            db.execSQL("create table IF NOT EXISTS " + ASSETS_TABLE_NAME + "(" +
                    ASSETS_COLUMN_ID + " integer primary key autoincrement," +
                    ASSETS_COLUMN_ASSET_ID + " integer," +
                    ASSETS_COLUMN_ASSET_TYPE  + " text," +
                    ASSETS_COLUMN_SERIAL_NUMBER + " text," +
                    ASSETS_COLUMN_TAG_NUMBER + " text," +
                    ASSETS_COLUMN_LATITUDE + " real," +
                    ASSETS_COLUMN_LONGITUDE + " real, " +
                    ASSETS_COLUMN_LOCATION + " text," +
                    ASSETS_COLUMN_STREET + " text," +
                    ASSETS_COLUMN_STREET2 + " text," +
                    ASSETS_COLUMN_STREET3 + " text," +
                    ASSETS_COLUMN_CITY + " text," +
                    ASSETS_COLUMN_STATE + " text," +
                    ASSETS_COLUMN_COUNTRY + " text," +
                    ASSETS_COLUMN_SMART_DEVICE_TYPE + " text," +
                    ASSETS_COLUMN_SMART_DEVICE_SERIAL + " text," +
                    ASSETS_COLUMN_GATEWAY_TYPE + " text," +
                    ASSETS_COLUMN_GATEWAY_SERIAL + " text," +
                    ASSETS_COLUMN_SMART_DEVICE_MAC_ID + " numeric," +
                    ASSETS_COLUMN_GATEWAY_MAC_ID + " numeric" +
                    ");");


            //create table for Smart Device Ping
            db.execSQL("create table IF NOT EXISTS " + SMART_DEVICE_PING_TABLE_NAME + "(" +
                    SMART_DEVICE_PING_COLUMN_ID + " integer primary key autoincrement," +
                    SMART_DEVICE_PING_COLUMN_DATA + " blob not null," +
                    SMART_DEVICE_PING_DEVICE_MAC_ADDRESS + " text," +
                    SMART_DEVICE_PING_FIRMWARE_VERSION + " real," +
                    SMART_DEVICE_PING_COLUMN_RSSI + " int," +
                    SMART_DEVICE_PING_COLUMN_ADVERTISEMENT_INFO + " int," +
                    SMART_DEVICE_PING_COLUMN_FIRST_SEEN + " text," +
                    SMART_DEVICE_PING_COLUMN_LAST_SEEN + " text," +
                    SMART_DEVICE_PING_COLUMN_LATITUDE + " real," +
                    SMART_DEVICE_PING_COLUMN_LONGITUDE + " real" + ");");

            //create table for user GPS Location data
            db.execSQL("create table IF NOT EXISTS " + USER_GPS_LOCATION_TABLE_NAME + "(" +
                    USER_GPS_LOCATION_COLUMN_ID + " integer primary key autoincrement," +
                    USER_GPS_LOCATION_CLOUMN_DATA + " blob not null" + ");");

            //create table for Smart Device Type
            db.execSQL("create table IF NOT EXISTS " + SMART_DEVICE_TYPE_TABLE_NAME + "(" +
                    SMART_DEVICE_TYPE_COLUMN_SMART_DEVICE_TYPE_ID + " integer," +
                    SMART_DEVICE_TYPE_COLUMN_NAME + " text," +
                    SMART_DEVICE_TYPE_COLUMN_HAS_CABINAT_HEALTH + " integer," +
                    SMART_DEVICE_TYPE_COLUMN_HAS_POWER_SENSOR + " integer, " +
                    SMART_DEVICE_TYPE_COLUMN_HAS_GPS + " integer," +
                    SMART_DEVICE_TYPE_COLUMN_HAS_VISION + " integer," +
                    SMART_DEVICE_TYPE_COLUMN_REFERENCE + " text," +
                    SMART_DEVICE_TYPE_COLUMN_SERIAL_NUMBER_PREFIX + " text," +
                    SMART_DEVICE_TYPE_COLUMN_HW_MAJOR + " integer," +
                    SMART_DEVICE_TYPE_COLUMN_HW_MINOR + " integer," +
                    SMART_DEVICE_TYPE_COLUMN_LATEST_FIRMWARE + " real," +
                    SMART_DEVICE_TYPE_COLUMN_CREATED_ON + " text," +
                    SMART_DEVICE_TYPE_COLUMN_MODIFIED_ON + " text," +
                    SMART_DEVICE_TYPE_COLUMN_FILE_NAME + " text," +
                    SMART_DEVICE_TYPE_COLUMN_STM_FILE_NAME + " text," +
                    SMART_DEVICE_TYPE_COLUMN_LATEST_STM_FIRMWARE + " real," +
                    SMART_DEVICE_TYPE_COLUMN_MAC_ADDRESS_FROM + " text," +
                    SMART_DEVICE_TYPE_COLUMN_MAC_ADDRESS_TO + " text" + ");");


            //create table for Smart Device Type Config
            db.execSQL("create table IF NOT EXISTS " + SMART_DEVICE_TYPE_CONFIG_TABLE_NAME + "(" +
                    SMART_DEVICE_TYPE_CONFIG_COLUMN_SMART_DEVICE_TYPE_ID + " integer," +
                    SMART_DEVICE_TYPE_CONFIG_COLUMN_SMART_DEVICE_TYPE + " text," +
                    SMART_DEVICE_TYPE_CONFIG_COLUMN_CLIENT_ID + " integer," +
                    SMART_DEVICE_TYPE_CONFIG_COLUMN_CLIENT + " text, " +
                    SMART_DEVICE_TYPE_CONFIG_COLUMN_REFERENCE + " text," +
                    SMART_DEVICE_TYPE_CONFIG_COLUMN_SERIAL_NUMBER_PREFIX + " text," +
                    SMART_DEVICE_TYPE_CONFIG_COLUMN_HW_MAJOR + " integer," +
                    SMART_DEVICE_TYPE_CONFIG_COLUMN_HW_MINOR + " integer," +
                    SMART_DEVICE_TYPE_CONFIG_COLUMN_LATEST_FIRMWARE + " real," +
                    SMART_DEVICE_TYPE_CONFIG_COLUMN_CONFIGURATION + " text" + ");");

            //create table for WHITELIST DEVICE TABLE
            db.execSQL("create table IF NOT EXISTS " + WHITELIST_DEVICES_TABLE_NAME + "(" +
                    WHITELIST_DEVICES_COLUMN_SMART_DEVICE_ID + " integer," +
                    WHITELIST_DEVICES_COLUMN_SMART_DEVICE_TYPE_ID + " integer," +
                    WHITELIST_DEVICES_COLUMN_SERIAL_NUMBER + " text," +
                    WHITELIST_DEVICES_COLUMN_MAC_ADDRESS + " text, " +
                    WHITELIST_DEVICES_COLUMN_IBEACON_UUID + " text," +
                    WHITELIST_DEVICES_COLUMN_IBEACON_MAJOR + " integer," +
                    WHITELIST_DEVICES_COLUMN_IBEACON_MINOR + " integer," +
                    WHITELIST_DEVICES_COLUMN_EDDYSTONE_UID + " text," +
                    WHITELIST_DEVICES_COLUMN_EDDYSTONE_NAMESPACE + " text," +
                    WHITELIST_DEVICES_COLUMN_EDDYSTONE_URL + " text," +
                    WHITELIST_DEVICES_COLUMN_PRIMARY_SAS_TOKEN + " text," +
                    WHITELIST_DEVICES_COLUMN_SECONDRY_SAS_TOKEN + " text," +
                    WHITELIST_DEVICES_COLUMN_PASSWORD_FLAG + " integer" +");");

            //create table for LOCATION
            db.execSQL("create table IF NOT EXISTS " + LOCATION_TABLE_NAME + "(" +
                    LOCATION_COLUMN_STORE_ID + " integer," +
                    LOCATION_COLUMN_STORE_NAME + " text," +
                    LOCATION_COLUMN_LATITUDE + " text," +
                    LOCATION_COLUMN_LONGITUDE + " text," +
                    LOCATION_COLUMN_ADDRESS + " text, " +
                    LOCATION_COLUMN_COUNTRY + " text," +
                    LOCATION_COLUMN_EMAIL + " text," +
                    LOCATION_COLUMN_PHONE + " text," +
                    LOCATION_COLUMN_MOBILE + " text," +
                    LOCATION_COLUMN_OUTLET_CODE + " text" + ");");

            //create table for Cooler
            db.execSQL("create table IF NOT EXISTS " + COOLER_TABLE_NAME + "(" +
                    COOLER_COLUMN_ASSET_ID + " integer," +
                    COOLER_COLUMN_COOLER_ID + " text," +
                    COOLER_COLUMN_COOLER_TYPE + " text," +
                    COOLER_COLUMN_CONTROLLER_ID + " text," +
                    COOLER_COLUMN_CONTROLLER_TYPE + " text, " +
                    COOLER_COLUMN_TAG_ID + " text," +
                    COOLER_COLUMN_TAG_TYPE + " text," +
                    COOLER_COLUMN_TAG_TYPE_FILE_NAME + " text," +
                    COOLER_COLUMN_TAG_TYPE_STM_FILE_NAME + " text," +
                    COOLER_COLUMN_REFERENCE_LATITUDE + " real," +
                    COOLER_COLUMN_REFERENCE_LONGITUDE + " real," +
                    COOLER_COLUMN_CURRENT_LATITUDE + " real," +
                    COOLER_COLUMN_CURRENT_LONGITUDE + " real," +
                    COOLER_COLUMN_TECHNICAL_ID + " text," +
                    COOLER_COLUMN_STATUS + " text," +
                    COOLER_COLUMN_STORE_NAME + " text," +
                    COOLER_COLUMN_STORE_ID + " integer," +
                    COOLER_COLUMN_SMART_DEVICE_SERIAL + " text," +
                    COOLER_COLUMN_SMART_DEVICE_MAC_ADDRESS + " text" + ");");

            //create table for UNASSIGNED DEVICE TABLE
            db.execSQL("create table IF NOT EXISTS " + UNASSIGNED_DEVICE_TABLE_NAME + "(" +
                    UNASSIGNED_DEVICE_COLUMN_SMART_DEVICE_ID + " integer," +
                    UNASSIGNED_DEVICE_COLUMN_SMART_DEVICE_TYPE_ID + " integer," +
                    UNASSIGNED_DEVICE_COLUMN_SERIAL_NUMBER + " text," +
                    UNASSIGNED_DEVICE_COLUMN_MAC_ADDRESS + " text," +
                    UNASSIGNED_DEVICE_COLUMN_IBEACON_UUID + " text," +
                    UNASSIGNED_DEVICE_COLUMN_IBEACON_MAJOR + " integer," +
                    UNASSIGNED_DEVICE_COLUMN_IBEACON_MINOR + " integer," +
                    UNASSIGNED_DEVICE_COLUMN_EDDYSTONE_UID + " text," +
                    UNASSIGNED_DEVICE_COLUMN_EDDYSTONE_NAMESPACE + " text," +
                    UNASSIGNED_DEVICE_COLUMN_EDDYSTONE_URL + " text," +
                    UNASSIGNED_DEVICE_COLUMN_PRIMARY_SAS_TOKEN + " text," +
                    UNASSIGNED_DEVICE_COLUMN_SECONDRY_SAS_TOKEN + " text," +
                    UNASSIGNED_DEVICE_COLUMN_USER_ID + " integer" + ");");

            //create table for ASSIGNED DEVICE TABLE
            db.execSQL(ASSIGNED_DEVICE_TABLE_CREATE);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Blocks test oldVersion independently and run top to bottom, so a file at version N gets
     * every step meant for versions above N in ascending order. Example: oldVersion 20 runs the
     * <21, <22, <23, <26, <27 and <29 blocks, then onCreate; oldVersion 28 runs only the <29 block
     * and onCreate. No block tests 24, 25 or 28 on its own. newVersion is only logged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each ALTER TABLE assumes its table exists and lacks the column, because onCreate runs
        // only after every block. SQLite rejects adding a column that already exists or altering a
        // missing table, which aborts the whole upgrade through the catch below.
        try {
            // Logs old and new versions as a warning before any change is made.
            MyBugfender.Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
            // Adds ExecutedOn to DeviceCommand as text.
            if (oldVersion < 11) {
                //add column to Device Command
                db.execSQL("ALTER TABLE DeviceCommand ADD COLUMN ExecutedOn TEXT;");
            }

            // Drops DeviceAssetData together with its rows; the onCreate call at the end recreates
            // it empty, with AssetSerialNo as key.
            if (oldVersion < 12) {
                //drop Device Asset Table
                db.execSQL("DROP TABLE IF EXISTS " + DEVICE_ASSET_TABLE_NAME);
            }

            // Converts DeviceData from Base64 text in RawData to bytes in the new Data column. All
            // of it runs in one transaction, so the table is either fully converted or left as it
            // was. Example: RawData "AQID" becomes Data bytes 0x01 0x02 0x03, and RawData becomes
            // empty.
            if (oldVersion < 14) {
                //add data column into device data table
                db.beginTransaction();
                                        
                // This try/finally pairs with beginTransaction. onUpgrade already runs inside the
                // helper's transaction, so this one is nested: if it ends without
                // setTransactionSuccessful, the enclosing transaction is marked failed too and the
                // whole upgrade rolls back.
                try {
                    // Adds Data without not null, so existing rows start with Data NULL until the
                    // loop fills it.
                    db.execSQL("ALTER TABLE " + DEVICE_DATA_TABLE_NAME + " ADD COLUMN " + DEVICE_DATA_COLUMN_DATA + " BLOB");

                    // Update one row at a time to keep memory use low: select ONE element,
                    // update it, then select the NEXT element, and so forth.
                    
                    String sql = "SELECT " + DEVICE_DATA_COLUMN_ID + ", " + DEVICE_DATA_COLUMN_RAWDATA + 
                            " FROM " + DEVICE_DATA_TABLE_NAME +
                            " WHERE " + DEVICE_DATA_COLUMN_RAWDATA + " IS NOT NULL AND " + DEVICE_DATA_COLUMN_RAWDATA + " <> ''" +
                            " LIMIT 1";
                    
                    // Runs until the SELECT finds no row with non-empty RawData, converting
                    // exactly one row per pass. With three such rows the loop updates three times
                    // and breaks on the fourth query.
                    while (true) {
                        // A new cursor is opened on every pass and closed before the update, so at
                        // most one cursor is open at a time.
                        Cursor c = db.rawQuery(sql, null);
                        // No matching row left: close this cursor and leave the loop.
                        if (!c.moveToFirst()) { c.close(); break; }
                        // Column 0 is Id and column 1 is RawData, in the order of the SELECT list.
                        int id = c.getInt(0);
                        String deviceDataString = c.getString(1);
                        c.close();
                        
                        // A fresh ContentValues for each row, so a Data value from one row never
                        // carries over to the next.
                        ContentValues values = new ContentValues();
                        // Clearing RawData on every pass is what ends the loop. The row no longer
                        // matches the WHERE clause, so the next SELECT moves to another row; without
                        // this the same row would be selected forever. It is cleared even when
                        // decoding below fails or is skipped.
                        values.put(DEVICE_DATA_COLUMN_RAWDATA, "");
                                                
                        // Any exception while decoding, including the checked encoding exception
                        // getBytes declares, is printed and ignored. The row is still updated
                        // below with only RawData cleared, so its Data stays NULL.
                        try {
                            if (!TextUtils.isEmpty(deviceDataString)) {
                                // Convert the string to bytes, decode in Base64 and store the
                                // resulting array as the element data
                                byte[] deviceDataByteArray = deviceDataString.getBytes("UTF-8");
                                if (deviceDataByteArray != null) {
                                    // Decode Base64
                                    byte[] deviceDataBase64ByteArray = Base64.decodeBase64(deviceDataByteArray);
                                    // Only a non-null result is stored; otherwise Data is left out
                                    // of the update.
                                    if (deviceDataBase64ByteArray != null) {
                                        values.put(DEVICE_DATA_COLUMN_DATA, deviceDataBase64ByteArray);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                                                
                        // Runs after the try whatever happened while decoding, and targets the
                        // single row with this Id, the primary key. The id is an int read from the
                        // database, so it is concatenated into the WHERE clause with no arguments.
                        db.update(DEVICE_DATA_TABLE_NAME, values, DEVICE_DATA_COLUMN_ID + " = " + id, null);
                    }
                    
                    // Reached only when the loop ends normally. An exception from the ALTER, a
                    // query or an update skips it, so the finally below ends the transaction
                    // unmarked.
                    db.setTransactionSuccessful();
                } finally {
                    // Always ends the nested transaction, marked or not, before control moves to
                    // the next block or to the outer catch.
                    db.endTransaction();
                }
            }

            // Adds ExecutedAt to DeviceCommand as text.
            if (oldVersion < 15) {
                //add column to Device Command
                db.execSQL("ALTER TABLE DeviceCommand ADD COLUMN ExecutedAt TEXT;");
            }

            // Drops AssetDevice with all its rows and recreates it with the current column set;
            // nothing is carried over.
            if (oldVersion < 17) {
                //recreate table for ASSETS
                db.execSQL("DROP TABLE IF EXISTS " + ASSETS_TABLE_NAME);
                // Same definition as in onCreate, so the final onCreate call finds the table and
                // leaves it as built here.
                db.execSQL("create table IF NOT EXISTS " + ASSETS_TABLE_NAME + "(" +
                        ASSETS_COLUMN_ID + " integer primary key autoincrement," +
                        ASSETS_COLUMN_ASSET_ID + " integer," +
                        ASSETS_COLUMN_ASSET_TYPE  + " text," +
                        ASSETS_COLUMN_SERIAL_NUMBER + " text," +
                        ASSETS_COLUMN_TAG_NUMBER + " text," +
                        ASSETS_COLUMN_LATITUDE + " real," +
                        ASSETS_COLUMN_LONGITUDE + " real, " +
                        ASSETS_COLUMN_LOCATION + " text," +
                        ASSETS_COLUMN_STREET + " text," +
                        ASSETS_COLUMN_STREET2 + " text," +
                        ASSETS_COLUMN_STREET3 + " text," +
                        ASSETS_COLUMN_CITY + " text," +
                        ASSETS_COLUMN_STATE + " text," +
                        ASSETS_COLUMN_COUNTRY + " text," +
                        ASSETS_COLUMN_SMART_DEVICE_TYPE + " text," +
                        ASSETS_COLUMN_SMART_DEVICE_SERIAL + " text," +
                        ASSETS_COLUMN_GATEWAY_TYPE + " text," +
                        ASSETS_COLUMN_GATEWAY_SERIAL + " text," +
                        ASSETS_COLUMN_SMART_DEVICE_MAC_ID + " numeric," +
                        ASSETS_COLUMN_GATEWAY_MAC_ID + " numeric" +
                        ");");
            }

            // Three columns for files below 18: one on DeviceCommand and two on SmartDevicePing,
            // so both tables must already exist.
            if (oldVersion < 18) {
                //create column for device command table
                db.execSQL("ALTER TABLE DeviceCommand ADD COLUMN CommandBytes BLOB;");
                //create columns for smartdevice ping table
                db.execSQL("ALTER TABLE " + SMART_DEVICE_PING_TABLE_NAME + " ADD COLUMN " + SMART_DEVICE_PING_DEVICE_MAC_ADDRESS + " text;");
                db.execSQL("ALTER TABLE " + SMART_DEVICE_PING_TABLE_NAME + " ADD COLUMN " + SMART_DEVICE_PING_FIRMWARE_VERSION + " real;");
            }

            // Adds STMFileName and LatestSTMFirmware to SmartDeviceType.
            if (oldVersion < 19) {
                //create column for smart device type table
                db.execSQL("ALTER TABLE " + SMART_DEVICE_TYPE_TABLE_NAME + " ADD COLUMN " + SMART_DEVICE_TYPE_COLUMN_STM_FILE_NAME + " text;");
                db.execSQL("ALTER TABLE " + SMART_DEVICE_TYPE_TABLE_NAME + " ADD COLUMN " + SMART_DEVICE_TYPE_COLUMN_LATEST_STM_FIRMWARE + " real;");
            }

            // Adds the remaining six ping columns one statement at a time; if one fails, the
            // rollback also removes those already added.
            if (oldVersion < 20) {
                db.execSQL("ALTER TABLE " + SMART_DEVICE_PING_TABLE_NAME + " ADD COLUMN " + SMART_DEVICE_PING_COLUMN_RSSI + " int;");
                db.execSQL("ALTER TABLE " + SMART_DEVICE_PING_TABLE_NAME + " ADD COLUMN " + SMART_DEVICE_PING_COLUMN_ADVERTISEMENT_INFO + " int;");
                db.execSQL("ALTER TABLE " + SMART_DEVICE_PING_TABLE_NAME + " ADD COLUMN " + SMART_DEVICE_PING_COLUMN_FIRST_SEEN + " text;");
                db.execSQL("ALTER TABLE " + SMART_DEVICE_PING_TABLE_NAME + " ADD COLUMN " + SMART_DEVICE_PING_COLUMN_LAST_SEEN + " text;");
                db.execSQL("ALTER TABLE " + SMART_DEVICE_PING_TABLE_NAME + " ADD COLUMN " + SMART_DEVICE_PING_COLUMN_LATITUDE + " real;");
                db.execSQL("ALTER TABLE " + SMART_DEVICE_PING_TABLE_NAME + " ADD COLUMN " + SMART_DEVICE_PING_COLUMN_LONGITUDE + " real;");
            }

            // Adds MacAddressFrom and MacAddressTo to SmartDeviceType as text.
            if(oldVersion < 21){
                db.execSQL("ALTER TABLE " + SMART_DEVICE_TYPE_TABLE_NAME + " ADD COLUMN " + SMART_DEVICE_TYPE_COLUMN_MAC_ADDRESS_FROM + " text;");
                db.execSQL("ALTER TABLE " + SMART_DEVICE_TYPE_TABLE_NAME + " ADD COLUMN " + SMART_DEVICE_TYPE_COLUMN_MAC_ADDRESS_TO + " text;");
            }

            // Adds ModifiedByUserId to DeviceCommand; the int type gives it integer affinity.
            if(oldVersion < 22){
                //create column for device command table
                db.execSQL("ALTER TABLE " + DEVICE_COMMAND_TABLE_NAME + " ADD COLUMN " + DEVICE_COMMAND_COLUMN_MODIFIED_BY_USER_ID + " int;");
            }

            // Creates five tables for files below 23, all with IF NOT EXISTS, so a table already
            // present is kept as it is. UnassignedDevice is created here without UserId and the
            // <26 block adds that column, so for a file at 22 the two blocks have to run in this
            // order.
            if(oldVersion < 23){
                //create table for SMART_DEVICE_TYPE_CONFIG_TABLE_NAME table
                db.execSQL("create table IF NOT EXISTS " + SMART_DEVICE_TYPE_CONFIG_TABLE_NAME + "(" +
                        SMART_DEVICE_TYPE_CONFIG_COLUMN_SMART_DEVICE_TYPE_ID + " integer," +
                        SMART_DEVICE_TYPE_CONFIG_COLUMN_SMART_DEVICE_TYPE + " text," +
                        SMART_DEVICE_TYPE_CONFIG_COLUMN_CLIENT_ID + " integer," +
                        SMART_DEVICE_TYPE_CONFIG_COLUMN_CLIENT + " text, " +
                        SMART_DEVICE_TYPE_CONFIG_COLUMN_REFERENCE + " text," +
                        SMART_DEVICE_TYPE_CONFIG_COLUMN_SERIAL_NUMBER_PREFIX + " text," +
                        SMART_DEVICE_TYPE_CONFIG_COLUMN_HW_MAJOR + " integer," +
                        SMART_DEVICE_TYPE_CONFIG_COLUMN_HW_MINOR + " integer," +
                        SMART_DEVICE_TYPE_CONFIG_COLUMN_LATEST_FIRMWARE + " real," +
                        SMART_DEVICE_TYPE_CONFIG_COLUMN_CONFIGURATION + " tetx" + ");");

                // Whitelist table with the same columns onCreate declares.
                db.execSQL("create table IF NOT EXISTS " + WHITELIST_DEVICES_TABLE_NAME + "(" +
                        WHITELIST_DEVICES_COLUMN_SMART_DEVICE_ID + " integer," +
                        WHITELIST_DEVICES_COLUMN_SMART_DEVICE_TYPE_ID + " integer," +
                        WHITELIST_DEVICES_COLUMN_SERIAL_NUMBER + " text," +
                        WHITELIST_DEVICES_COLUMN_MAC_ADDRESS + " text, " +
                        WHITELIST_DEVICES_COLUMN_IBEACON_UUID + " text," +
                        WHITELIST_DEVICES_COLUMN_IBEACON_MAJOR + " integer," +
                        WHITELIST_DEVICES_COLUMN_IBEACON_MINOR + " integer," +
                        WHITELIST_DEVICES_COLUMN_EDDYSTONE_UID + " text," +
                        WHITELIST_DEVICES_COLUMN_EDDYSTONE_NAMESPACE + " text," +
                        WHITELIST_DEVICES_COLUMN_EDDYSTONE_URL + " text," +
                        WHITELIST_DEVICES_COLUMN_PRIMARY_SAS_TOKEN + " text," +
                        WHITELIST_DEVICES_COLUMN_SECONDRY_SAS_TOKEN + " text," +
                        WHITELIST_DEVICES_COLUMN_PASSWORD_FLAG + " integer" +");");

                //create table for LOCATION
                db.execSQL("create table IF NOT EXISTS " + LOCATION_TABLE_NAME + "(" +
                        LOCATION_COLUMN_STORE_ID + " integer," +
                        LOCATION_COLUMN_STORE_NAME + " text," +
                        LOCATION_COLUMN_LATITUDE + " text," +
                        LOCATION_COLUMN_LONGITUDE + " text," +
                        LOCATION_COLUMN_ADDRESS + " text, " +
                        LOCATION_COLUMN_COUNTRY + " text," +
                        LOCATION_COLUMN_EMAIL + " text," +
                        LOCATION_COLUMN_PHONE + " text," +
                        LOCATION_COLUMN_MOBILE + " text," +
                        LOCATION_COLUMN_OUTLET_CODE + " text" + ");");

                //create table for Cooler
                db.execSQL("create table IF NOT EXISTS " + COOLER_TABLE_NAME + "(" +
                        COOLER_COLUMN_ASSET_ID + " integer," +
                        COOLER_COLUMN_COOLER_ID + " text," +
                        COOLER_COLUMN_COOLER_TYPE + " text," +
                        COOLER_COLUMN_CONTROLLER_ID + " text," +
                        COOLER_COLUMN_CONTROLLER_TYPE + " text, " +
                        COOLER_COLUMN_TAG_ID + " text," +
                        COOLER_COLUMN_TAG_TYPE + " text," +
                        COOLER_COLUMN_TAG_TYPE_FILE_NAME + " text," +
                        COOLER_COLUMN_TAG_TYPE_STM_FILE_NAME + " text," +
                        COOLER_COLUMN_REFERENCE_LATITUDE + " real," +
                        COOLER_COLUMN_REFERENCE_LONGITUDE + " real," +
                        COOLER_COLUMN_CURRENT_LATITUDE + " real," +
                        COOLER_COLUMN_CURRENT_LONGITUDE + " real," +
                        COOLER_COLUMN_TECHNICAL_ID + " text," +
                        COOLER_COLUMN_STATUS + " text," +
                        COOLER_COLUMN_STORE_NAME + " text," +
                        COOLER_COLUMN_STORE_ID + " integer," +
                        COOLER_COLUMN_SMART_DEVICE_SERIAL + " text," +
                        COOLER_COLUMN_SMART_DEVICE_MAC_ADDRESS + " text" + ");");

                //create table for UNASSIGNED DEVICE TABLE
                db.execSQL("create table IF NOT EXISTS " + UNASSIGNED_DEVICE_TABLE_NAME + "(" +
                        UNASSIGNED_DEVICE_COLUMN_SMART_DEVICE_ID + " integer," +
                        UNASSIGNED_DEVICE_COLUMN_SMART_DEVICE_TYPE_ID + " integer," +
                        UNASSIGNED_DEVICE_COLUMN_SERIAL_NUMBER + " text," +
                        UNASSIGNED_DEVICE_COLUMN_MAC_ADDRESS + " text," +
                        UNASSIGNED_DEVICE_COLUMN_IBEACON_UUID + " text," +
                        UNASSIGNED_DEVICE_COLUMN_IBEACON_MAJOR + " integer," +
                        UNASSIGNED_DEVICE_COLUMN_IBEACON_MINOR + " integer," +
                        UNASSIGNED_DEVICE_COLUMN_EDDYSTONE_UID + " text," +
                        UNASSIGNED_DEVICE_COLUMN_EDDYSTONE_NAMESPACE + " text," +
                        UNASSIGNED_DEVICE_COLUMN_EDDYSTONE_URL + " text," +
                        UNASSIGNED_DEVICE_COLUMN_PRIMARY_SAS_TOKEN + " text," +
                        UNASSIGNED_DEVICE_COLUMN_SECONDRY_SAS_TOKEN + " text" + ");");
            }

            // Adds UserId to UnassignedDevice. For files below 23 this alters the table created
            // just above; for files at 23 to 25 it alters their existing table.
            if(oldVersion < 26){
                //create column for Unassigned device table
                db.execSQL("ALTER TABLE " + UNASSIGNED_DEVICE_TABLE_NAME + " ADD COLUMN " + UNASSIGNED_DEVICE_COLUMN_USER_ID + " int;");
            }

            // Creates AssignedDevice with AssociatedOn but without Id for files below 27; the <29
            // block then rebuilds it with Id.
            if(oldVersion < 27){
                //create table for Assigned device table
                db.execSQL("create table IF NOT EXISTS " + ASSIGNED_DEVICE_TABLE_NAME + "(" +
                        ASSIGNED_DEVICE_COLUMN_SMART_DEVICE_ID +  " integer," +
                        ASSIGNED_DEVICE_COLUMN_COOLER_ID + " text," +
                        ASSIGNED_DEVICE_COLUMN_MAC_ADDRESS +   " text," +
                        ASSIGNED_DEVICE_COLUMN_STORE_ID   +  " integer," +
                        ASSIGNED_DEVICE_COLUMN_ASSOCIATED_ON + " text" +
                        ");");
            }

            // Only a file stored at exactly 27 gets AssociatedOn here, because files below 27
            // already have it from the block above. It has to stay before the <29 block, whose
            // copy selects AssociatedOn from the old table.
            if(oldVersion == 27){
                //create column for Assigned device table
                db.execSQL("ALTER TABLE " + ASSIGNED_DEVICE_TABLE_NAME + " ADD COLUMN " + ASSIGNED_DEVICE_COLUMN_ASSOCIATED_ON + " text;");
            }

            // SQLite cannot add a primary key with ALTER TABLE ADD COLUMN, so the table is
            // rebuilt: rename, create, copy, drop.
            if(oldVersion < 29){
                //rebuild Assigned device table with the Id column
                String assignedColumns = ASSIGNED_DEVICE_COLUMN_SMART_DEVICE_ID + ", " +
                        ASSIGNED_DEVICE_COLUMN_COOLER_ID + ", " +
                        ASSIGNED_DEVICE_COLUMN_MAC_ADDRESS + ", " +
                        ASSIGNED_DEVICE_COLUMN_STORE_ID + ", " +
                        ASSIGNED_DEVICE_COLUMN_ASSOCIATED_ON;
                // Renaming first keeps the rows under AssignedDevice_old while the new table takes
                // the original name.
                db.execSQL("ALTER TABLE " + ASSIGNED_DEVICE_TABLE_NAME + " RENAME TO " + ASSIGNED_DEVICE_TABLE_NAME + "_old;");
                // The shared create statement adds the Id column; the rename has freed the name,
                // so the table is created here.
                db.execSQL(ASSIGNED_DEVICE_TABLE_CREATE);
                // Copies the five listed columns row for row. Id is not listed, so each copied row
                // gets a new autoincrement value; three rows get 1, 2 and 3.
                db.execSQL("INSERT INTO " + ASSIGNED_DEVICE_TABLE_NAME + "(" + assignedColumns + ") SELECT " +
                        assignedColumns + " FROM " + ASSIGNED_DEVICE_TABLE_NAME + "_old;");
                // The old copy is dropped last, so a failure before this point leaves it in place
                // until the rollback restores the original table.
                db.execSQL("DROP TABLE " + ASSIGNED_DEVICE_TABLE_NAME + "_old;");
            }

            // Adds any table still missing and drops DeviceCommandResponse. Errors inside onCreate
            // are printed there and do not reach the catch below.
            onCreate(db);

        } catch (Exception e) {
            // This catch covers the whole method. A failing step skips every later step, including
            // the final onCreate. The error is printed and rethrown, so the upgrade is rolled back
            // and the stored version stays old.
            e.printStackTrace();
            // The wrapped exception leaves getReadableDatabase or getWritableDatabase. The static
            // accessors catch it, print it and return null, and because the stored version is
            // unchanged, the next open runs the upgrade again.
            throw new RuntimeException(e);
        }

    }
}
