/*
 * Gson model of a reply holding a success flag, a message and the developer app version. It is
 * Serializable, so it can travel in an Intent extra.
 */
package com.melretia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InfoAppModel implements Serializable {

    @SerializedName("success")
    @Expose
    private Boolean success = false;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("developerAppVersion")
    @Expose
    private String developerAppVersion;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDeveloperAppVersion() {
        return developerAppVersion;
    }
}
