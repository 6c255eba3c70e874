/*
 * Field names for the login request and one fixed value kept as a string.
 */
package com.melretia.webservice;

public final class UserLogin extends WebConfig {

    public static final class RQ_KEY {
        public final static String EMAIL = "Email";
        public final static String PASSWORD = "Password";
        public final static String APPINFO = "AppInfo";
        public final static String USERNAME = "userName";
        /**
         * userName and language start lowercase while the other keys here are capitalized.
         */
        public final static String LANGUAGE = "language";

    }
    public static final class RQ_VALUE {
        public static final String SOCIALKEY = "1112";
    }
}
