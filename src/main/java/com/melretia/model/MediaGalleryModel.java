/*
 * Pairs a list of location images with a position in one Serializable object, without Gson
 * annotations. The list starts null, position starts at 0, and position is never checked against
 * the list's size.
 */
package com.melretia.model;

import java.io.Serializable;
import java.util.List;

public class MediaGalleryModel implements Serializable{
    private List<LocationImageModel> locationImages = null;
    private Integer position = 0;

    public List<LocationImageModel> getLocationImages() {
        return locationImages;
    }

    public void setLocationImages(List<LocationImageModel> locationImages) {
        this.locationImages = locationImages;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }
}
