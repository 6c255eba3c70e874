package com.melretia.webserviceretailer;

import com.melretia.webservice.WebConfig;

/**
 * <h>CoolerImageSave</h>
 */
public final class CoolerImageSave extends WebConfig {
    /**
     * <code>RQ_KEY</code>  holds keys based on api specification
     */
    public static final class RQ_KEY {
        public static final String AUTHTOKEN = "authToken";
        public static final String OUTLETCODE = "outletCode";
        /**
         * Key for the uploaded file part. Like the other keys, the server matches it exactly as
         * written, case included.
         */
        public static final String FILE = "file";
    }

    /**
     * <code>RQ_VALUE</code>  holds values based on api specification
     */
    public static final class RQ_VALUE {
    }
}
