/*
 * Gson model of a prospect detail reply: a success flag, a message and the prospect's details,
 * which arrive as SurveyQuestionModel entries. It is Serializable for Intent extras.
 */
package com.melretia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ProspectDetailModel implements Serializable {

    @SerializedName("success")
    @Expose
    private Boolean success = false;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("prospectDetail")
    @Expose
    private List<SurveyQuestionModel> prospectDetail;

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
     * Null when the reply has no prospectDetail key.
     */
    public List<SurveyQuestionModel> getProspectDetail() {
        return prospectDetail;
    }
}
