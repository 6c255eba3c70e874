/*
 * Gson model of a points reply: a success flag, a message and the earnings records. It is
 * Serializable so it can be passed between screens in an Intent.
 */
package com.melretia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PointsListModel implements Serializable {

    @SerializedName("success")
    @Expose
    private Boolean success = false;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("records")
    @Expose
    private List<EarningsPointsModel> records;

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

    /**
     * Null rather than empty when the reply has no records key.
     */
    public List<EarningsPointsModel> getRecords() {
        return records;
    }
}
