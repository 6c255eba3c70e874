/*
 * Holds one image record read by Gson: its URL and its capture and processing timestamps, all kept
 * as raw strings with no parsing. Every field is null when its key is absent, and the accessors
 * pass values through unchanged.
 */
package com.melretia.modelretailer.coolerstatus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Image {
    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("capturedOn")
    @Expose
    private String capturedOn;
    @SerializedName("processedOn")
    @Expose
    private String processedOn;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCapturedOn() {
        return capturedOn;
    }

    public void setCapturedOn(String capturedOn) {
        this.capturedOn = capturedOn;
    }

    public String getProcessedOn() {
        return processedOn;
    }

    public void setProcessedOn(String processedOn) {
        this.processedOn = processedOn;
    }

}
