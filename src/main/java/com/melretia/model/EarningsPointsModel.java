/*
 * Gson-mapped loyalty points entry: each field is filled from the JSON key in its @SerializedName,
 * and the getters and setters only read and write fields. All values are boxed or String, so a key
 * missing from the JSON leaves its field null, and callers must null-check before unboxing points
 * or ids. @Expose matters only when Gson is built to exclude fields lacking it. Serializable lets
 * it be passed in a Bundle or Intent extra.
 */
package com.melretia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EarningsPointsModel implements Serializable {

    @SerializedName("consumerLoyaltyPointId")
    @Expose
    private Integer consumerLoyaltyPointId;
    @SerializedName("consumerId")
    @Expose
    private Integer consumerId;
    @SerializedName("locationId")
    @Expose
    private Integer locationId;
    @SerializedName("note")
    @Expose
    private String note;
    @SerializedName("points")
    @Expose
    private Integer points;
    @SerializedName("reasonId")
    @Expose
    private Integer reasonId;
    /**
     * createdOn and formatedCreatedOn are separate strings, and nothing here derives one from the
     * other, so each must be received or set on its own.
     */
    @SerializedName("createdOn")
    @Expose
    private String createdOn;
    @SerializedName("reason")
    @Expose
    private String reason;
    @SerializedName("formatedCreatedOn")
    @Expose
    private String formatedCreatedOn;
    /**
     * locationName is stored next to locationId with no check that the two agree.
     */
    @SerializedName("locationName")
    @Expose
    private String locationName;

    public Integer getConsumerLoyaltyPointId() {
        return consumerLoyaltyPointId;
    }

    public void setConsumerLoyaltyPointId(Integer consumerLoyaltyPointId) {
        this.consumerLoyaltyPointId = consumerLoyaltyPointId;
    }

    public Integer getConsumerId() {
        return consumerId;
    }

    public void setConsumerId(Integer consumerId) {
        this.consumerId = consumerId;
    }

    public Integer getLocationId() {
        return locationId;
    }

    public void setLocationId(Integer locationId) {
        this.locationId = locationId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Integer getPoints() {
        return points;
    }

    public void setPoints(Integer points) {
        this.points = points;
    }

    public Integer getReasonId() {
        return reasonId;
    }

    public void setReasonId(Integer reasonId) {
        this.reasonId = reasonId;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public String getFormatedCreatedOn() {
        return formatedCreatedOn;
    }

    public void setFormatedCreatedOn(String formatedCreatedOn) {
        this.formatedCreatedOn = formatedCreatedOn;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

}
