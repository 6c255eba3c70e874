/*
 * Field name and platform value sent with the app info request, on top of WebConfig.
 */
package com.melretia.webservice;

public final class InfoApp extends WebConfig {

    public static final class RQ_KEY {
        public static final String OS = "os";
    }

    public static final class RQ_VALUE {
        public final static String ANDROID = "android";
    }
}
