/*
 * Describes one product as Gson reads it from JSON. It holds identity fields, display attributes
 * such as colors, font and thumbnail, sizes, and flags for foreign, empty and compliant. Gson sets
 * each field from the key named in its SerializedName, and the plain accessors let other code read
 * or adjust the values. Implementing Serializable lets instances pass through Java serialization,
 * which works because every field type here is itself serializable.
 */
package com.melretia.modelretailer.oossku;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape. Adding or
 * removing a field then makes previously serialized instances fail to deserialize with
 * InvalidClassException.
 */
public class ProductModel implements Serializable {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * isForeign, isEmpty and compliant are Boolean objects that stay null when their key is
     * absent. Test them with Boolean.TRUE.equals(...) rather than by unboxing.
     */
    @SerializedName("isForeign")
    @Expose
    private Boolean isForeign;
    @SerializedName("color")
    @Expose
    private String color;
    @SerializedName("sku")
    @Expose
    private String sku;
    @SerializedName("textColor")
    @Expose
    private String textColor;
    @SerializedName("sizeRatio")
    @Expose
    private Integer sizeRatio;
    @SerializedName("isEmpty")
    @Expose
    private Boolean isEmpty;
    @SerializedName("thumbnail")
    @Expose
    private String thumbnail;
    @SerializedName("compliant")
    @Expose
    private Boolean compliant;
    /**
     * height and width are Double while depth and sizeRatio are Integer. A value of 12.5 parses
     * for height but makes Gson throw JsonSyntaxException for depth.
     */
    @SerializedName("height")
    @Expose
    private Double height;
    @SerializedName("width")
    @Expose
    private Double width;
    @SerializedName("graphColor")
    @Expose
    private String graphColor;
    @SerializedName("fontStyle")
    @Expose
    private String fontStyle;
    @SerializedName("fontColor")
    @Expose
    private String fontColor;
    @SerializedName("depth")
    @Expose
    private Integer depth;
    @SerializedName("fullName")
    @Expose
    private String fullName;
    /**
     * The JSON key starts with an uppercase B and the field does not, so this SerializedName is
     * what lets Gson match BeverageTypeId. Renaming either side breaks the mapping.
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

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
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

    public String getFontStyle() {
        return fontStyle;
    }

    public void setFontStyle(String fontStyle) {
        this.fontStyle = fontStyle;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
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
