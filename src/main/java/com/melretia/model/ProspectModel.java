/*
 * Gson model of one prospect: the outlet, the contact's name, number and address, a note, a time
 * and image strings. It is Serializable, so it can be passed in an Intent extra.
 */
package com.melretia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ProspectModel implements Serializable {

    /**
     * Boxed, so it is null when the reply leaves it out. Unboxing it then throws.
     */
    @SerializedName("prospectId")
    @Expose
    private Integer prospectId;
    @SerializedName("outletName")
    @Expose
    private String outletName;
    @SerializedName("contactName")
    @Expose
    private String contactName;
    @SerializedName("contactNumber")
    @Expose
    private String contactNumber;
    @SerializedName("contactAddress")
    @Expose
    private String contactAddress;
    @SerializedName("note")
    @Expose
    private String note;
    /**
     * Kept as the reply's raw text. Nothing here parses it into a date.
     */
    @SerializedName("prospectDateTime")
    @Expose
    private String prospectDateTime;
    /**
     * Each entry is a plain String from the reply. The list is null, not empty, when the key is
     * absent.
     */
    @SerializedName("prospectImage")
    @Expose
    private List<String> prospectImage;

    public Integer getProspectId() {
        return prospectId;
    }

    public String getOutletName() {
        return outletName;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getContactAddress() {
        return contactAddress;
    }

    public String getNote() {
        return note;
    }

    public String getProspectDateTime() {
        return prospectDateTime;
    }

    public List<String> getProspectImage() {
        return prospectImage;
    }
}
