/*
 * Field names for resetting a password: Email and Password.
 */
package com.melretia.webservice;

public final class UserResetPassword extends WebConfig {

	public static final class RQ_KEY {
		public final static String EMAIL = "Email";
		public final static String PASSWORD = "Password";
	}

	public static final class RQ_VALUE {

	}

}
