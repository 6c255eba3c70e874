/*
 * Gson-mapped leaderboard reply: a success flag, a message, and the ranked entries under "data".
 */
package com.melretia.modelretailer.leaderboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LeaderBoardModel implements Serializable {

    /**
     * Defaults to false, so a reply without "success" reads as a failure.
     */
    @SerializedName("success")
    @Expose
    private Boolean success = false;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Each entry in this list is a LeaderData object. The list is null if "data" is absent.
     */
    @SerializedName("data")
    @Expose
    private List<LeaderData> data;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<LeaderData> getData() {
        return data;
    }
}
