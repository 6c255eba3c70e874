/*
 * Holds the same three JSON keys as Image (url, capturedOn and processedOn) as plain strings, so
 * Gson can read the same JSON into either class. The timestamps are not parsed, and a missing key
 * leaves its field null.
 */
package com.melretia.modelretailer.coolerstatus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LatestImage {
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
