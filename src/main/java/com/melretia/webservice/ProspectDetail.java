/*
 * Field names for fetching one prospect: auth token and prospect id.
 */
package com.melretia.webservice;

public class ProspectDetail extends WebConfig {

    public static final class RQ_KEY {
        public final static String AUTHTOKEN = "authToken";
        public final static String PROSPECTID = "prospectId";
    }

    public static final class RQ_VALUE {

    }
}
