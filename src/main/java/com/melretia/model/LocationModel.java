package com.melretia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson model of one outlet. distance and distanceMeters are worked out on the device.
 * Serializable, so it can go into an Intent extra.
 */
public class LocationModel implements Serializable {

    @SerializedName("locationId")
    @Expose
    private Integer locationId;
    @SerializedName("locationName")
    @Expose
    private String locationName;
    @SerializedName("locationType")
    @Expose
    private String locationType;
    @SerializedName("locationCode")
    @Expose
    private String locationCode;
    @SerializedName("locationLogoUrl")
    @Expose
    private String locationLogoUrl;
    @SerializedName("latitude")
    @Expose
    private Double latitude;
    @SerializedName("longitude")
    @Expose
    private Double longitude;
    @SerializedName("streetAddress")
    @Expose
    private String streetAddress;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("state")
    @Expose
    private String state;
    @SerializedName("country")
    @Expose
    private String country;
    @SerializedName("postalCode")
    @Expose
    private String postalCode;
    @SerializedName("locationSalesRep")
    @Expose
    private String locationSalesRep;
    @SerializedName("lastSurvey")
    @Expose
    private String lastSurvey;
    @SerializedName("lastSurveyPoints")
    @Expose
    private Integer lastSurveyPoints;
    @SerializedName("isFeedbackAvailable")
    @Expose
    private Boolean isFeedbackAvailable = false;
    @SerializedName("feedbackAvailableFrom")
    @Expose
    private String feedbackAvailableFrom;
    @SerializedName("surveyTypeId")
    @Expose
    private Integer surveyTypeId;
    @SerializedName("locationImages")
    @Expose
    private List<LocationImageModel> locationImages;
    private String distance;
    private float distanceMeters;

    public Integer getLocationId() {
        return locationId;
    }

    public void setLocationId(Integer locationId) {
        this.locationId = locationId;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getLocationType() {
        return locationType;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }

    public String getLocationCode() {
        return locationCode;
    }

    public void setLocationCode(String locationCode) {
        this.locationCode = locationCode;
    }

    public String getLocationLogoUrl() {
        return locationLogoUrl;
    }

    public void setLocationLogoUrl(String locationLogoUrl) {
        this.locationLogoUrl = locationLogoUrl;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getLocationSalesRep() {
        return locationSalesRep;
    }

    public void setLocationSalesRep(String locationSalesRep) {
        this.locationSalesRep = locationSalesRep;
    }

    public String getLastSurvey() {
        return lastSurvey;
    }

    public void setLastSurvey(String lastSurvey) {
        this.lastSurvey = lastSurvey;
    }

    public Integer getLastSurveyPoints() {
        return lastSurveyPoints;
    }

    public void setLastSurveyPoints(Integer lastSurveyPoints) {
        this.lastSurveyPoints = lastSurveyPoints;
    }

    public Boolean getIsFeedbackAvailable() {
        return isFeedbackAvailable;
    }

    public void setIsFeedbackAvailable(Boolean isFeedbackAvailable) {
        this.isFeedbackAvailable = isFeedbackAvailable;
    }

    public String getFeedbackAvailableFrom() {
        return feedbackAvailableFrom;
    }

    public void setFeedbackAvailableFrom(String feedbackAvailableFrom) {
        this.feedbackAvailableFrom = feedbackAvailableFrom;
    }

    public Integer getSurveyTypeId() {
        return surveyTypeId;
    }

    public void setSurveyTypeId(Integer surveyTypeId) {
        this.surveyTypeId = surveyTypeId;
    }

    public List<LocationImageModel> getLocationImages() {
        return locationImages;
    }

    public void setLocationImages(List<LocationImageModel> locationImages) {
        this.locationImages = locationImages;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public float getDistanceMeters() {
        return distanceMeters;
    }

    public void setDistanceMeters(float distanceMeters) {
        this.distanceMeters = distanceMeters;
    }
}
