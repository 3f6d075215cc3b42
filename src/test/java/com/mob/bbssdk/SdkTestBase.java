package com.mob.bbssdk;

import android.util.Base64;

import com.mob.MobSDK;
import com.mob.bbssdk.api.ForumAPI;
import com.mob.bbssdk.api.UserAPI;
import com.mob.bbssdk.api.forum.BaseApi;
import com.mob.bbssdk.core.HttpExecutor;
import com.mob.bbssdk.core.RequestData;
import com.mob.bbssdk.core.ResponseData;
import com.mob.bbssdk.core.impl.LocalSessionStore;
import com.mob.bbssdk.core.impl.ResponseHandler;
import com.mob.bbssdk.model.ForumThread;
import com.mob.bbssdk.model.User;
import com.mob.tools.utils.Data;
import com.mob.tools.utils.Hashon;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import forumservice.ForumServer;

/**
 * Starts the stand-in service and the SDK as an app does; each test gets a fresh service and store.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

	/**
	 * Needs at least 16 characters, since FakeTransport cuts its AES-128 key from the start and
	 * substring would throw otherwise.
	 */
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
		/**
		 * Counts successes and errors alike, so a waiting loop stops on either.
		 */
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
				// A failed call fails the test here, with its status, rather than later on a null
				// value.
				throw new AssertionError(status + ": " + error.getMessage(), error);
			}
			return value;
		}
	}

	/**
	 * Keeps each request's URL and decoded params, waits for gate when set, then fails with
	 * failure or answers reply, encoded as the service does.
	 */
	public static class FakeTransport implements HttpExecutor {
		/**
		 * Copy-on-write lists, because execute may run on SDK worker threads while the test reads
		 * them.
		 */
		public final List<String> urls = new CopyOnWriteArrayList<>();
		public final List<Map<String, Object>> sent = new CopyOnWriteArrayList<>();
		public String reply = "{\"status\": 200, \"res\": {}}";
		public Throwable failure;
		public CountDownLatch gate;

		public ResponseData execute(int method, String url, RequestData req) throws Throwable {
			String key = SECRET.substring(0, 16);
			urls.add(url);
			// The request body is Base64 without line breaks over AES-128 data holding JSON.
			sent.add(new Hashon().fromJson(Data.AES128Decode(key, Base64.decode(req.body, Base64.NO_WRAP))));
			if (gate != null) {
				// The wait is capped at 5 s, and its result is ignored, so after a timeout the
				// request goes on.
				gate.await(5, TimeUnit.SECONDS);
			}
			if (failure != null) {
				throw failure;
			}
			ResponseData res = new ResponseData();
			res.statusCode = 200;
			// The HTTP status is always 200; the SDK status travels inside the JSON reply.
			res.body = Base64.encodeToString(Data.AES128Encode(key, reply), Base64.NO_WRAP);
			return res;
		}
	}

	@Before
	public void startService() throws Exception {
		service = new ForumServer(SECRET);
		url = service.start();
		// Set before restartApp so the new APIs reach this test's service.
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
		// Clears the static singletons by field name so MobSDK.init builds fresh ones. Renaming
		// either field makes this throw NoSuchFieldException.
		for (Field f : new Field[] {BBSSDK.class.getDeclaredField("manager"),
				LocalSessionStore.class.getDeclaredField("INSTANCE")}) {
			f.setAccessible(true);
			f.set(null, null);
		}
		MobSDK.init(RuntimeEnvironment.getApplication(), "test-appkey", SECRET);
		forum = BBSSDK.getApi(ForumAPI.class);
		users = BBSSDK.getApi(UserAPI.class);
	}

	/** Sends the calls of forum and users through a FakeTransport instead of the service. */
	protected FakeTransport fakeTransport() {
		// Only the current two API objects are redirected; a later restartApp goes back to the
		// real service.
		FakeTransport fake = new FakeTransport();
		((BaseApi) users).setRequester(new ResponseHandler(fake));
		((BaseApi) forum).setRequester(new ResponseHandler(fake));
		return fake;
	}

	/** Registers name (password name-pass, email name@mail.org), which signs it in. */
	protected User signUp(String name) {
		Result<User> r = new Result<>();
		// Registering signs the user in, replacing whoever was signed in.
		users.register(name, name + "-pass", name + "@mail.org", true, r);
		return r.ok();
	}

	protected ForumThread newThread(String subject) {
		Result<ForumThread> r = new Result<>();
		// The message is "About " + subject, which the tests check.
		forum.createThread(2, subject, "About " + subject, true, r);
		return r.ok();
	}
}
