package com.melretia.modelretailer.coolerstatus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the "result" object of the cooler status reply.
 */
public class CoolerStatusResult {

    @SerializedName("summary")
    @Expose
    private List<Summary> summary;

    public List<Summary> getSummary() {
        return summary;
    }
}
