/*
 * Request field names for the location info call, plus the int values for IsByTagId.
 */
package com.melretia.webservice;

public final class InfoLocation extends WebConfig {

    public static final class RQ_KEY{
        public final static String AUTHTOKEN = "authToken";
        public final static String ISBYTAGID = "IsByTagId";
        public final static String OUTLETCODE = "OutletCode";
        public final static String TAGID = "TagId";
    }

    public static final class RQ_VALUE {
        /**
         * The IsByTagId values are ints: 0 goes with OutletCode, 1 with TagId.
         */
        public final static int ISBYTAGID_WITH_OUTLETCODE = 0, ISBYTAGID_WITH_TAGID =  1;
    }
}
