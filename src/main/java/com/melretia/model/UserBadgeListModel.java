/*
 * Gson-mapped reply for the user's badges: a success flag, a message, the point totals, and the
 * badge entries under "records". Only the flag and the message have setters.
 */
package com.melretia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UserBadgeListModel implements Serializable {

    /**
     * Stays false if "success" is absent.
     */
    @SerializedName("success")
    @Expose
    private Boolean success = false;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Unlike the home reply, neither point field has a default here. A reply without "totalPoints"
     * or "pointsToNextAchievementLevel" leaves them null, and unboxing them would throw.
     */
    @SerializedName("totalPoints")
    @Expose
    private Integer totalPoints;
    @SerializedName("pointsToNextAchievementLevel")
    @Expose
    private Integer pointsToNextAchievementLevel;
    @SerializedName("records")
    @Expose
    private List<BadgeRecordModel> records;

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

    public Integer getTotalPoints() {
        return totalPoints;
    }

    public Integer getPointsToNextAchievementLevel() {
        return pointsToNextAchievementLevel;
    }

    public List<BadgeRecordModel> getRecords() {
        return records;
    }
}
