package com.mob.bbssdk;

import com.mob.MobSDK;
import com.mob.bbssdk.api.ForumAPI;
import com.mob.bbssdk.api.UserAPI;
import com.mob.bbssdk.core.impl.LocalSessionStore;
import com.mob.bbssdk.model.ForumThread;
import com.mob.bbssdk.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import forumservice.ForumServer;

/**
 * Starts the stand-in service and the SDK as an app does; each test gets a fresh service and store.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

	public static final String SECRET = "test-secret-0123456789";
	protected ForumServer service;
	protected String url;
	protected ForumAPI forum;
	protected UserAPI users;

	/** What a call handed to its callback. */
	public static class Result<T> implements APICallback<T> {
		public T value;
		public int status;
		public Throwable error;
		public int calls;

		public void onSuccess(API api, int action, T res) {
			value = res;
			calls++;
		}

		public void onError(API api, int action, int status, Throwable res) {
			this.status = status;
			error = res;
			calls++;
		}

		public T ok() {
			if (error != null) {
				throw new AssertionError(status + ": " + error.getMessage(), error);
			}
			return value;
		}
	}

	@Before
	public void startService() throws Exception {
		service = new ForumServer(SECRET);
		url = service.start();
		System.setProperty("bbssdk.api.url", url);
		System.setProperty("bbssdk.upload.url", url);
		restartApp();
	}

	@After
	public void stopService() {
		service.stop();
	}

	/** As after a restart of the app: BBSSDK's manager and the session store are made anew. */
	protected void restartApp() throws Exception {
		for (Field f : new Field[] {BBSSDK.class.getDeclaredField("manager"),
				LocalSessionStore.class.getDeclaredField("INSTANCE")}) {
			f.setAccessible(true);
			f.set(null, null);
		}
		MobSDK.init(RuntimeEnvironment.getApplication(), "test-appkey", SECRET);
		forum = BBSSDK.getApi(ForumAPI.class);
		users = BBSSDK.getApi(UserAPI.class);
	}

	/** Registers name (password name-pass, email name@mail.org), which signs it in. */
	protected User signUp(String name) {
		Result<User> r = new Result<>();
		users.register(name, name + "-pass", name + "@mail.org", true, r);
		return r.ok();
	}

	protected ForumThread newThread(String subject) {
		Result<ForumThread> r = new Result<>();
		forum.createThread(2, subject, "About " + subject, true, r);
		return r.ok();
	}
}
