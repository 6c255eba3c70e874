/*
 * Field names for registering a user: an uploaded file, identity and contact text, password, birth
 * date, social keys, a push key, language and coordinates, plus the active flag value.
 */
package com.melretia.webservice;

public final class UserRegistration extends WebConfig {

	public static final class RQ_KEY {

		public final static String FILE = "file";
		public final static String USERNAME = "UserName";
		public final static String FIRSTNAME = "FirstName";
		public final static String LASTNAME = "LastName";
		public final static String PASSWORD = "Password";
		public final static String PRIMARYEMAIL = "PrimaryEmail";
		public final static String CONTACTNUMBER = "ContactNumber";
		public final static String BIRTHDATE = "BirthDate";
		public final static String ISACTIVE = "IsActive";
		public final static String FACEBOOKKEY = "FacebookKey";
		public final static String GOOGLEKEY = "GoogleKey";
		public final static String TWITTERKEY = "TwitterKey";
		public final static String YAMMERKEY = "YammerKey";
		public final static String PUSHNOTIFICATIONKEY = "PushNotificationKey";
		/**
		 * language, latitude and longitude are lowercase unlike the other keys here.
		 */
		public final static String LANGUAGE = "language";
		public final static String LATITUDE = "latitude";
		public final static String LONGITUDE = "longitude";

	}

	public static final class RQ_VALUE {
		/**
		 * The active value is the string "true", not a boolean.
		 */
		public final static String ISACTIVE = "true";
	}

}
