/*
 * Gson-mapped reply for one survey's feedback details. It holds a success flag, a message, and two
 * lists read from the JSON keys "surveyDetail" and "opportunityDetail". A third list of question
 * categories sits outside the JSON mapping; callers fill it after parsing.
 */
package com.melretia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SurveyFeedbackDetailModel implements Serializable {

    /**
     * Starts as false, so when Gson builds the object through the implicit no-argument
     * constructor, a reply without a "success" key reads as failed.
     */
    @SerializedName("success")
    @Expose
    private Boolean success = false;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("surveyDetail")
    @Expose
    private List<SurveyQuestionModel> surveyDetail;
    @SerializedName("opportunityDetail")
    @Expose
    private List<OpportunityDetailModel> opportunityDetail;
    private List<SurveyQuestionCategoryModel> surveyQuestionCategoryModel;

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

    public List<SurveyQuestionModel> getSurveyDetail() {
        return surveyDetail;
    }

    public List<OpportunityDetailModel> getOpportunityDetail() {
        return opportunityDetail;
    }

    public List<SurveyQuestionCategoryModel> getSurveyQuestionCategoryModel() {
        return surveyQuestionCategoryModel;
    }

    public void setSurveyQuestionCategoryModel(List<SurveyQuestionCategoryModel> surveyQuestionCategoryModel) {
        this.surveyQuestionCategoryModel = surveyQuestionCategoryModel;
    }
}
