package com.melretia.webserviceretailer;

import com.melretia.webservice.WebConfig;

/**
 * <h>InfoCoolerStatus</h>
 */
public final class InfoCoolerStatus extends WebConfig {
    /**
     * <code>RQ_KEY</code>  holds keys based on api specification
     */
    public static final class RQ_KEY {
        public static final String AUTHTOKEN = "authToken";
        public static final String OUTLETCODE = "outletCode";
        /**
         * Key names are case-sensitive and sent as written. RQ_VALUE below defines only ONE for
         * this request.
         */
        public static final String ISHOURLY = "isHourly";
    }

    /**
     * <code>RQ_VALUE</code>  holds values based on api specification
     */
    public static final class RQ_VALUE {
        /**
         * This is the string "1", not an int or a boolean.
         */
        public static final String ONE = "1";
    }
}
