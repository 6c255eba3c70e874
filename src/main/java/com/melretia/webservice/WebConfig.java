/*
 * Base class of the per-endpoint request classes: it holds server message texts, a check for the
 * no-permission message, builders that join a server prefix, a controller directory and an
 * endpoint path into a full URL, and the endpoint path constants. Subclasses in this package add
 * nested RQ_KEY and RQ_VALUE holders.
 */
package com.melretia.webservice;

import com.melretia.config.UrlPrefixUtils;

import org.apache.http.util.TextUtils;

public abstract class WebConfig {

    /**
     * Message texts; only NO_PERMISSION is checked in this class, by NoPermission.
     */
    public static final String TOKEN_NOT_VALID = "Token not valid";
    public static final String OUTDATED = "Survey or Survey Question Outdated";
    public static final String NO_PERMISSION = "You do not have permission to view this directory or page.";

    /**
     * Returns true only when message is non-empty and equals NO_PERMISSION ignoring case; the
     * emptiness test runs first so equalsIgnoreCase is reached only for a non-empty message.
     */
    public static final boolean NoPermission(String message) {

        boolean isNoPermission = !TextUtils.isEmpty(message) && message.equalsIgnoreCase(NO_PERMISSION);
        return isNoPermission;
    }

    /**
     * An absolute URL, not joined to a server prefix; String.format fills the first %s with
     * latitude and the second with longitude, in the order of the latlng parameter.
     */
    public static final String WS_MAP_GEOCODE = "https://maps.googleapis.com/maps/api/geocode/json?latlng=%s,%s";


    /**
     * Both directories begin and end with a slash, so endpoint paths below are written without a
     * leading slash.
     */
    private static final String PORT_DIR_V1 = "/controllers/consumer/";
    private static final String PORT_DIR_V2 = "/controllers/consumerV2/";

    // Full service URL on the selected server, V1 controllers
    public static final String getURIV1(int prefix_index, String webservice_name) {
        // Example: getURIV1(i, WS_USER_LOGIN) yields the server URL for index i followed by
        // /controllers/consumer/user/login.
        return UrlPrefixUtils.getServerURL(prefix_index) + PORT_DIR_V1 + webservice_name;
    }

    // Full service URL on the selected server, V2 controllers
    public static final String getURIV2(int prefix_index, String webservice_name) {
        // Example: getURIV2(i, WS_SURVEY_SAVE) yields the server URL for index i followed by
        // /controllers/consumerV2/survey/save.
        return UrlPrefixUtils.getServerURL(prefix_index) + PORT_DIR_V2 + webservice_name;
    }

    /**
     * Relative endpoint paths passed as webservice_name to getURIV1 or getURIV2; which version an
     * endpoint uses is chosen by the caller.
     */
    public static final String WS_USER_HOME = "user/home";
    public static final String WS_USER_LOGIN = "user/login";
    public static final String WS_INFO_APP = "info/app";
    public static final String WS_USER_RESETPASSWORD = "user/resetPassword";
    public static final String WS_USER_FORGOTPASSWORD = "user/forgotpassword";
    public static final String WS_USER_LOGOUT = "user/logout";
    public static final String WS_USER_PROFILE = "user/profile";
    public static final String WS_USER_REMOVEPROFILEPICTURE = "user/removeProfilePicture";
    public static final String WS_USER_UPDATE = "user/update";
    public static final String WS_USER_REGISTRATION = "user/registration";
    public static final String WS_USER_BADGE_LIST = "user/badgeList";
    public static final String WS_INFO_GETLEADERBOARD = "info/getLeaderBoard";
    public static final String WS_INFO_COOLERSTATUS = "info/coolerStatus";
    public static final String WS_INFO_LOCATION = "info/location";
    public static final String WS_LOCATION_SEARCH = "location/search";
    public static final String WS_COOLERIMAGE_SAVE = "coolerImage/save";
    public static final String WS_LOCATION_IMAGES = "location/images";
    public static final String WS_UPLOAD_LOCATIONIMAGE = "upload/locationImage";
    public static final String WS_OOSSKU_DETAIL = "oosSku/detail";
    public static final String WS_ORDER_ADD = "order/add";
    public static final String WS_ORDER_LIST = "order/list";
    public static final String WS_ORDER_DETAILS = "order/details";
    public static final String WS_SURVEY_LIST = "survey/list";
    public static final String WS_SURVEY_DETAIL = "survey/detail";
    public static final String WS_SURVEY_SAVE = "survey/save";

    public static final String WS_SURVEY_QUESTION = "survey/question";
    public static final String WS_PROSPECT_HISTORY_LIST = "prospect/list";
    public static final String WS_PROSPECT_DETAIL = "prospect/detail";
    public static final String WS_PROSPECT_SAVE = "prospect/save";
    public static final String WS_PRODUCTS_LIST = "products/list";
    public static final String WS_POINTS_LIST = "points/list";
}
