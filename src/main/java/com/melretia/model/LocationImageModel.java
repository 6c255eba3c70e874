/*
 * Gson-mapped record for one location image, holding its ids, the original and stored file names,
 * the username, the image URL and the file extension. Each field is filled from its JSON key.
 * Every field is boxed or String and stays null if its key is absent.
 */
package com.melretia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LocationImageModel implements Serializable {

    @SerializedName("locationImageId")
    @Expose
    private Integer locationImageId;
    @SerializedName("locationId")
    @Expose
    private Integer locationId;
    /**
     * filename and storedFilename are kept apart, and this class never builds one from the other
     * or from fileExt.
     */
    @SerializedName("filename")
    @Expose
    private String filename;
    @SerializedName("storedFilename")
    @Expose
    private String storedFilename;
    @SerializedName("username")
    @Expose
    private String username;
    /**
     * The URL is taken as given; no link is assembled here from storedFilename or locationId.
     */
    @SerializedName("locationImageUrl")
    @Expose
    private String locationImageUrl;
    @SerializedName("fileExt")
    @Expose
    private String fileExt;

    public Integer getLocationImageId() {
        return locationImageId;
    }

    public void setLocationImageId(Integer locationImageId) {
        this.locationImageId = locationImageId;
    }

    public Integer getLocationId() {
        return locationId;
    }

    public void setLocationId(Integer locationId) {
        this.locationId = locationId;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getStoredFilename() {
        return storedFilename;
    }

    public void setStoredFilename(String storedFilename) {
        this.storedFilename = storedFilename;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getLocationImageUrl() {
        return locationImageUrl;
    }

    public void setLocationImageUrl(String locationImageUrl) {
        this.locationImageUrl = locationImageUrl;
    }

    public String getFileExt() {
        return fileExt;
    }

    public void setFileExt(String fileExt) {
        this.fileExt = fileExt;
    }


}
