/*
 * Single field for the survey list request: authToken.
 */
package com.melretia.webservice;

public final class SurveyList extends WebConfig {

    public static final class RQ_KEY {
        public final static String AUTHTOKEN = "authToken";
    }

    public static final class RQ_VALUE {

    }
}
