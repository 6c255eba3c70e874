/*
 * Holds a viewport read from JSON as two corner objects, northeast and southwest, each bound by
 * Gson to the key of the same name and reached through getters and setters.
 */
package com.melretia.geocoder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ViewportModel {
    @SerializedName("northeast")
    @Expose
    private NortheastModel northeast;

    @SerializedName("southwest")
    @Expose
    private SouthwestModel southwest;

    public NortheastModel getNortheast() {
        return northeast;
    }

    public void setNortheast(NortheastModel northeast) {
        this.northeast = northeast;
    }

    public SouthwestModel getSouthwest() {
        return southwest;
    }

    public void setSouthwest(SouthwestModel southwest) {
        this.southwest = southwest;
    }
}
