/*
 * Holds the geometry part of a geocoding JSON result as Gson maps it: a location, a location_type
 * string and a viewport, each read and replaced through plain getters and setters.
 */
package com.melretia.geocoder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GeometryModel {
    @SerializedName("location")
    @Expose
    private LocationModel location;

    /**
     * Kept as the raw string from the JSON key; no set of allowed values is checked here.
     */
    @SerializedName("location_type")
    @Expose
    private String locationType;

    @SerializedName("viewport")
    @Expose
    private ViewportModel viewport;

    public LocationModel getLocation() {
        return location;
    }

    public void setLocation(LocationModel location) {
        this.location = location;
    }

    public String getLocationType() {
        return locationType;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }

    public ViewportModel getViewport() {
        return viewport;
    }

    public void setViewport(ViewportModel viewport) {
        this.viewport = viewport;
    }
}
