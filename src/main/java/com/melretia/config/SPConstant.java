/*
 * Gathers the name of a SharedPreferences file and the key strings used in it: login response,
 * auth token and credentials, user name prefix data, user flags, cached home and location
 * responses, the last home time and position, and once-a-day markers.
 */
package com.melretia.config;

public final class SPConstant {
    public static final String SHAREDPREFERENCES = "CocoColaSharedpreferences";
    public static final String USERLOGIN_RESPONSE = "sp_userlogin_response";
    public static final String AUTHTOKEN = "sp_authtoken";
    public static final String PASSWORD = "sp_password";
    public static final String USERNAME = "sp_username";
    public static final String PREFIX_USERNAME = "sp_prefix_username";
    public static final String PREFIX_INDEX = "sp_prefix_index";
    public static final String PRIMARY_EMAIL = "sp_primaryemail";
    public static final String FIRSTNAME = "sp_firstname";
    public static final String IMAGE_UPLOADED_TIMESTAMP = "sp_imageuploadedtimestamp";
    public static final String ISRETAILER = "sp_isretailer";
    public static final String ISEMPLOYEE = "sp_isemployee";
    public static final String USERHOME_RESPONSE = "sp_userhome_response";
    public static final String LOCATIONLIST_RESPONSE = "sp_locationlist_response";
    public static final String LASTHOME_DATETIME = "sp_lasthome_datetime";
    public static final String LASTHOME_LATITUDE = "sp_lasthome_latitude";
    public static final String LASTHOME_LONGITUDE = "sp_lasthome_longitude";
    public static final String ONCE_IN_A_DAY = "sp_onceinaday";
    /**
     * A format pattern rather than a finished key: String.format with a location id fills %s, so
     * an id of 42 gives splid42 and each location gets its own key.
     */
    public static final String ONCE_IN_A_DAY_TIME_STAMP_WITH_LOCATIONID = "splid%s";

}
