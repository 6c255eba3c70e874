/*
 * Holds the dimensions that Gson reads from one JSON object: four spacing values as Integer, two
 * shelf measures as Double, overall height and width kept as String, and a type URL. No field has
 * an initializer, so any key absent from the JSON leaves its getter returning null, and the
 * accessors pass values through unchanged.
 */
package com.melretia.modelretailer.coolerstatus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AssetSpecs {
    @SerializedName("coolerTopSpace")
    @Expose
    private Integer coolerTopSpace;
    @SerializedName("coolerLeftSpace")
    @Expose
    private Integer coolerLeftSpace;
    @SerializedName("coolerRightSpace")
    @Expose
    private Integer coolerRightSpace;
    @SerializedName("coolerBottomSpace")
    @Expose
    private Integer coolerBottomSpace;
    /**
     * Shelf height and width are Double, so JSON numbers with fractions parse here, while the four
     * Integer spacing fields above accept only whole numbers.
     */
    @SerializedName("coolerShelveHeight")
    @Expose
    private Double coolerShelveHeight;
    @SerializedName("coolerShelveWidth")
    @Expose
    private Double coolerShelveWidth;
    /**
     * Height and width are kept as String, so a caller needing a number must parse them and handle
     * null or non-numeric text itself.
     */
    @SerializedName("coolerHeight")
    @Expose
    private String coolerHeight;
    @SerializedName("coolerWidth")
    @Expose
    private String coolerWidth;
    @SerializedName("assetTypeUrl")
    @Expose
    private String assetTypeUrl;

    public Integer getCoolerTopSpace() {
        return coolerTopSpace;
    }

    public void setCoolerTopSpace(Integer coolerTopSpace) {
        this.coolerTopSpace = coolerTopSpace;
    }

    public Integer getCoolerLeftSpace() {
        return coolerLeftSpace;
    }

    public void setCoolerLeftSpace(Integer coolerLeftSpace) {
        this.coolerLeftSpace = coolerLeftSpace;
    }

    public Integer getCoolerRightSpace() {
        return coolerRightSpace;
    }

    public void setCoolerRightSpace(Integer coolerRightSpace) {
        this.coolerRightSpace = coolerRightSpace;
    }

    public Integer getCoolerBottomSpace() {
        return coolerBottomSpace;
    }

    public void setCoolerBottomSpace(Integer coolerBottomSpace) {
        this.coolerBottomSpace = coolerBottomSpace;
    }

    public Double getCoolerShelveHeight() {
        return coolerShelveHeight;
    }

    public void setCoolerShelveHeight(Double coolerShelveHeight) {
        this.coolerShelveHeight = coolerShelveHeight;
    }

    public Double getCoolerShelveWidth() {
        return coolerShelveWidth;
    }

    public void setCoolerShelveWidth(Double coolerShelveWidth) {
        this.coolerShelveWidth = coolerShelveWidth;
    }

    public String getCoolerHeight() {
        return coolerHeight;
    }

    public void setCoolerHeight(String coolerHeight) {
        this.coolerHeight = coolerHeight;
    }

    public String getCoolerWidth() {
        return coolerWidth;
    }

    public void setCoolerWidth(String coolerWidth) {
        this.coolerWidth = coolerWidth;
    }

    public String getAssetTypeUrl() {
        return assetTypeUrl;
    }

    public void setAssetTypeUrl(String assetTypeUrl) {
        this.assetTypeUrl = assetTypeUrl;
    }

}
