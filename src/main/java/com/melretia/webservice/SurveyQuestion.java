/*
 * Field names and fixed id strings for the survey question request.
 */
package com.melretia.webservice;

public class SurveyQuestion extends WebConfig {

    public static final class RQ_KEY {
        public final static String AUTHTOKEN = "authToken";
        public final static String LOCATIONID = "locationId";
        public static final String CATEGORYID = "CategoryId";
        /**
         * This endpoint names the survey type field typeId, whereas SurveySave uses surveyTypeId.
         */
        public static final String SURVEYTYPEID = "typeId";

    }

    public static final class RQ_VALUE {

        public final static String CATEGORYID_CONSUMER = "4220";
        public final static String CATEGORYID_CUSTOMER = "4221";
        public final static String CATEGORYID_EMPLOYEE = "4219";

        /**
         * These two type ids repeat in SurveySave.RQ_VALUE, so a change here must be mirrored
         * there.
         */
        public final static String SURVEYTYPEID_FEEDBACK_SURVEY = "4195";
        public final static String SURVEYTYPEID_PROSPECT = "4196";
    }
}
