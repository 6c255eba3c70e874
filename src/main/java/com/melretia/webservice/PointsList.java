/*
 * Only field for the points list request: the token, spelled AuthToken here.
 */
package com.melretia.webservice;

public final class PointsList extends WebConfig {

    public static final class RQ_KEY {
        public static final String AUTHTOKEN = "AuthToken";
    }

    public static final class RQ_VALUE {

    }
}
