/*
 * Gson-mapped cooler status reply: a success flag, a message, the latest record, and a result
 * object that wraps the summaries. Unlike most reply models, it does not implement Serializable.
 */
package com.melretia.modelretailer.coolerstatus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CoolerStatusModel {

    /**
     * Left false when the reply has no "success" key.
     */
    @SerializedName("success")
    @Expose
    private Boolean success = false;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Both nested objects are null when their keys are missing, so reaching the summaries through
     * getResult needs a null check at each step.
     */
    @SerializedName("latestRecord")
    @Expose
    private LatestRecord latestRecord;
    @SerializedName("result")
    @Expose
    private CoolerStatusResult result;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public LatestRecord getLatestRecord() {
        return latestRecord;
    }

    public CoolerStatusResult getResult() {
        return result;
    }
}
