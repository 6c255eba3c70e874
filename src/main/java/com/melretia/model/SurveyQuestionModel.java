/*
 * Flat Gson model whose fields cover three reply shapes: question definitions, history rows, and a
 * save reply that uses only success and message. Any one reply fills just the keys it contains and
 * leaves the rest at null, or false for the Boolean flags. After parsing, a caller writes the
 * user's answer back with setResponse and setLocationImageModel. Because the class is
 * Serializable, Java serialization of an instance also needs every non-null field value, including
 * the LocationImageModel and the list implementations, to be serializable.
 */
package com.melretia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson model shared by a survey question, a survey history row and the prospect/save reply.
 * response and locationImageModel also carry the answer the user gives.
 */
public class SurveyQuestionModel implements Serializable {

    /**
     * Starts false, so a question or history row, which has no "success" key, reads as false
     * rather than null.
     */
    @SerializedName("success")
    @Expose
    private Boolean success = false;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("surveyQuestionId")
    @Expose
    private Integer surveyQuestionId;
    @SerializedName("surveyQuestion")
    @Expose
    private String surveyQuestion;
    /**
     * The options arrive as one string and are stored as received, with no splitting or validation
     * here.
     */
    @SerializedName("options")
    @Expose
    private String options;
    /**
     * Both flags default to false, so a question whose JSON omits "photo" or "customText" reads as
     * not requiring a photo or custom text instead of null.
     */
    @SerializedName("photo")
    @Expose
    private Boolean photo = false;
    @SerializedName("customText")
    @Expose
    private Boolean customText = false;
    /**
     * A list of image references, kept in the form the reply gives. It stays null when the key is
     * absent.
     */
    @SerializedName("productImages")
    @Expose
    private List<String> productImages;
    @SerializedName("surveyTypeId")
    @Expose
    private Integer surveyTypeId;
    /**
     * The two modified-on values are plain strings and are not parsed as dates here. Comparing
     * them as strings only orders them correctly if the reply uses a fixed-width, sortable format.
     */
    @SerializedName("surveyQuestionModifiedOn")
    @Expose
    private String surveyQuestionModifiedOn;
    @SerializedName("surveyTypeModifiedOn")
    @Expose
    private String surveyTypeModifiedOn;
    /**
     * The fields from here through surveyDateTime are filled by history rows. On a question
     * definition they stay null.
     */
    @SerializedName("surveyId")
    @Expose
    private Integer surveyId;
    @SerializedName("outletName")
    @Expose
    private String outletName;
    @SerializedName("street")
    @Expose
    private String street;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("state")
    @Expose
    private String state;
    @SerializedName("country")
    @Expose
    private String country;
    @SerializedName("surveyDateTime")
    @Expose
    private String surveyDateTime;
    /**
     * These ids are boxed Integers with no default. A row that omits them yields null, so callers
     * must check before unboxing.
     */
    @SerializedName("overAllFeedbackId")
    @Expose
    private Integer overAllFeedbackId;
    @SerializedName("questionCategoryId")
    @Expose
    private Integer questionCategoryId;
    @SerializedName("questionCategory")
    @Expose
    private String questionCategory;
    @SerializedName("question")
    @Expose
    private String question;
    /**
     * This is the only question field with a setter, so it takes the user's answer after parsing
     * and is written back under "response" when the object is serialized.
     */
    @SerializedName("response")
    @Expose
    private String response;
    /**
     * This list is parsed from the reply and cannot be replaced afterwards, since it has no
     * setter.
     */
    @SerializedName("responseImage")
    @Expose
    private List<String> responseImage;
    private LocationImageModel locationImageModel;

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

    public Integer getSurveyQuestionId() {
        return surveyQuestionId;
    }

    public String getSurveyQuestion() {
        return surveyQuestion;
    }

    public String getOptions() {
        return options;
    }

    public Boolean getPhoto() {
        return photo;
    }

    public Boolean getCustomText() {
        return customText;
    }

    public List<String> getProductImages() {
        return productImages;
    }

    public Integer getSurveyTypeId() {
        return surveyTypeId;
    }

    public String getSurveyQuestionModifiedOn() {
        return surveyQuestionModifiedOn;
    }

    public String getSurveyTypeModifiedOn() {
        return surveyTypeModifiedOn;
    }

    public Integer getSurveyId() {
        return surveyId;
    }

    public String getOutletName() {
        return outletName;
    }

    public String getStreet() {
        return street;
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

    public String getSurveyDateTime() {
        return surveyDateTime;
    }

    public Integer getOverAllFeedbackId() {
        return overAllFeedbackId;
    }

    public Integer getQuestionCategoryId() {
        return questionCategoryId;
    }

    public String getQuestionCategory() {
        return questionCategory;
    }

    public String getQuestion() {
        return question;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public List<String> getResponseImage() {
        return responseImage;
    }

    public LocationImageModel getLocationImageModel() {
        return locationImageModel;
    }

    public void setLocationImageModel(LocationImageModel locationImageModel) {
        this.locationImageModel = locationImageModel;
    }
}
