/*
 * Gson-mapped opportunity detail: the ids, type names, note, survey id and image count come from
 * JSON keys, and a list of LocationImageModel is kept alongside them. The list has no
 * @SerializedName or @Expose, so a Gson that only reads exposed fields leaves it at its empty
 * default. The two setLocationImages overloads either replace the list or append one image to it.
 */
package com.melretia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OpportunityDetailModel implements Serializable {

    @SerializedName("opportunityId")
    @Expose
    private Integer opportunityId;
    @SerializedName("opportunityTypeId")
    @Expose
    private Integer opportunityTypeId;
    @SerializedName("subOpportunityTypeId")
    @Expose
    private Integer subOpportunityTypeId;
    @SerializedName("note")
    @Expose
    private String note;
    @SerializedName("surveyId")
    @Expose
    private Integer surveyId;
    @SerializedName("subOpportunityType")
    @Expose
    private String subOpportunityType;
    @SerializedName("opportunityType")
    @Expose
    private String opportunityType;
    /**
     * imageCount is a separate value and is not updated when images are appended, so it can differ
     * from locationImages.size().
     */
    @SerializedName("imageCount")
    @Expose
    private Integer imageCount;
    /**
     * Starts as an empty ArrayList so the single-image setter can append on first use.
     */
    private List<LocationImageModel> locationImages = new ArrayList<>();

    public Integer getOpportunityId() {
        return opportunityId;
    }

    public void setOpportunityId(Integer opportunityId) {
        this.opportunityId = opportunityId;
    }

    public Integer getOpportunityTypeId() {
        return opportunityTypeId;
    }

    public void setOpportunityTypeId(Integer opportunityTypeId) {
        this.opportunityTypeId = opportunityTypeId;
    }

    public Integer getSubOpportunityTypeId() {
        return subOpportunityTypeId;
    }

    public void setSubOpportunityTypeId(Integer subOpportunityTypeId) {
        this.subOpportunityTypeId = subOpportunityTypeId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Integer getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(Integer surveyId) {
        this.surveyId = surveyId;
    }

    public String getSubOpportunityType() {
        return subOpportunityType;
    }

    public void setSubOpportunityType(String subOpportunityType) {
        this.subOpportunityType = subOpportunityType;
    }

    public String getOpportunityType() {
        return opportunityType;
    }

    public void setOpportunityType(String opportunityType) {
        this.opportunityType = opportunityType;
    }

    public Integer getImageCount() {
        return imageCount;
    }

    public void setImageCount(Integer imageCount) {
        this.imageCount = imageCount;
    }

    /**
     * Returns the live list, not a copy, so a caller's changes alter this model.
     */
    public List<LocationImageModel> getLocationImages() {
        return locationImages;
    }

    /**
     * Passing null here makes later single-image appends be dropped silently.
     */
    public void setLocationImages(List<LocationImageModel> locationImages) {
        this.locationImages = locationImages;
    }

    /**
     * Appends one image. A null image is ignored, and nothing is added while the list is null.
     */
    public void setLocationImages(LocationImageModel locationImageModel) {
        if (locationImageModel != null) {
            if (this.locationImages != null) {
                this.locationImages.add(locationImageModel);
            }
        }
    }
}
