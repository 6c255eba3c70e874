/*
 * Holds one flat JSON object for Gson. Each private field is bound to its JSON key by
 * @SerializedName and marked with @Expose, and the getters and setters only read and write those
 * fields, with no checks or conversion. Gson builds the object through its implicit no-argument
 * constructor, so the field initializers run first and any key missing from the JSON keeps its
 * initial value. Implementing Serializable lets a whole instance be written with Java
 * serialization, which works because every field is a String, Integer or Boolean.
 */
package com.melretia.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape; adding, removing or
 * retyping a field changes it, and bytes written under the earlier shape then fail to deserialize.
 */
public class UserLoginModel implements Serializable {

    @SerializedName("success")
    @Expose
    private Boolean success = false;

    /**
     * Left null when the JSON has no "message" key, as are all String fields here, since none of
     * them has an initializer.
     */
    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("userName")
    @Expose
    private String userName;

    @SerializedName("firstName")
    @Expose
    private String firstName;

    @SerializedName("lastName")
    @Expose
    private String lastName;

    @SerializedName("primaryEmail")
    @Expose
    private String primaryEmail;

    @SerializedName("isEmployee")
    @Expose
    private Boolean isEmployee = false;

    @SerializedName("isRetailer")
    @Expose
    private Boolean isRetailer = false;

    @SerializedName("birthDate")
    @Expose
    private String birthDate;

    @SerializedName("contactNumber")
    @Expose
    private String contactNumber;

    @SerializedName("profileImageURL")
    @Expose
    private String profileImageURL;

    /**
     * Defaults to 0 so that a missing "totalPoints" key still unboxes to an int without a
     * NullPointerException.
     */
    @SerializedName("totalPoints")
    @Expose
    private Integer totalPoints = 0;

    @SerializedName("authToken")
    @Expose
    private String authToken;

    @SerializedName("language")
    @Expose
    private String language;

    @SerializedName("outletCode")
    @Expose
    private String outletCode;

    /**
     * Unlike totalPoints, userRank has no default and stays null when the key is absent, so
     * unboxing getUserRank() into an int throws a NullPointerException in that case.
     */
    @SerializedName("userRank")
    @Expose
    private Integer userRank;

    @SerializedName("notification")
    @Expose
    private Boolean notification = false;

    /**
     * serviceFrequency likewise stays null when absent; callers converting it to a primitive must
     * check for null first.
     */
    @SerializedName("serviceFrequency")
    @Expose
    private Integer serviceFrequency;

    @SerializedName("runAsService")
    @Expose
    private Boolean runAsService = false;

    @SerializedName("useGpsService")
    @Expose
    private Boolean useGpsService = false;

    @SerializedName("pushNotificationTime")
    @Expose
    private String pushNotificationTime;

    @SerializedName("enablePushNotification")
    @Expose
    private Boolean enablePushNotification = false;

    @SerializedName("ServerType")
    @Expose
    private String ServerType;

    @SerializedName("TermsAndConditions")
    @Expose
    private String TermsAndConditions;

    @SerializedName("PrivacyPolicyUrl")
    @Expose
    private String PrivacyPolicyUrl;

    @SerializedName("TermsAndConditionsUrl")
    @Expose
    private String TermsAndConditionsUrl;

    @SerializedName("HelpLinkUrl")
    @Expose
    private String HelpLinkUrl;

    @SerializedName("backgroundImageURL")
    @Expose
    private String backgroundImageURL;

    @SerializedName("promotionBanner")
    @Expose
    private String promotionBanner;

    @SerializedName("achievementLevel")
    @Expose
    private String achievementLevel;

    @SerializedName("achievementLevelURL")
    @Expose
    private String achievementLevelURL;

    @SerializedName("nextAchievementLevel")
    @Expose
    private String nextAchievementLevel;

    @SerializedName("nextAchievementLevelURL")
    @Expose
    private String nextAchievementLevelURL;

    /**
     * Defaults to 0 like totalPoints, so a missing key reads as 0 rather than null.
     */
    @SerializedName("pointsToNextAchievementLevel")
    @Expose
    private Integer pointsToNextAchievementLevel = 0;


    @SerializedName("developerAppVersion")
    @Expose
    private String developerAppVersion;

    @SerializedName("developerAppURL")
    @Expose
    private String developerAppURL;

    /**
     * Returns the boxed value: false unless the JSON or setSuccess stored something else, and
     * setSuccess(null) makes it null, so Boolean.TRUE.equals avoids the NullPointerException that
     * unboxing would throw.
     */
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

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPrimaryEmail() {
        return primaryEmail;
    }

    public void setPrimaryEmail(String primaryEmail) {
        this.primaryEmail = primaryEmail;
    }

    /**
     * Getter names keep the is-prefix of the field, giving getIsEmployee rather than isEmployee.
     * The JSON mapping does not depend on these method names, since Gson reads and writes the
     * fields directly.
     */
    public Boolean getIsEmployee() {
        return isEmployee;
    }

