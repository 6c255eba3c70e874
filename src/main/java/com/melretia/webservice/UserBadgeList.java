/*
 * Field names for the badge list request; isRemaining takes the string "true".
 */
package com.melretia.webservice;

public final class UserBadgeList extends WebConfig {

	public static final class RQ_KEY {
		public final static String AUTHTOKEN = "authToken";
		public final static String ISREMAINING = "isRemaining";
	}

	public static final class RQ_VALUE {
		public final static String ISREMAINING_TRUE = "true";
	}
}
