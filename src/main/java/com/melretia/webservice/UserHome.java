/*
 * Field names for the home request: token, coordinates, a last-sent marker and the page.
 */
package com.melretia.webservice;

public final class UserHome extends WebConfig {

    public static final class RQ_KEY {
        public final static String AUTHTOKEN = "AuthToken";
        public final static String LATITUDE = "Latitude";
        public final static String LONGITUDE = "Longitude";
        public final static String LASTSENTON = "LastSentOn";
        /**
         * Written pageNo here, unlike PageNo in LocationSearch.
         */
        public final static String PAGENO = "pageNo";
    }

    public static final class RQ_VALUE {

    }
}
