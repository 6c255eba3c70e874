/*
 * Field names for submitting a new prospect, covering outlet and contact text, photos, time and
 * coordinates, plus a fixed active flag.
 */
package com.melretia.webservice;

public final class SubmitNewProspect extends WebConfig {

    public static final class RQ_KEY {
        public final static String AUTHTOKEN = "authToken";
        public final static String OUTLETNAME = "outletName";
        public final static String PROSPECTDETAIL = "prospectDetail";
        public final static String PHOTOSOFOUTLET = "PhotosOfOutlet";
        public final static String FILE = "file";
        public final static String CONTACTNAME = "contactName";
        public final static String CONTACTNUMBER = "contactNumber";
        public final static String CONTACTADDRESS = "contactAddress";
        /**
         * The constant is NOTES but the field name sent is the singular note.
         */
        public final static String NOTES = "note";
        public final static String PROSPECTDATETIME = "prospectDateTime";
        public final static String LATITUDE = "Latitude";
        public final static String LONGITUDE = "Longitude";
    }

    public static final class RQ_VALUE {
        /**
         * The active flag is the string "true", not a boolean.
         */
        public final static String ISACTIVE = "true";
    }
}
