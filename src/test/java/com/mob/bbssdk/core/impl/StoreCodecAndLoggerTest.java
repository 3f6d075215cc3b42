/*
 * Tests three parts of core.impl: LocalSessionStore keeping a token for each user and keeping the
 * device id, ParamsCodec decoding the bodies it encodes, and SdkLogger splitting long messages
 * into chunks.
 */
package com.mob.bbssdk.core.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mob.bbssdk.SdkTestBase;
import com.mob.bbssdk.core.ResponseData;
import com.mob.bbssdk.model.User;
import com.mob.tools.utils.Hashon;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;

public class StoreCodecAndLoggerTest extends SdkTestBase {

	private static User user(String name) {
		User user = new User();
		user.userName = name;
		return user;
	}

	@Test
	public void tokenIsKeptPerUserAndClearedWithIt() {
		LocalSessionStore store = LocalSessionStore.getInstance();
		// A token belongs to the user set before it. Switching to bob hides ann's token, and
		// switching back to ann brings it back. setUser(null) drops it, so ann set again
		// afterwards has no token.
		store.setUser(user("ann"));
		store.setToken("ann-token");
		store.setUser(user("bob"));
		assertNull(store.getToken());
		store.setToken("bob-token");
		store.setUser(user("ann"));
		assertEquals("ann-token", store.getToken());
		store.setUser(null);
		store.setUser(user("ann"));
		assertNull(store.getToken());
	}

	@Test
	public void deviceIdIsKept() throws Exception {
		LocalSessionStore.getInstance().setDuid("device-1");
		// The device id must still be there after restartApp. Setting null afterwards removes it.
		restartApp();
		assertEquals("device-1", LocalSessionStore.getInstance().getDuid());
		LocalSessionStore.getInstance().setDuid(null);
		assertNull(LocalSessionStore.getInstance().getDuid());
	}

	@Test
	public void codecDecodesWhatItEncodesAndPassesOtherBodiesRaw() throws Throwable {
		ParamsCodec codec = new ParamsCodec();
		HashMap<String, Object> body = new HashMap<>();
		body.put("message", "héllo");
		ResponseData res = new ResponseData();
		res.statusCode = 200;
		// encodeBody's output is fed back as a 200 reply, so decodeBody must give back the
		// original JSON, including the non-ASCII é.
		res.body = codec.encodeBody(forum, 1, body, null);
		assertEquals("héllo", new Hashon().fromJson(codec.decodeBody(forum, 1, res, null)).get("message"));
		// With a non-200 status, decodeBody must return the body as it came.
		res.statusCode = 502;
		res.body = "Bad gateway";
		assertEquals("Bad gateway", codec.decodeBody(forum, 1, res, null));
	}

	@Test
	public void longMessagesAreLoggedInChunks() {
		ShadowLog.clear();
		StringBuilder message = new StringBuilder();
		// 1900 characters cycling through the alphabet, so the content of each chunk shows where
		// it was cut.
		for (int i = 0; i < 1900; i++) {
			message.append((char) ('a' + i % 26));
		}
		SdkLogger.getInstance().d(message.toString());
		SdkLogger.getInstance().d(message.substring(0, 899));
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("BBSSDK");
		// Chunks are 900 characters long, so the 1900-character message gives 0-899, 900-1799 and
		// the last 100. The 899-character message fits in one entry, making 4 entries under the
		// BBSSDK tag.
		assertEquals(4, logs.size());
		assertEquals(message.substring(900, 1800), logs.get(1).msg);
		assertEquals(message.substring(1800), logs.get(2).msg);
		assertEquals(899, logs.get(3).msg.length());
	}
}
