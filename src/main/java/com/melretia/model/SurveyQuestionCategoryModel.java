/*
 * Gson-mapped survey category: a category name plus its questions, read from the JSON keys
 * "questionCategory" and "question". The list starts empty and can be replaced whole or grown one
 * question at a time.
 */
package com.melretia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SurveyQuestionCategoryModel implements Serializable {

    @SerializedName("questionCategory")
    @Expose
    private String questionCategory;
    @SerializedName("question")
    @Expose
    private List<SurveyQuestionModel> surveyQuestion = new ArrayList<>();

    public String getQuestionCategory() {
        return questionCategory;
    }

    public void setQuestionCategory(String questionCategory) {
        this.questionCategory = questionCategory;
    }

    public List<SurveyQuestionModel> getSurveyQuestion() {
        return surveyQuestion;
    }

    public void setSurveyQuestion(List<SurveyQuestionModel> surveyQuestion) {
        this.surveyQuestion = surveyQuestion;
    }

    /**
     * Appends one question. A null argument is still added, but if the list was set to null the
     * call does nothing.
     */
    public void setSurveyQuestion(SurveyQuestionModel surveyQuestionModel) {
        if (this.surveyQuestion != null) {
            this.surveyQuestion.add(surveyQuestionModel);
        }
    }
}
