/*
 * Gson fills formatted_address and geometry. Only the address can be read back, through
 * getFormattedAddress, which is null when the reply lacks it.
 */
package com.melretia.geocoder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson binding for one geocoding result.
 */
public class ResultModel {

    @SerializedName("formatted_address")
    @Expose
    private String formattedAddress;
    @SerializedName("geometry")
    @Expose
    private GeometryModel geometry;

    public String getFormattedAddress() {
        return formattedAddress;
    }
}
