/*
 * Single field for removing the profile picture: authToken.
 */
package com.melretia.webservice;

public final class UserRemoveProfilePicture extends WebConfig {

    public static final class RQ_KEY {
        public final static String AUTHTOKEN = "authToken";
    }

    public static final class RQ_VALUE {

    }
}