    public void setIsEmployee(Boolean isEmployee) {
        this.isEmployee = isEmployee;
    }

    public Boolean getIsRetailer() {
        return isRetailer;
    }

    public void setIsRetailer(Boolean isRetailer) {
        this.isRetailer = isRetailer;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getProfileImageURL() {
        return profileImageURL;
    }

    public void setProfileImageURL(String profileImageURL) {
        this.profileImageURL = profileImageURL;
    }

    public Integer getTotalPoints() {
        return totalPoints;
    }

    public void setTotalPoints(Integer totalPoints) {
        this.totalPoints = totalPoints;
    }

    public String getAchievementLevel() {
        return achievementLevel;
    }

    public void setAchievementLevel(String achievementLevel) {
        this.achievementLevel = achievementLevel;
    }

    public String getAchievementLevelURL() {
        return achievementLevelURL;
    }

    public void setAchievementLevelURL(String achievementLevelURL) {
        this.achievementLevelURL = achievementLevelURL;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getBackgroundImageURL() {
        return backgroundImageURL;
    }

    public void setBackgroundImageURL(String backgroundImageURL) {
        this.backgroundImageURL = backgroundImageURL;
    }

    public String getPromotionBanner() {
        return promotionBanner;
    }

    public void setPromotionBanner(String promotionBanner) {
        this.promotionBanner = promotionBanner;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getOutletCode() {
        return outletCode;
    }

    public void setOutletCode(String outletCode) {
        this.outletCode = outletCode;
    }

    public Integer getUserRank() {
        return userRank;
    }

    public void setUserRank(Integer userRank) {
        this.userRank = userRank;
    }

    public String getNextAchievementLevel() {
        return nextAchievementLevel;
    }

    public void setNextAchievementLevel(String nextAchievementLevel) {
        this.nextAchievementLevel = nextAchievementLevel;
    }

    public String getNextAchievementLevelURL() {
        return nextAchievementLevelURL;
    }

    public void setNextAchievementLevelURL(String nextAchievementLevelURL) {
        this.nextAchievementLevelURL = nextAchievementLevelURL;
    }

    public Integer getPointsToNextAchievementLevel() {
        return pointsToNextAchievementLevel;
    }

    public void setPointsToNextAchievementLevel(Integer pointsToNextAchievementLevel) {
        this.pointsToNextAchievementLevel = pointsToNextAchievementLevel;
    }

    public Boolean getNotification() {
        return notification;
    }

    public void setNotification(Boolean notification) {
        this.notification = notification;
    }

    public Integer getServiceFrequency() {
        return serviceFrequency;
    }

    public void setServiceFrequency(Integer serviceFrequency) {
        this.serviceFrequency = serviceFrequency;
    }

    public Boolean getRunAsService() {
        return runAsService;
    }

    public void setRunAsService(Boolean runAsService) {
        this.runAsService = runAsService;
    }

    public Boolean getUseGpsService() {
        return useGpsService;
    }

    public void setUseGpsService(Boolean useGpsService) {
        this.useGpsService = useGpsService;
    }

    public Boolean getEnablePushNotification() {
        return enablePushNotification;
    }

    public void setEnablePushNotification(Boolean enablePushNotification) {
        this.enablePushNotification = enablePushNotification;
    }

    public String getServerType() {
        return ServerType;
    }

    /**
     * Assigns without this. because the lowercase parameter name differs from the capitalised
     * field, so nothing is shadowed; the same holds for the setters of the four other capitalised
     * fields below.
     */
    public void setServerType(String serverType) {
        ServerType = serverType;
    }

    public String getPushNotificationTime() {
        return pushNotificationTime;
    }

    public void setPushNotificationTime(String pushNotificationTime) {
        this.pushNotificationTime = pushNotificationTime;
    }

    public String getTermsAndConditions() {
        return TermsAndConditions;
    }

    public void setTermsAndConditions(String termsAndConditions) {
        TermsAndConditions = termsAndConditions;
    }

    public String getPrivacyPolicyUrl() {
        return PrivacyPolicyUrl;
    }

    public void setPrivacyPolicyUrl(String privacyPolicyUrl) {
        PrivacyPolicyUrl = privacyPolicyUrl;
    }

    public String getTermsAndConditionsUrl() {
        return TermsAndConditionsUrl;
    }

    public void setTermsAndConditionsUrl(String termsAndConditionsUrl) {
        TermsAndConditionsUrl = termsAndConditionsUrl;
    }

    public String getHelpLinkUrl() {
        return HelpLinkUrl;
    }

    public void setHelpLinkUrl(String helpLinkUrl) {
        HelpLinkUrl = helpLinkUrl;
    }

    public String getDeveloperAppVersion() {
        return developerAppVersion;
    }

    public void setDeveloperAppVersion(String developerAppVersion) {
        this.developerAppVersion = developerAppVersion;
    }

    public String getDeveloperAppURL() {
        return developerAppURL;
    }

    public void setDeveloperAppURL(String developerAppURL) {
        this.developerAppURL = developerAppURL;
    }
}
