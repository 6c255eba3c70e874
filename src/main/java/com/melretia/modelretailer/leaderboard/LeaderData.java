/*
 * Gson-mapped leaderboard entry holding an id, an image URL, a location name, a rank and a point
 * count. Only the id can be changed after parsing.
 */
package com.melretia.modelretailer.leaderboard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LeaderData implements Serializable {

    /**
     * The id is a String, so it is compared as text, and the value can be replaced through
     * setLeaderId.
     */
    @SerializedName("leaderId")
    @Expose
    private String leaderId;
    @SerializedName("imageUrl")
    @Expose
    private String imageUrl;
    @SerializedName("locationName")
    @Expose
    private String locationName;
    /**
     * rank and points are boxed with no default. An entry missing either key yields null, and
     * unboxing it to int would throw a NullPointerException.
     */
    @SerializedName("rank")
    @Expose
    private Integer rank;
    @SerializedName("points")
    @Expose
    private Integer points;

    public String getLeaderId() {
        return leaderId;
    }

    public void setLeaderId(String leaderId) {
        this.leaderId = leaderId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLocationName() {
        return locationName;
    }

    public Integer getRank() {
        return rank;
    }

    public Integer getPoints() {
        return points;
    }
}
