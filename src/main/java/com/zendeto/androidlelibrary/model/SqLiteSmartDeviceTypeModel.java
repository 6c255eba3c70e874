/*
 * Maps SmartDeviceType rows, eighteen columns, to a model keyed by SmartDeviceTypeId, which getId
 * returns so that save and delete target that key. Four capability flags are stored as integers 1
 * or 0 and read back as true only for 1. fetch reads by column position while GetColumnValues
 * writes by name with the key included, so the two must change together when a column is added.
 */
package com.zendeto.androidlelibrary.model;

import android.content.ContentValues;
import android.database.Cursor;

public class SqLiteSmartDeviceTypeModel extends SqLiteModel<SqLiteSmartDeviceTypeModel>{
	public int SmartDeviceTypeId;
	public String Name;
	/**
	 * These four flags are boxed, and a fresh instance holds null in each. GetColumnValues unboxes
	 * all four, so each must be set before save or a NullPointerException is thrown.
	 */
	public Boolean HasCabinetHealth;
	public Boolean HasPowerSensor;
	public Boolean HasGPS;
	public Boolean HasVision;
    public String Reference;
	public String SerialNumberPrefix;
	public int HwMajor;
	public int HwMinor;
	public float LatestFirmware;
	/**
	 * CreatedOn and ModifiedOn are kept as the strings stored in the table, with no date parsing
	 * here.
	 */
	public String CreatedOn;
	public String ModifiedOn;
	public String FileName;
	public String STMFileName;
	public float LatestSTMFirmware;
	public String MacAddressFrom;
	public String MacAddressTo;


	public int getSmartDeviceTypeId() {
		return SmartDeviceTypeId;
	}
	public void setSmartDeviceTypeId(int SmartDeviceTypeId) {
		this.SmartDeviceTypeId = SmartDeviceTypeId;
	}

	public String getName() {
		return Name;
	}
	public void setName(String Name) {
		this.Name = Name;
	}

	public Boolean getHasCabinetHealth() {
		return HasCabinetHealth;
	}
	public void setHasCabinetHealth(Boolean HasCabinetHealth) {
		this.HasCabinetHealth = HasCabinetHealth;
	}

	public Boolean getHasPowerSensor() {
		return HasPowerSensor;
	}
	public void setHasPowerSensor(Boolean HasPowerSensor) {
		this.HasPowerSensor = HasPowerSensor;
	}

	public Boolean getHasGPS() {
		return HasGPS;
	}
	public void setHasGPS(Boolean HasGPS) {
		this.HasGPS = HasGPS;
	}

	public Boolean getHasVision() {
		return HasVision;
	}
	public void setHasVision(Boolean HasVision) {
		this.HasVision = HasVision;
	}

    public String getReference() {
        return Reference;
    }
    public void setReference(String Reference) {
        this.Reference = Reference;
    }

	public String getSerialNumberPrefix() {
		return SerialNumberPrefix;
	}
	public void setSerialNumberPrefix(String SerialNumberPrefix) {
		this.SerialNumberPrefix = SerialNumberPrefix;
	}

	public int getHwMajor() {
		return HwMajor;
	}
	public void setHwMajor(int HwMajor) {
		this.HwMajor = HwMajor;
	}

	public int getHwMinor() {
		return HwMinor;
	}
	public void setHwMinor(int HwMinor) {
		this.HwMinor = HwMinor;
	}

	public float getLatestFirmware() {
		return LatestFirmware;
	}
	public void setLatestFirmware(float LatestFirmware) {
		this.LatestFirmware = LatestFirmware;
	}

	public String getCreatedOn() {
		return CreatedOn;
	}
	public void setCreatedOn(String CreatedOn) {
		this.CreatedOn = CreatedOn;
	}

	public String getModifiedOn() {
		return ModifiedOn;
	}
	public void setModifiedOn(String ModifiedOn) {
		this.ModifiedOn = ModifiedOn;
	}

	public String getFileName() {
		return FileName;
	}
	public void setFileName(String FileName) {
		this.FileName = FileName;
	}

