package com.melretia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of one opportunity type and sub type row. IssueActivity groups the rows by
 * typeId and collects each group's rows in opportunitySubTypeModel. That list holds the head
 * row itself, so it is transient: Gson would recurse on it without end.
 */
public class OpportunityTypeModel implements Serializable {

    @SerializedName("typeId")
    @Expose
    private Integer typeId;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("subTypeId")
    @Expose
    private Integer subTypeId;
    @SerializedName("subType")
    @Expose
    private String subType;
    private transient List<OpportunityTypeModel> opportunitySubTypeModel;

    public Integer getTypeId() {
        return typeId;
    }

    public String getType() {
        return type;
    }

    public Integer getSubTypeId() {
        return subTypeId;
    }

    public String getSubType() {
        return subType;
    }

    public List<OpportunityTypeModel> getOpportunitySubTypeModel() {
        return opportunitySubTypeModel;
    }

    /**
     * Appends one sub type, creating the list on first use.
     */
    public void setOpportunitySubTypeModel(OpportunityTypeModel opportunityTypeModel) {
        if (this.opportunitySubTypeModel == null) {
            this.opportunitySubTypeModel = new ArrayList<>();
        }
        this.opportunitySubTypeModel.add(opportunityTypeModel);
    }
}
