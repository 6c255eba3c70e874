/*
 * Field names for uploading a location image, with the main-image flag given as string values.
 */
package com.melretia.webservice;

public final class UploadLocationImage extends WebConfig {

    public static final class RQ_KEY {
        public final static String AUTHTOKEN = "authToken";
        public final static String LOCATIONID = "locationId";
        public final static String ISMAINIMAGE = "isMainImage";
        public final static String FILE = "file";
    }

    public static final class RQ_VALUE {
        /**
         * The flag goes out as the text "true" or "false", not a boolean.
         */
        public final static String TRUE = "true";
        public final static String FALSE = "false";
    }
}
