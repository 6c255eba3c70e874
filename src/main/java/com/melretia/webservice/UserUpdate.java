/*
 * Field names for updating a user: token, file, first and last name, and password.
 */
package com.melretia.webservice;

public final class UserUpdate extends WebConfig {

	public static final class RQ_KEY {

		public final static String AUTHTOKEN = "authToken";
		public final static String FILE = "file";
		public final static String FIRSTNAME = "firstName";
		public final static String LASTNAME = "lastName";
		/**
		 * Password is capitalized while the other keys here start lowercase.
		 */
		public final static String PASSWORD = "Password";
	}

	public static final class RQ_VALUE {

	}

}
