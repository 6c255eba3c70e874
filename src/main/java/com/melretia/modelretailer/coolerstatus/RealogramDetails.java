/*
 * Carries realogram facing and SKU figures as Gson maps them from JSON, with several counts and
 * percentages paired with a color string. Nothing here computes a percentage from its counts or
 * picks a color from a percentage; every value is taken as sent, so they agree only if the JSON
 * does. Gson fills the fields by reflection and the accessors pass values through unchanged, so
 * absent keys read back as null.
 */
package com.melretia.modelretailer.coolerstatus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RealogramDetails {

    @SerializedName("totalFacings")
    @Expose
    private Integer totalFacings;
    @SerializedName("nonCompliantFacings")
    @Expose
    private Integer nonCompliantFacings;
    /**
     * Percentages are whole numbers: 12.0 in the JSON is read as 12, but 12.5 makes the whole
     * fromJson call fail with a JsonSyntaxException.
     */
    @SerializedName("nonCompliantFacingsPercentage")
    @Expose
    private Integer nonCompliantFacingsPercentage;
    /**
     * Color strings are stored as sent with no format check, so anything that renders them must
     * cope with null or malformed text.
     */
    @SerializedName("nonCompliantFacingsColor")
    @Expose
    private String nonCompliantFacingsColor;
    @SerializedName("foreignFacings")
    @Expose
    private Integer foreignFacings;
    @SerializedName("foreignProductFacingsPercentage")
    @Expose
    private Integer foreignProductFacingsPercentage;
    @SerializedName("foreignFacingsColor")
    @Expose
    private String foreignFacingsColor;
    /**
     * This count and its color follow the same pattern as the facing pairs above.
     */
    @SerializedName("cocaColaFacings")
    @Expose
    private Integer cocaColaFacings;
    @SerializedName("cocaColaFacingsColor")
    @Expose
    private String cocaColaFacingsColor;
    @SerializedName("emptyFacings")
    @Expose
    private Integer emptyFacings;
    @SerializedName("emptyFacingsPercentage")
    @Expose
    private Integer emptyFacingsPercentage;
    @SerializedName("emptyFacingsColor")
    @Expose
    private String emptyFacingsColor;
    @SerializedName("TotalSSDProducts")
    @Expose
    private Integer totalSSDProducts;
    @SerializedName("TotalNCBProducts")
    @Expose
    private Integer totalNCBProducts;
    @SerializedName("skuOOS")
    @Expose
    private Integer skuOOS;
    /**
     * This is a String, so a JSON boolean or number arrives as its text, for example true becomes
     * "true".
     */
    @SerializedName("redCompliance")
    @Expose
    private String redCompliance;
    @SerializedName("realogramSKU")
    @Expose
    private Integer realogramSKU;
    /**
     * A whole-number percentage stored as sent, like the other percentages; it is not derived from
     * realogramSKU or skuOOS here.
     */
    @SerializedName("realogramSKUOOSPercentage")
    @Expose
    private Integer realogramSKUOOSPercentage;
    @SerializedName("realogramSKUOOSColor")
    @Expose
    private String realogramSKUOOSColor;
    /**
     * Kept as text rather than a number, so a JSON value of 15.0 comes back as the text "15.0" and
     * must be parsed before any numeric comparison.
     */
    @SerializedName("max15")
    @Expose
    private String max15;
    @SerializedName("max15Color")
    @Expose
    private String max15Color;

    /**
     * Returns the boxed count. Arithmetic such as getNonCompliantFacings() * 100 /
     * getTotalFacings() throws a NullPointerException if either is null and an ArithmeticException
     * if the total is 0; with 3 of 20 it gives 15 by integer division.
     */
    public Integer getTotalFacings() {
        return totalFacings;
    }

    public void setTotalFacings(Integer totalFacings) {
        this.totalFacings = totalFacings;
    }

    public Integer getNonCompliantFacings() {
        return nonCompliantFacings;
    }

    public void setNonCompliantFacings(Integer nonCompliantFacings) {
        this.nonCompliantFacings = nonCompliantFacings;
    }

    public Integer getNonCompliantFacingsPercentage() {
        return nonCompliantFacingsPercentage;
    }

    public void setNonCompliantFacingsPercentage(Integer nonCompliantFacingsPercentage) {
        this.nonCompliantFacingsPercentage = nonCompliantFacingsPercentage;
    }

    public String getNonCompliantFacingsColor() {
        return nonCompliantFacingsColor;
    }

    public void setNonCompliantFacingsColor(String nonCompliantFacingsColor) {
        this.nonCompliantFacingsColor = nonCompliantFacingsColor;
    }

    public Integer getForeignFacings() {
        return foreignFacings;
    }

    public void setForeignFacings(Integer foreignFacings) {
        this.foreignFacings = foreignFacings;
    }

    public Integer getForeignProductFacingsPercentage() {
        return foreignProductFacingsPercentage;
    }

    public void setForeignProductFacingsPercentage(Integer foreignProductFacingsPercentage) {
        this.foreignProductFacingsPercentage = foreignProductFacingsPercentage;
    }

    public String getForeignFacingsColor() {
        return foreignFacingsColor;
    }

    public void setForeignFacingsColor(String foreignFacingsColor) {
        this.foreignFacingsColor = foreignFacingsColor;
    }

    public Integer getCocaColaFacings() {
        return cocaColaFacings;
    }

    public void setCocaColaFacings(Integer cocaColaFacings) {
        this.cocaColaFacings = cocaColaFacings;
    }

    public String getCocaColaFacingsColor() {
        return cocaColaFacingsColor;
    }

    public void setCocaColaFacingsColor(String cocaColaFacingsColor) {
        this.cocaColaFacingsColor = cocaColaFacingsColor;
    }

    public Integer getEmptyFacings() {
        return emptyFacings;
    }

    public void setEmptyFacings(Integer emptyFacings) {
        this.emptyFacings = emptyFacings;
    }

    public Integer getEmptyFacingsPercentage() {
        return emptyFacingsPercentage;
    }

    public void setEmptyFacingsPercentage(Integer emptyFacingsPercentage) {
        this.emptyFacingsPercentage = emptyFacingsPercentage;
    }

    public String getEmptyFacingsColor() {
        return emptyFacingsColor;
    }

    public void setEmptyFacingsColor(String emptyFacingsColor) {
        this.emptyFacingsColor = emptyFacingsColor;
    }

    public Integer getTotalSSDProducts() {
        return totalSSDProducts;
    }

    public void setTotalSSDProducts(Integer totalSSDProducts) {
        this.totalSSDProducts = totalSSDProducts;
    }

    public Integer getTotalNCBProducts() {
        return totalNCBProducts;
    }

    public void setTotalNCBProducts(Integer totalNCBProducts) {
        this.totalNCBProducts = totalNCBProducts;
    }

    public Integer getSkuOOS() {
        return skuOOS;
    }

    public void setSkuOOS(Integer skuOOS) {
        this.skuOOS = skuOOS;
    }

    public String getRedCompliance() {
        return redCompliance;
    }

    public void setRedCompliance(String redCompliance) {
        this.redCompliance = redCompliance;
    }

    public Integer getRealogramSKU() {
        return realogramSKU;
    }

    public void setRealogramSKU(Integer realogramSKU) {
        this.realogramSKU = realogramSKU;
    }

    public Integer getRealogramSKUOOSPercentage() {
        return realogramSKUOOSPercentage;
    }

    public void setRealogramSKUOOSPercentage(Integer realogramSKUOOSPercentage) {
        this.realogramSKUOOSPercentage = realogramSKUOOSPercentage;
    }

    public String getRealogramSKUOOSColor() {
        return realogramSKUOOSColor;
    }

    public void setRealogramSKUOOSColor(String realogramSKUOOSColor) {
        this.realogramSKUOOSColor = realogramSKUOOSColor;
    }


    /**
     * Returns the stored text unchanged; callers needing a number must parse it and handle null or
     * non-numeric text.
     */
    public String getMax15() {
        return max15;
    }

    public void setMax15(String max15) {
        this.max15 = max15;
    }

    public String getMax15Color() {
        return max15Color;
    }

    public void setMax15Color(String max15Color) {
        this.max15Color = max15Color;
    }
}
