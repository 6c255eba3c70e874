/*
 * Holds one record of cooler status figures as Gson reads it from JSON. Each field takes the value
 * under the key named in its SerializedName, and the getters and setters only read and write those
 * fields. Gson fills the fields by reflection, so parsing does not go through the setters. Every
 * field is a boxed type or a String, so a key missing from the JSON leaves that field null rather
 * than zero.
 */
package com.melretia.modelretailer.coolerstatus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Summary {

    /**
     * The date stays as raw JSON text and is not parsed here, so callers must convert it
     * themselves.
     */
    @SerializedName("date")
    @Expose
    private String date;
    /**
     * Integer fields take whole-number JSON only: Gson reads 4.0 as 4 but rejects 4.5 with a
     * JsonSyntaxException.
     */
    @SerializedName("doorOpenCount")
    @Expose
    private Integer doorOpenCount;
    @SerializedName("temperature")
    @Expose
    private Integer temperature;
    @SerializedName("planogram")
    @Expose
    private Integer planogram;
    @SerializedName("purity")
    @Expose
    private Integer purity;
    @SerializedName("frontStock")
    @Expose
    private Integer frontStock;
    @SerializedName("movement")
    @Expose
    private Integer movement;
    @SerializedName("light")
    @Expose
    private Integer light;
    @SerializedName("doorOpenCountColorCode")
    @Expose
    private String doorOpenCountColorCode;
    /**
     * Getters return the boxed value unchanged, so on a record without recordCount, int n =
     * getRecordCount() throws NullPointerException when it unboxes.
     */
    @SerializedName("recordCount")
    @Expose
    private Integer recordCount;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Integer getDoorOpenCount() {
        return doorOpenCount;
    }

    public void setDoorOpenCount(Integer doorOpenCount) {
        this.doorOpenCount = doorOpenCount;
    }

    public Integer getTemperature() {
        return temperature;
    }

    public void setTemperature(Integer temperature) {
        this.temperature = temperature;
    }

    public Integer getLight() {
        return light;
    }

    public void setLight(Integer light) {
        this.light = light;
    }

    public Integer getPlanogram() {
        return planogram;
    }

    public void setPlanogram(Integer planogram) {
        this.planogram = planogram;
    }

    public Integer getPurity() {
        return purity;
    }

    public void setPurity(Integer purity) {
        this.purity = purity;
    }

    public Integer getFrontStock() {
        return frontStock;
    }

    public void setFrontStock(Integer frontStock) {
        this.frontStock = frontStock;
    }

    public Integer getMovement() {
        return movement;
    }

    public void setMovement(Integer movement) {
        this.movement = movement;
    }

    public String getDoorOpenCountColorCode() {
        return doorOpenCountColorCode;
    }

    public void setDoorOpenCountColorCode(String doorOpenCountColorCode) {
        this.doorOpenCountColorCode = doorOpenCountColorCode;
    }

    public Integer getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(Integer recordCount) {
        this.recordCount = recordCount;
    }

}
