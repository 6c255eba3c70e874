/*
 * Gson-mapped badge record: badges and pointsToAchieve come from JSON keys, while type is a plain
 * field defaulting to 1. It is Serializable, so it can travel in a Bundle or Intent extra.
 */
package com.melretia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BadgeRecordModel implements Serializable {

    @SerializedName("badges")
    @Expose
    private String badges;
    @SerializedName("pointsToAchieve")
    @Expose
    private Integer pointsToAchieve = 0;
    /**
     * type is stored as an int, so setType(null) throws NullPointerException on unboxing and
     * getType never returns null.
     */
    private int type = 1;

    public BadgeRecordModel() {
    }

    public String getBadges() {
        return badges;
    }

    public void setBadges(String badges) {
        this.badges = badges;
    }

    public Integer getPointsToAchieve() {
        return pointsToAchieve;
    }

    public void setPointsToAchieve(Integer pointsToAchieve) {
        this.pointsToAchieve = pointsToAchieve;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
