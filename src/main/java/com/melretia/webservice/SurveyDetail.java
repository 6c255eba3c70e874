/*
 * Field names for fetching one survey: auth token and survey id.
 */
package com.melretia.webservice;

public final class SurveyDetail extends WebConfig {

    public static final class RQ_KEY {
        public final static String AUTHTOKEN = "authToken";
        public final static String SURVEYID = "surveyId";
    }

    public static final class RQ_VALUE {

    }
}
