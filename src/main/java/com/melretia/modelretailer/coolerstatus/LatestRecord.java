/*
 * Holds one cooler's latest status as Gson maps it from JSON. Each field is tied to a JSON key by
 * @SerializedName and marked @Expose, so it is still read and written when Gson is built to skip
 * fields without that annotation. Gson fills the private fields directly by reflection, so the
 * getters and setters play no part in parsing and serve only the code that reads or changes a
 * record afterwards. Every field is a boxed or reference type, so a key missing from the JSON
 * leaves its field null and the matching getter returns null. No method checks or converts a
 * value, and each setter changes only its own field.
 */
package com.melretia.modelretailer.coolerstatus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LatestRecord {

    /**
     * Gson's Integer reading accepts whole JSON numbers and numeric strings such as "42", and
     * reads 42.0 as 42, but 42.5 makes the whole fromJson call fail with a JsonSyntaxException, so
     * changing this type changes which responses parse.
     */
    @SerializedName("assetId")
    @Expose
    private Integer assetId;
    @SerializedName("coolerId")
    @Expose
    private String coolerId;
    @SerializedName("coolerType")
    @Expose
    private String coolerType;
    /**
     * A whole JSON number such as 12 arrives here as 12.0, and a quoted "12.5" also parses. The
     * current and reference coordinate pairs are separate fields, and nothing in this class
     * relates one pair to the other.
     */
    @SerializedName("currentLatitude")
    @Expose
    private Double currentLatitude;
    @SerializedName("currentLongitude")
    @Expose
    private Double currentLongitude;
    /**
     * Gson's String reading also accepts a JSON number or boolean and keeps its literal text, so
     * 4.50 comes back as "4.50" rather than 4.5; no unit or numeric parsing is applied to the
     * power or temperature values.
     */
    @SerializedName("currentPower")
    @Expose
    private String currentPower;
    @SerializedName("currentTemperature")
    @Expose
    private String currentTemperature;
    @SerializedName("currentTemperatureOut")
    @Expose
    private String currentTemperatureOut;
    /**
     * Light and outside humidity are whole numbers, unlike the two temperature fields above, which
     * stay text; a fractional value here fails parsing.
     */
    @SerializedName("currentLight")
    @Expose
    private Integer currentLight;
    @SerializedName("currentHumidityOut")
    @Expose
    private Integer currentHumidityOut;
    @SerializedName("alerts")
    @Expose
    private Integer alerts;
    @SerializedName("movement")
    @Expose
    private String movement;
    /**
     * The shelf and cabinet sizes are Doubles, so fractional values are kept; no unit is recorded
     * or converted here.
     */
    @SerializedName("shelfHeight")
    @Expose
    private Double shelfHeight;
    @SerializedName("cabinetHeight")
    @Expose
    private Double cabinetHeight;
    @SerializedName("cabinetWidth")
    @Expose
    private Double cabinetWidth;
    /**
     * Because this is a Double, a JSON value of 1.10 becomes 1.1, and a dotted string such as
     * "1.2.3" fails to parse, so exact version text cannot round-trip through this field.
     */
    @SerializedName("latestFirmware")
    @Expose
    private Double latestFirmware;
    /**
     * This value and the separate Date, Time and TZ fields below are independent keys stored as
     * received; none is derived from another, so setting one leaves the other three unchanged.
     */
    @SerializedName("latestHealthRecordOn")
    @Expose
    private String latestHealthRecordOn;
    /**
     * Stored as plain text with no format check on either the MAC address or the serial number.
     */
    @SerializedName("macAddress")
    @Expose
    private String macAddress;
    @SerializedName("serialNumber")
    @Expose
    private String serialNumber;
    @SerializedName("latestHealthRecordOnDate")
    @Expose
    private String latestHealthRecordOnDate;
    @SerializedName("latestHealthRecordOnTime")
    @Expose
    private String latestHealthRecordOnTime;
    @SerializedName("latestHealthRecordOnTZ")
    @Expose
    private String latestHealthRecordOnTZ;
    @SerializedName("storeName")
    @Expose
    private String storeName;
    @SerializedName("address")
    @Expose
    private String address;
    @SerializedName("lightStatus")
    @Expose
    private String lightStatus;
    /**
     * The tag fields, including the two file names, are kept as given; no path is resolved or
     * checked here.
     */
    @SerializedName("tagId")
    @Expose
    private String tagId;
    @SerializedName("tagType")
    @Expose
    private String tagType;
    @SerializedName("tagTypeFileName")
    @Expose
    private String tagTypeFileName;
    @SerializedName("tagTypeSTMFileName")
    @Expose
    private String tagTypeSTMFileName;
    @SerializedName("doorOpening")
    @Expose
    private Integer doorOpening;
    /**
     * The reference pair is filled from its own keys and is never copied from the current
     * coordinates.
     */
    @SerializedName("referenceLatitude")
    @Expose
    private Double referenceLatitude;
    @SerializedName("referenceLongitude")
    @Expose
    private Double referenceLongitude;
    /**
     * Kept as text as sent; it is not computed from the two coordinate pairs in this class.
     */
    @SerializedName("displacement")
    @Expose
    private String displacement;
    /**
     * The last communication moment is split across date, time and zone strings, and any of them
     * can be null on its own, so code joining them must check all three.
     */
    @SerializedName("lastCommunicationDate")
    @Expose
    private String lastCommunicationDate;
    @SerializedName("lastCommunicationTime")
    @Expose
    private String lastCommunicationTime;
    @SerializedName("lastCommunicationTZ")
    @Expose
    private String lastCommunicationTZ;
    @SerializedName("lastVisitStatus")
    @Expose
    private Integer lastVisitStatus;
    /**
     * A boxed Boolean has three states: true, false, or null when the key is absent, so using it
     * directly in an if condition can throw a NullPointerException.
     */
    @SerializedName("tracking")
    @Expose
    private Boolean tracking;
    @SerializedName("status")
    @Expose
    private String status;
    /**
     * A nested JSON object is mapped by Gson into a Vision instance; the field stays null when the
     * key is absent or the value is JSON null.
     */
    @SerializedName("vision")
    @Expose
    private Vision vision;


    /**
     * Returns the boxed value, so assigning it to an int throws a NullPointerException when the
     * key was missing.
     */
    public Integer getAssetId() {
        return assetId;
    }

    public void setAssetId(Integer assetId) {
        this.assetId = assetId;
    }

    public String getCoolerId() {
        return coolerId;
    }

    public void setCoolerId(String coolerId) {
        this.coolerId = coolerId;
    }

    public String getCoolerType() {
        return coolerType;
    }

    public void setCoolerType(String coolerType) {
        this.coolerType = coolerType;
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getTagType() {
        return tagType;
    }

    public void setTagType(String tagType) {
        this.tagType = tagType;
    }
    public String getTagTypeFileName() {
        return tagTypeFileName;
    }

    public void setTagTypeFileName(String tagTypeFileName) {
        this.tagTypeFileName = tagTypeFileName;
    }
    public String getTagTypeSTMFileName() {
        return tagTypeSTMFileName;
    }

    public void setTagTypeSTMFileName(String tagTypeSTMFileName) {
        this.tagTypeSTMFileName = tagTypeSTMFileName;
    }

    public Double getReferenceLatitude() {
        return referenceLatitude;
    }

    public void setReferenceLatitude(Double referenceLatitude) {
        this.referenceLatitude = referenceLatitude;
    }

    public Double getReferenceLongitude() {
        return referenceLongitude;
    }

    public void setReferenceLongitude(Double referenceLongitude) {
        this.referenceLongitude = referenceLongitude;
    }

    public Double getCurrentLatitude() {
        return currentLatitude;
    }

    public void setCurrentLatitude(Double currentLatitude) {
        this.currentLatitude = currentLatitude;
    }

    public Double getCurrentLongitude() {
        return currentLongitude;
    }

    public void setCurrentLongitude(Double currentLongitude) {
        this.currentLongitude = currentLongitude;
    }

    public Integer getDoorOpening() {
        return doorOpening;
    }

    public void setDoorOpening(Integer doorOpening) {
        this.doorOpening = doorOpening;
    }

    public String getCurrentPower() {
        return currentPower;
    }

    public void setCurrentPower(String currentPower) {
        this.currentPower = currentPower;
    }

    public String getCurrentTemperature() {
        return currentTemperature;
    }

    public void setCurrentTemperature(String currentTemperature) {
        this.currentTemperature = currentTemperature;
    }

    public String getCurrentTemperatureOut() {
        return currentTemperatureOut;
    }

    public void setCurrentTemperatureOut(String currentTemperatureOut) {
        this.currentTemperatureOut = currentTemperatureOut;
    }

    public Integer getCurrentLight() {
        return currentLight;
    }

    public void setCurrentLight(Integer currentLight) {
        this.currentLight = currentLight;
    }

    public Integer getCurrentHumidityOut() {
        return currentHumidityOut;
    }

    public void setCurrentHumidityOut(Integer currentHumidityOut) {
        this.currentHumidityOut = currentHumidityOut;
    }

    /**
     * Returns the held Vision object itself, so changes made through it show up in this record.
     */
    public Vision getVision() {
        return vision;
    }

    public void setVision(Vision vision) {
        this.vision = vision;
    }

    public Integer getAlerts() {
        return alerts;
    }

    public void setAlerts(Integer alerts) {
        this.alerts = alerts;
    }

    public String getMovement() {
        return movement;
    }

    public void setMovement(String movement) {
        this.movement = movement;
    }

    public Double getShelfHeight() {
        return shelfHeight;
    }

    public void setShelfHeight(Double shelfHeight) {
        this.shelfHeight = shelfHeight;
    }

    public Double getCabinetHeight() {
        return cabinetHeight;
    }

    public void setCabinetHeight(Double cabinetHeight) {
        this.cabinetHeight = cabinetHeight;
    }

    public Double getCabinetWidth() {
        return cabinetWidth;
    }

    public void setCabinetWidth(Double cabinetWidth) {
        this.cabinetWidth = cabinetWidth;
    }

    public Double getLatestFirmware() {
        return latestFirmware;
    }

    public void setLatestFirmware(Double latestFirmware) {
        this.latestFirmware = latestFirmware;
    }

    public String getLatestHealthRecordOn() {
        return latestHealthRecordOn;
    }

    public void setLatestHealthRecordOn(String latestHealthRecordOn) {
        this.latestHealthRecordOn = latestHealthRecordOn;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getLatestHealthRecordOnDate() {
        return latestHealthRecordOnDate;
    }

    public void setLatestHealthRecordOnDate(String latestHealthRecordOnDate) {
        this.latestHealthRecordOnDate = latestHealthRecordOnDate;
    }

    public String getLatestHealthRecordOnTime() {
        return latestHealthRecordOnTime;
    }

    public void setLatestHealthRecordOnTime(String latestHealthRecordOnTime) {
        this.latestHealthRecordOnTime = latestHealthRecordOnTime;
    }

    public String getLatestHealthRecordOnTZ() {
        return latestHealthRecordOnTZ;
    }

    public void setLatestHealthRecordOnTZ(String latestHealthRecordOnTZ) {
        this.latestHealthRecordOnTZ = latestHealthRecordOnTZ;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLightStatus() {
        return lightStatus;
    }

    public void setLightStatus(String lightStatus) {
        this.lightStatus = lightStatus;
    }

    public String getDisplacement() {
        return displacement;
    }

    public void setDisplacement(String displacement) {
        this.displacement = displacement;
    }

    public String getLastCommunicationDate() {
        return lastCommunicationDate;
    }

    public void setLastCommunicationDate(String lastCommunicationDate) {
        this.lastCommunicationDate = lastCommunicationDate;
    }

    public String getLastCommunicationTime() {
        return lastCommunicationTime;
    }

    public void setLastCommunicationTime(String lastCommunicationTime) {
        this.lastCommunicationTime = lastCommunicationTime;
    }

    public String getLastCommunicationTZ() {
        return lastCommunicationTZ;
    }

    public void setLastCommunicationTZ(String lastCommunicationTZ) {
        this.lastCommunicationTZ = lastCommunicationTZ;
    }

    public Integer getLastVisitStatus() {
        return lastVisitStatus;
    }

    public void setLastVisitStatus(Integer lastVisitStatus) {
        this.lastVisitStatus = lastVisitStatus;
    }

    public Boolean getTracking() {
        return tracking;
    }

    public void setTracking(Boolean tracking) {
        this.tracking = tracking;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Any string, including null, is accepted; there is no check against a set of allowed
     * statuses.
     */
    public void setStatus(String status) {
        this.status = status;
    }
}
