package com.melretia.webserviceretailer;

import com.melretia.webservice.WebConfig;

/**
 * <h>OosSkuDetail</h>
 */
public final class OosSkuDetail extends WebConfig {
    /**
     * <code>RQ_KEY</code>  holds keys based on api specification
     */
    public static final class RQ_KEY {
        /**
         * These are the same two keys the ProductsList and OrderList requests define. Spelling and
         * case must match the server exactly.
         */
        public static final String AUTHTOKEN = "authToken";
        public static final String OUTLETCODE = "outletCode";
    }

    /**
     * <code>RQ_VALUE</code>  holds values based on api specification
     */
    public static final class RQ_VALUE {
    }
}
