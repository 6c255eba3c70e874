/*
 * Describes one product as Gson maps it from JSON: identity, display text, colors and size values.
 * Gson fills the private fields by reflection, and the accessors pass values through unchanged, so
 * any absent key reads back as null.
 */
package com.melretia.modelretailer.coolerstatus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Product {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * The isForeign, isEmpty and compliant flags are boxed Booleans that are true, false, or null
     * when absent, so unboxing one in a condition can throw a NullPointerException.
     */
    @SerializedName("isForeign")
    @Expose
    private Boolean isForeign;
    /**
     * The color and graphColor values are stored as text with no format check.
     */
    @SerializedName("color")
    @Expose
    private String color;
    @SerializedName("sku")
    @Expose
    private String sku;
    /**
     * sizeRatio and depth are Integer while height and width are Double, so a JSON value of 0.5
     * parses for width but fails the whole fromJson call for depth.
     */
    @SerializedName("sizeRatio")
    @Expose
    private Integer sizeRatio;
    @SerializedName("isEmpty")
    @Expose
    private Boolean isEmpty;
    /**
     * Kept only as the text received; nothing is loaded or fetched here.
     */
    @SerializedName("thumbnail")
    @Expose
    private String thumbnail;
    @SerializedName("compliant")
    @Expose
    private Boolean compliant;
    @SerializedName("height")
    @Expose
    private Double height;
    @SerializedName("width")
    @Expose
    private Double width;
    @SerializedName("graphColor")
    @Expose
    private String graphColor;
    @SerializedName("depth")
    @Expose
    private Integer depth;
    @SerializedName("fullName")
    @Expose
    private String fullName;
    /**
     * The JSON key starts with a capital letter while the field does not; key matching is
     * case-sensitive, so a lowercase beverageTypeId key in the JSON would leave this field null.
     */
    @SerializedName("BeverageTypeId")
    @Expose
    private Integer beverageTypeId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The getter keeps the "is" from the field name, so bean-style tools see a property named
     * isForeign rather than foreign; getIsEmpty follows the same pattern.
     */
    public Boolean getIsForeign() {
        return isForeign;
    }

    public void setIsForeign(Boolean isForeign) {
        this.isForeign = isForeign;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public Integer getSizeRatio() {
        return sizeRatio;
    }

    public void setSizeRatio(Integer sizeRatio) {
        this.sizeRatio = sizeRatio;
    }

    public Boolean getIsEmpty() {
        return isEmpty;
    }

    public void setIsEmpty(Boolean isEmpty) {
        this.isEmpty = isEmpty;
    }


    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Boolean getCompliant() {
        return compliant;
    }

    public void setCompliant(Boolean compliant) {
        this.compliant = compliant;
    }

    public Double getHeight() {
        return height;
    }

    public void setHeight(Double height) {
        this.height = height;
    }

    public Double getWidth() {
        return width;
    }

    public void setWidth(Double width) {
        this.width = width;
    }

    public String getGraphColor() {
        return graphColor;
    }

    public void setGraphColor(String graphColor) {
        this.graphColor = graphColor;
    }

    public Integer getDepth() {
        return depth;
    }

    public void setDepth(Integer depth) {
        this.depth = depth;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public Integer getBeverageTypeId() {
        return beverageTypeId;
    }

    public void setBeverageTypeId(Integer beverageTypeId) {
        this.beverageTypeId = beverageTypeId;
    }

}
