/*
 * Single field for the profile request: authToken.
 */
package com.melretia.webservice;

public final class UserProfile extends WebConfig {

	public static final class RQ_KEY {
		public final static String AUTHTOKEN = "authToken";
	}

	public static final class RQ_VALUE {

	}
}
