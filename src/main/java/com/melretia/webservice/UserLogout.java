/*
 * Single field for a logout request: AuthToken, capitalized.
 */
package com.melretia.webservice;

public final class UserLogout extends WebConfig {

	public static final class RQ_KEY {
		public final static String AUTHTOKEN = "AuthToken";
	}

	public static final class RQ_VALUE {

	}

}
