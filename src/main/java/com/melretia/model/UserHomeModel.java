/*
 * Gson-mapped home-screen reply. It combines user profile data, point and achievement values,
 * locations, promotions and grouped survey questions. Setters let callers replace the profile
 * image, the last-sent value and the three lists after parsing. pageNo lives outside the JSON
 * mapping and tracks paging state on the same object.
 */
package com.melretia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UserHomeModel implements Serializable {

    /**
     * Defaults to false, so a reply without "success" reads as a failure.
     */
    @SerializedName("success")
    @Expose
    private Boolean success = false;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("firstName")
    @Expose
    private String firstName;
    @SerializedName("lastName")
    @Expose
    private String lastName;
    @SerializedName("profileImageURL")
    @Expose
    private String profileImageURL;
    /**
     * Both point counters start at 0 rather than null. A reply that omits them still unboxes
     * safely, while an explicit value in the reply replaces the 0.
     */
    @SerializedName("totalPoints")
    @Expose
    private Integer totalPoints = 0;
    @SerializedName("achievementLevel")
    @Expose
    private String achievementLevel;
    @SerializedName("achievementLevelURL")
    @Expose
    private String achievementLevelURL;
    @SerializedName("pointsToNextAchievementLevel")
    @Expose
    private Integer pointsToNextAchievementLevel = 0;
    /**
     * This value is kept as the raw string from the reply, and a caller can overwrite it through
     * setUpdatedLastSentOn.
     */
    @SerializedName("updatedLastSentOn")
    @Expose
    private String updatedLastSentOn;
    /**
     * These three lists have setters, so a caller can swap in other content after parsing. Each
     * one is null when its key is absent from the reply.
     */
    @SerializedName("locations")
    @Expose
    private List<LocationModel> locations;
    @SerializedName("promotions")
    @Expose
    private List<String> promotions;
    /**
     * Each entry is a SurveyQuestionFeedbackModel and brings its own success flag, message and
     * category lists.
     */
    @SerializedName("surveyQuestions")
    @Expose
    private List<SurveyQuestionFeedbackModel> surveyQuestions;
    private Integer pageNo;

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

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getProfileImageURL() {
        return profileImageURL;
    }

    public void setProfileImageURL(String profileImageURL) {
        this.profileImageURL = profileImageURL;
    }

    public Integer getTotalPoints() {
        return totalPoints;
    }

    public String getAchievementLevel() {
        return achievementLevel;
    }

    public String getAchievementLevelURL() {
        return achievementLevelURL;
    }

    public Integer getPointsToNextAchievementLevel() {
        return pointsToNextAchievementLevel;
    }

    public String getUpdatedLastSentOn() {
        return updatedLastSentOn;
    }

    public void setUpdatedLastSentOn(String updatedLastSentOn) {
        this.updatedLastSentOn = updatedLastSentOn;
    }

    public List<LocationModel> getLocations() {
        return locations;
    }

    public void setLocations(List<LocationModel> locations) {
        this.locations = locations;
    }

    public List<String> getPromotions() {
        return promotions;
    }

    public void setPromotions(List<String> promotions) {
        this.promotions = promotions;
    }

    public List<SurveyQuestionFeedbackModel> getSurveyQuestions() {
        return surveyQuestions;
    }

    public void setSurveyQuestions(List<SurveyQuestionFeedbackModel> surveyQuestions) {
        this.surveyQuestions = surveyQuestions;
    }

    public Integer getPageNo() {
        return pageNo;
    }

    public void setPageNo(Integer pageNo) {
        this.pageNo = pageNo;
    }
}
