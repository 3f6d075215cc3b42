/*
 * Persists the signed-in user, that user's access token and the device id in shared preferences
 * through a process-wide singleton. The user and the device id live in the "bbs_sdk" store. The
 * token lives in a store named after the current user, so each user keeps a separate token. Both
 * stores open lazily and need MobSDK.init first, and reads and writes go through one lock.
 */
package com.mob.bbssdk.core.impl;

import android.text.TextUtils;

import com.mob.MobSDK;
import com.mob.bbssdk.ApiException;
import com.mob.bbssdk.core.UserSession;
import com.mob.bbssdk.model.User;
import com.mob.tools.utils.SharePrefrenceHelper;

public class LocalSessionStore implements UserSession {

	private static LocalSessionStore INSTANCE;
	private final Object LOCKER = new Object ();

	private LocalSessionStore() {
	}

	public static synchronized LocalSessionStore getInstance() {
		if (null == INSTANCE) {
			INSTANCE = new LocalSessionStore();
		}
		return INSTANCE;
	}

	private SharePrefrenceHelper userPrefs;
	private SharePrefrenceHelper tokenPrefs;

	private void checkContext() {
		if (null == MobSDK.getContext()) {
			throw new RuntimeException ("Please call MobSDK.init(Context) before any action.");
		}
	}

	private void initUserPrefs() {
		checkContext ();
		if (null == userPrefs) {
			synchronized (LOCKER) {
				if (null == userPrefs) {
					userPrefs = new SharePrefrenceHelper(MobSDK.getContext());
					userPrefs.open("bbs_sdk", 1);
				}
			}
		}
	}

	private void initTokenPrefs() {
		// The token store is named "bbs_user_" plus the stored user's name, or a fixed placeholder
		// when no user is stored. LOCKER is reentrant, so the nested getUser call does not block.
		if (null == tokenPrefs) {
			initUserPrefs ();
			synchronized (LOCKER) {
				if (null == tokenPrefs) {
					String prefName = "bbs_user_";
					User user;
					try {
						user = getUser ();
					} catch (Exception e) {
						user = null;
					}
					String userName = "$$_user_null_$$";
					if (null != user) {
						userName = user.userName;
					}
					prefName += userName;
					tokenPrefs = new SharePrefrenceHelper(MobSDK.getContext());
					tokenPrefs.open(prefName, 1);
				}
			}
		}
	}

	@Override
	public User getUser() throws ApiException {
		initUserPrefs ();
		User ret;
		synchronized (LOCKER) {
			// When no user is stored this throws ApiException, so callers never receive null.
			ret = (User) userPrefs.get("buffered_user");
			if (null == ret) {
				throw new ApiException();
			}
		}
		return ret;
	}

	@Override
	public void setUser(User user) {
		initUserPrefs ();
		synchronized (LOCKER) {
			if (null == user) {
				// The token is cleared before the user is removed, so a token store opened here is
				// still named for the outgoing user.
				clearAccessToken();
				userPrefs.remove("buffered_user");
			} else {
				userPrefs.put("buffered_user", user);
			}
			// Dropping the store makes the next token access reopen it under the new user's name.
			tokenPrefs = null;
		}
	}

	@Override
	public String getToken() {
		String ret;
		synchronized (LOCKER) {
			initTokenPrefs ();
			ret = tokenPrefs.getString("access_token");
		}
		return ret;
	}

	@Override
	public void setToken(String accessToken) {
		synchronized (LOCKER) {
			initTokenPrefs ();
			tokenPrefs.putString("access_token", accessToken);
		}
	}

	private void clearAccessToken() {
		initTokenPrefs ();
		synchronized (LOCKER) {
			tokenPrefs.remove("access_token");
		}
	}


	@Override
	public void setDuid(String duid) {
		initUserPrefs ();
		// A null or empty id removes the stored one.
		if (TextUtils.isEmpty(duid)) {
			synchronized (LOCKER) {
				userPrefs.remove("commons_duid");
			}
		} else {
			synchronized (LOCKER) {
				userPrefs.putString("commons_duid", duid);
			}
		}
	}

	@Override
	public String getDuid() {
		initUserPrefs ();
		String ret = null;
		synchronized (LOCKER) {
			ret = userPrefs.getString("commons_duid");
		}
		return ret;
	}
}
