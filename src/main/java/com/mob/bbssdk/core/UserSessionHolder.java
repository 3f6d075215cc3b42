/*
 * Static slot for the UserSession that ApiManager installs during init. getUserSession throws
 * RuntimeException until then, and a later set replaces the stored session.
 */
package com.mob.bbssdk.core;

public class UserSessionHolder {

	protected static UserSession userSession;

	public static void setUserSession(UserSession userSession) {
		UserSessionHolder.userSession = userSession;
	}

	public static UserSession getUserSession() {
		if (userSession == null) {
			throw new RuntimeException("Please invoke init before");
		}
		return userSession;
	}

}