	public float getLatestSTMFirmware() {
		return LatestSTMFirmware;
	}
	public void setLatestSTMFirmware(float LatestSTMFirmware) {
		this.LatestSTMFirmware = LatestSTMFirmware;
	}

	public String getSTMFileName() {
		return STMFileName;
	}
	public void setSTMFileName(String STMFileName) {
		this.STMFileName = STMFileName;
	}

	public String getMacAddressFrom() { return MacAddressFrom; }
	public void setMacAddressFrom(String macAddressFrom) { this.MacAddressFrom = macAddressFrom; }

	public String getMacAddressTo() { return MacAddressTo; }
	public void setMacAddressTo(String macAddressTo) { this.MacAddressTo = macAddressTo; }

	@Override
	protected String getTableName() {
		return "SmartDeviceType";
	}

	@Override
	protected String getKeyColumn() {
		return "SmartDeviceTypeId";
	}

	/**
	 * save and delete build their key clause from this value, for example "SmartDeviceTypeId = 3".
	 * The setId call after an insert leaves it unchanged.
	 */
	@Override
	public long getId() {
		return getSmartDeviceTypeId();
	}

	@Override
	protected SqLiteSmartDeviceTypeModel create() {
		return new SqLiteSmartDeviceTypeModel();
	}

	@Override
	protected void fetch(SqLiteSmartDeviceTypeModel model, Cursor cursor) {
		// Positions 0 to 17 must follow the table's column order, which matches the order in
		// GetColumnValues.
		model.setSmartDeviceTypeId(cursor.getInt(0));
		model.setName(cursor.getString(1));
		// Only a stored 1 gives true, so 0 or 2, for example, both read as false.
		model.setHasCabinetHealth(cursor.getInt(2) == 1);
		model.setHasPowerSensor(cursor.getInt(3) == 1);
		model.setHasGPS(cursor.getInt(4) == 1);
		model.setHasVision(cursor.getInt(5) == 1);
		model.setReference(cursor.getString(6));
		model.setSerialNumberPrefix(cursor.getString(7));
		model.setHwMajor(cursor.getInt(8));
		model.setHwMinor(cursor.getInt(9));
		model.setLatestFirmware(cursor.getFloat(10));
		model.setCreatedOn(cursor.getString(11));
		model.setModifiedOn(cursor.getString(12));
		model.setFileName(cursor.getString(13));
		model.setSTMFileName(cursor.getString(14));
		// STMFileName is column 14 and LatestSTMFirmware is column 15, the reverse of the accessor
		// order above.
		model.setLatestSTMFirmware(cursor.getFloat(15));
		model.setMacAddressFrom(cursor.getString(16));
		model.setMacAddressTo(cursor.getString(17));
	}

	@Override
	protected ContentValues GetColumnValues() {
		ContentValues values = new ContentValues();

		// true becomes 1 and false becomes 0, matching fetch's == 1 test, so a saved flag reads
		// back unchanged.
		int hasCabinetHealth =  HasCabinetHealth  ? 1 : 0;
		int hasPowerSensor =    HasPowerSensor    ? 1 : 0;
		int hasGPS =            HasGPS            ? 1 : 0;
		int hasVision =         HasVision         ? 1 : 0;

        // Because the key is written too, the insert fallback in save creates the row with this id
        // instead of a new one.
        values.put("SmartDeviceTypeId", SmartDeviceTypeId);
        values.put("Name", Name);
        values.put("HasCabinetHealth", hasCabinetHealth);
        values.put("HasPowerSensor", hasPowerSensor);
        values.put("HasGPS", hasGPS);
        values.put("HasVision", hasVision);
        values.put("Reference", Reference);
		values.put("SerialNumberPrefix", SerialNumberPrefix);
		values.put("HwMajor", HwMajor);
		values.put("HwMinor", HwMinor);
		values.put("LatestFirmware", LatestFirmware);
		values.put("CreatedOn", CreatedOn);
		values.put("ModifiedOn", ModifiedOn);
		values.put("FileName", FileName);
		values.put("STMFileName", STMFileName);
		values.put("LatestSTMFirmware", LatestSTMFirmware);
		values.put("MacAddressFrom", MacAddressFrom);
		values.put("MacAddressTo", MacAddressTo);

		return values;
	}
}
