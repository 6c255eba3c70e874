/*
 * Each JSON key binds to the field named in its @SerializedName, and the getters return the values
 * unchanged. Boxed fields stay null when the reply leaves them out, so callers must check them
 * before unboxing. The two fields without annotations are filled only through their setters.
 */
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

    /**
     * Boxed, so it is null when the reply leaves it out. CocoColaApp uses it as the key of the
     * open beacon screens.
     */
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
    /**
     * Latitude and longitude are boxed Doubles, so a missing coordinate is null and throws if it
     * is unboxed.
     */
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
    /**
     * Starts false, so an outlet without this key reads as having no feedback available.
     */
    @SerializedName("isFeedbackAvailable")
    @Expose
    private Boolean isFeedbackAvailable = false;
    @SerializedName("feedbackAvailableFrom")
    @Expose
    private String feedbackAvailableFrom;
    @SerializedName("surveyTypeId")
    @Expose
    private Integer surveyTypeId;
    /**
     * LocationImageModel must be Serializable too, or writing this model into an Intent extra
     * fails with NotSerializableException.
     */
    @SerializedName("locationImages")
    @Expose
    private List<LocationImageModel> locationImages;
    /**
     * Display text set by the caller. No annotation ties it to a reply key.
     */
    private String distance;
    /**
     * A primitive, so it reads 0 until setDistanceMeters is called.
     */
    private float distanceMeters;

    public Integer getLocationId() {
        return locationId;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getLocationType() {
        return locationType;
    }

    public String getLocationCode() {
        return locationCode;
    }

    public String getLocationLogoUrl() {
        return locationLogoUrl;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getLocationSalesRep() {
        return locationSalesRep;
    }

    public String getLastSurvey() {
        return lastSurvey;
    }

    public Integer getLastSurveyPoints() {
        return lastSurveyPoints;
    }

    public Boolean getIsFeedbackAvailable() {
        return isFeedbackAvailable;
    }

    public String getFeedbackAvailableFrom() {
        return feedbackAvailableFrom;
    }

    public Integer getSurveyTypeId() {
        return surveyTypeId;
    }

    public List<LocationImageModel> getLocationImages() {
        return locationImages;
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
