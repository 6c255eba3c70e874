/*
 * A plain data holder: each field is private and changed only through its own setter, which
 * assigns the value without checks. Only id and recordType have getters here. A field that is
 * never set keeps its Java default: 0 for the numbers, null for the Boolean, the Strings and the
 * Dates.
 */
package com.zendeto.androidlelibrary.model;

import java.util.Date;

/**
 * One event record read from a smart device, or one smart hub list entry.
 */
public class BLETagModel {
    private int id;
    private int recordType;
    private long deviceId;
    /**
     * Boolean rather than boolean, so a record whose door status was never set holds null, not
     * false; unboxing that null into a boolean throws a NullPointerException.
     */
    private Boolean doorStatus;
    private float temperatureValue;
    private float humidityValue;
    private int ambientlightValue;
    /**
     * The two halves of the distance are kept as separate ints; nothing in this class combines
     * them into one value.
     */
    private int distanceLsb;
    private int distanceMsb;
    private float angle;
    private float angle2;
    private float magnetX;
    private float magnetY;
    private float magnetZ;
    private float latitude;
    private float longitude;
    private int soundLevel;
    private int batteryLevel;
    private int posX;
    private int posY;
    private int posZ;
    private int negX;
    private int negY;
    private int negZ;
    /**
     * Dates are held by reference: each Date setter keeps the caller's own object, so a later
     * change to that object shows in this record too.
     */
    private Date eventTime;
    private Date startTime;
    private long imageSequence;
    private long imageAddress;
    private String visionErrorCodes;
    private float voltage;
    private float instantCurrent;
    private float frequency;
    private float powerFactor;
    private long activeEnergy;
    private float activePower;
    private long reactivEnergy;
    private float reactivePower;
    private long apparentEnergy;
    private float apparentPower;
    private String macAddress;
    private int rssiValue;
    private Date lastSeen;
    private Date firstSeen;
    private String smartDeviceType;
    private int hwVersion;
    private int hwRevision;
    private int nordicMajor;
    private int nordicMinor;
    private int stmMajor;
    private int stmMinor;

    /**
     * Returns 0 for a record whose id was never set.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The ordinal of the record's RecordType.
     */
    public int getRecordType() {
        return recordType;
    }

    public void setRecordType(int recordType) {
        // Stored without checking that it is a valid ordinal.
        this.recordType = recordType;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public void setDoorStatus(Boolean doorStatus) {
        // Null is accepted and stored as it is.
        this.doorStatus = doorStatus;
    }

    public void setTemperatureValue(float temperatureValue) {
        this.temperatureValue = temperatureValue;
    }

    public void setHumidityValue(float humidityValue) {
        this.humidityValue = humidityValue;
    }

    public void setAmbientlightValue(int ambientlightValue) {
        this.ambientlightValue = ambientlightValue;
    }

    public void setDistanceLsb(int distanceLsb) {
        // Stored exactly as passed; no check limits the value to one byte.
        this.distanceLsb = distanceLsb;
    }

    public void setDistanceMsb(int distanceMsb) {
        this.distanceMsb = distanceMsb;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setAngle2(float angle2) {
        this.angle2 = angle2;
    }

    public void setMagnetX(float magnetX) {
        this.magnetX = magnetX;
    }

    public void setMagnetY(float magnetY) {
        this.magnetY = magnetY;
    }

    public void setMagnetZ(float magnetZ) {
        this.magnetZ = magnetZ;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setSoundLevel(int soundLevel) {
        this.soundLevel = soundLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setPosX(int posX) {
        this.posX = posX;
    }

    public void setPosY(int posY) {
        this.posY = posY;
    }

    public void setPosZ(int posZ) {
        this.posZ = posZ;
    }

    public void setNegX(int negX) {
        this.negX = negX;
    }

    public void setNegY(int negY) {
        this.negY = negY;
    }

    public void setNegZ(int negZ) {
        this.negZ = negZ;
    }

    public void setEventTime(Date eventTime) {
        // The caller's Date itself is kept, not a copy.
        this.eventTime = eventTime;
    }

    public void setStartTime(Date startTime) {
        // As with eventTime, the Date object is shared with the caller.
        this.startTime = startTime;
    }

    public void setImageSequence(long imageSequence) {
        this.imageSequence = imageSequence;
    }

    public void setImageAddress(long imageAddress) {
        this.imageAddress = imageAddress;
    }

    public void setVisionErrorCodes(String visionErrorCodes) {
        this.visionErrorCodes = visionErrorCodes;
    }

    public void setVoltage(float voltage) {
        this.voltage = voltage;
    }

    public void setInstantCurrent(float instantCurrent) {
        this.instantCurrent = instantCurrent;
    }

    public void setFrequency(float frequency) {
        this.frequency = frequency;
    }

    public void setPowerFactor(float powerFactor) {
        this.powerFactor = powerFactor;
    }

    public void setActiveEnergy(long activeEnergy) {
        this.activeEnergy = activeEnergy;
    }

    public void setActivePower(float activePower) {
        this.activePower = activePower;
    }

    public void setReactivEnergy(long reactivEnergy) {
        this.reactivEnergy = reactivEnergy;
    }

    public void setReactivePower(float reactivePower) {
        this.reactivePower = reactivePower;
    }

    public void setApparentEnergy(long apparentEnergy) {
        this.apparentEnergy = apparentEnergy;
    }

    public void setApparentPower(float apparentPower) {
        this.apparentPower = apparentPower;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setRssiValue(int rssiValue) {
        this.rssiValue = rssiValue;
    }

    public void setLastSeen(Date lastSeen) {
        // No order between firstSeen and lastSeen is checked, so lastSeen may be set earlier than
        // firstSeen.
        this.lastSeen = lastSeen;
    }

    public void setFirstSeen(Date firstSeen) {
        this.firstSeen = firstSeen;
    }

    /**
     * "SmartHub", "SmartTag", "SmartVision", "SmartEnergyMeter" or "SmartBeacon".
     */
    public void setSmartDeviceType(String smartDeviceType) {
        // Any string is accepted; it is not checked against the names listed above.
        this.smartDeviceType = smartDeviceType;
    }

    public void setHwVersion(int hwVersion) {
        this.hwVersion = hwVersion;
    }

    public void setHwRevision(int hwRevision) {
        this.hwRevision = hwRevision;
    }

    /**
     * The Nordic and STM versions are each kept as separate major and minor ints, stored as
     * passed.
     */
    public void setNordicMajor(int nordicMajor) {
        this.nordicMajor = nordicMajor;
    }

    public void setNordicMinor(int nordicMinor) {
        this.nordicMinor = nordicMinor;
    }

    public void setStmMajor(int stmMajor) {
        this.stmMajor = stmMajor;
    }

    public void setStmMinor(int stmMinor) {
        this.stmMinor = stmMinor;
    }
}
