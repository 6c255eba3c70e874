/*
 * Request field names and int codes for the location search call; keys here are capitalized,
 * unlike the lowercase authToken used by several other endpoints.
 */
package com.melretia.webservice;

public final class LocationSearch extends WebConfig {

    public static final class RQ_KEY {
        public static final String AUTHTOKEN = "AuthToken";
        public static final String LATITUDE = "Latitude";
        public static final String LONGITUDE = "Longitude";
        public static final String OUTLETCODE = "OutletCode";
        public static final String LOCATIONNAME = "LocationName";
        public static final String ADDRESS = "Address";
        public static final String POSTALCODE = "PostalCode";
        public static final String SALESREP = "SalesRep";
        public static final String PAGENO = "PageNo";
    }

    public static final class RQ_VALUE {
        /**
         * Filter codes run from 1 to 5, so none of them is 0.
         */
        public final static int FILTER_CUSTOMER = 1, FILTER_OUTLETCODE =  2, FILTER_ADDRESS =  3, FILTER_POSTALCODE =  4, FILTER_SALESREP =  5;
        /**
         * Paging starts at 0 for PageNo.
         */
        public final static int FIRST_PAGE = 0;
    }
}
