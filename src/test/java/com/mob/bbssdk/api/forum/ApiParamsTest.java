/*
 * Checks how the forum and user API calls turn their arguments into request parameters, and which
 * arguments they refuse. Most tests take a FakeTransport from SdkTestBase, make calls on the forum
 * and users fixtures, then assert on the parameter maps it recorded, on the exception type thrown
 * or on the status a Result received.
 */
package com.mob.bbssdk.api.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mob.bbssdk.API;
import com.mob.bbssdk.BBSSDK;
import com.mob.bbssdk.SdkTestBase;
import com.mob.bbssdk.model.User;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

public class ApiParamsTest extends SdkTestBase {

	/**
	 * Passes only when call throws exactly type, not a subclass of it. A call that returns
	 * normally reaches fail, whose AssertionError is an Error and so is not caught by the catch
	 * below.
	 */
	private static void assertThrows(Class<? extends Exception> type, Runnable call) {
		try {
			call.run();
			fail("no " + type.getSimpleName());
		} catch (Exception e) {
			assertEquals(type, e.getClass());
		}
	}

	@Test
	public void unmappedApiTypeGivesNull() {
		// No implementation is mapped to the API base type itself, so the lookup must give null
		// rather than throw.
		assertNull(BBSSDK.getApi(API.class));
	}

	@Test
	public void threadListFallsBackToLatestByCreationWithPagesOf20AtMost() {
		FakeTransport fake = fakeTransport();
		// "oldest", "views" and a page size of 50 are not kept, so the first request carries
		// latest, createdOn and 20. The second call's digest, lastPost and 10 all reach the
		// request unchanged.
		forum.getThreadListByForumId(2, "oldest", "views", 1, 50, true, null);
		forum.getThreadListByForumId(2, "digest", "lastPost", 1, 10, true, null);
		Map<String, Object> fallback = fake.sent.get(0);
		assertEquals("latest", fallback.get("selectType"));
		assertEquals("createdOn", fallback.get("orderType"));
		assertEquals(20, fallback.get("pageSize"));
		Map<String, Object> kept = fake.sent.get(1);
		assertEquals("digest", kept.get("selectType"));
		assertEquals("lastPost", kept.get("orderType"));
		assertEquals(10, kept.get("pageSize"));
	}

	@Test
	public void loginSendsEmailOnlyForAnAddressAndTheQuestionOnlyWithItsAnswer() {
		FakeTransport fake = fakeTransport();
		// Only the first call sends email, questionId and answer, since it has both an address and
		// a non-empty answer. The second call (empty answer) and the third (no @ in the name,
		// questionId -1) must send userName and none of those three keys, so the address in the
		// second call is not sent as email either.
		users.login("ann@mail.org", "pw", 1, "Rex", true, null);
		users.login("ann@mail.example", "pw", 1, "", true, null);
		users.login("ann", "pw", -1, "Rex", true, null);
		assertEquals("ann@mail.org", fake.sent.get(0).get("email"));
		assertEquals(1, fake.sent.get(0).get("questionId"));
		assertEquals("Rex", fake.sent.get(0).get("answer"));
		for (Map<String, Object> sent : fake.sent.subList(1, 3)) {
			assertTrue(sent.containsKey("userName"));
			assertFalse(sent.containsKey("email") || sent.containsKey("questionId") || sent.containsKey("answer"));
		}
	}

	@Test
	public void argumentsThatAreRefused() {
		// searchPosts with a null second argument and a report of type "user" are refused with
		// IllegalArgumentException. Asking for user info by a null name is an
		// IllegalStateException instead.
		assertThrows(IllegalArgumentException.class, () -> users.searchPosts("x", null, 1, 20, true, null));
		assertThrows(IllegalArgumentException.class, () -> users.resportAccusation("user", 1L, 2L, "x", true, null));
		assertThrows(IllegalStateException.class, () -> users.getUserInfo((String) null, true, null));
	}

	@Test
	public void avatarUploadWithoutAllSizesGives80001() throws Exception {
		// Signing up first means the update runs for a logged-in user. The .png file holds plain
		// text rather than image data, so the upload cannot return every scaled size, and the
		// callback must get status 80001.
		signUp("ann");
		File notAnImage = File.createTempFile("face", ".png");
		Files.write(notAnImage.toPath(), "text".getBytes());
		Result<User> r = new Result<>();
		users.updateUserInfo(null, notAnImage.getPath(), null, null, null, true, r);
		assertEquals(80001, r.status);
	}
}
