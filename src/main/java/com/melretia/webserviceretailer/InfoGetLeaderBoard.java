package com.melretia.webserviceretailer;

import com.melretia.webservice.WebConfig;

/**
 * <h>InfoGetLeaderBoard</h>
 */
public final class InfoGetLeaderBoard extends WebConfig {
    /**
     * <code>RQ_KEY</code>  holds keys based on api specification
     */
    public static final class RQ_KEY {
        /**
         * This is the only key defined for this request. Unlike the sibling requests, it has no
         * outletCode key.
         */
        public static final String AUTHTOKEN = "authToken";
    }

    /**
     * <code>RQ_VALUE</code>  holds values based on api specification
     */
    public static final class RQ_VALUE {
    }
}
