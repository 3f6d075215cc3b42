package com.mob.bbssdk.core;

import com.mob.bbssdk.ApiException;
import com.mob.bbssdk.model.User;

/**
 * Stores the logged-in user, token and device id (duid); held via UserSessionHolder.
 */
public interface UserSession {

	User getUser() throws ApiException;

	void setUser(User user);

	String getToken();

	void setToken(String token);

	void setDuid(String duid);

	String getDuid();

}
