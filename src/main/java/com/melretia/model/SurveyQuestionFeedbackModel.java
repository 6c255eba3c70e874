/*
 * Gson-mapped reply that groups survey questions. It carries a success flag, a message, a survey
 * type id, a list of question categories and a list of opportunity types. Only success and message
 * can be changed after parsing; the rest has getters alone, so the reply is the only source of
 * those values.
 */
package com.melretia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SurveyQuestionFeedbackModel implements Serializable {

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
     * This is a boxed Integer with no default, so a reply without "surveyTypeId" leaves it null,
     * and unboxing it to int would throw.
     */
    @SerializedName("surveyTypeId")
    @Expose
    private Integer surveyTypeId;
    /**
     * The JSON key matches the field name exactly. Renaming the Java field is harmless, but
     * changing the annotation breaks the mapping.
     */
    @SerializedName("surveyQuestionCategoryModel")
    @Expose
    private List<SurveyQuestionCategoryModel> surveyQuestionCategoryModel;
    @SerializedName("opportunityTypeModel")
    @Expose
    private List<OpportunityTypeModel> opportunityTypeModel;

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

    public Integer getSurveyTypeId() {
        return surveyTypeId;
    }

    public List<SurveyQuestionCategoryModel> getSurveyQuestionCategoryModel() {
        return surveyQuestionCategoryModel;
    }

    public List<OpportunityTypeModel> getOpportunityTypeModel() {
        return opportunityTypeModel;
    }
}
