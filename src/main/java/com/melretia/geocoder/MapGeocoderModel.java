package com.melretia.geocoder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson binding for a reverse geocoding reply: the results list and the status text.
 */
public class MapGeocoderModel {

    @SerializedName("results")
    @Expose
    private List<ResultModel> results;
    @SerializedName("status")
    @Expose
    private String status;

    public List<ResultModel> getResults() {
        return results;
    }

    public String getStatus() {
        return status;
    }
}
