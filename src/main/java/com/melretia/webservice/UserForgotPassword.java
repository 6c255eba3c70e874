/*
 * Single field for a forgot-password request: the Email.
 */
package com.melretia.webservice;

public final class UserForgotPassword extends WebConfig {

	public static final class RQ_KEY {
		public final static String EMAIL = "Email";
	}

	public static final class RQ_VALUE {

	}

}
