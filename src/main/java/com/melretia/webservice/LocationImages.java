/*
 * Field names for the location images request: an auth token and a location id.
 */
package com.melretia.webservice;

public final class LocationImages extends WebConfig {

    public static final class RQ_KEY {
        public static final String AUTHTOKEN = "authToken";
        public static final String LOCATIONID = "LocationId";
    }

    public static final class RQ_VALUE {

    }
}
