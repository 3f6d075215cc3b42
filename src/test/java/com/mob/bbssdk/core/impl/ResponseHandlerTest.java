/*
 * Drives ResponseHandler directly with a canned reply from a FakeTransport and records what
 * reaches the callback, to pin down how a reply's status and fields become a success or an error.
 * answer() clears success and errorText before each request but leaves errorStatus as it was, so a
 * test that reads errorStatus needs a status different from the one set before.
 */
package com.mob.bbssdk.core.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mob.bbssdk.API;
import com.mob.bbssdk.ApiException;
import com.mob.bbssdk.SdkTestBase;
import com.mob.bbssdk.core.RequestCallback;
import com.mob.bbssdk.core.UserSessionHolder;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class ResponseHandlerTest extends SdkTestBase {

	private final FakeTransport fake = new FakeTransport();
	private Map<String, Object> success;
	private int errorStatus;
	private String errorText;

	@SuppressWarnings("unchecked")
	private void answer(API api, int action, String reply) {
		fake.reply = reply;
		success = null;
		errorText = null;
		// The assertions read the recorded fields as soon as this returns, so the callback must
		// already have run by then.
		new ResponseHandler(fake).request(api, action, true, null, url, null, new HashMap<String, Object>(),
				new RequestCallback<Map<String, Object>>() {
					public void onSuccess(API api, int action, Map<String, Object> res) {
						success = res;
					}

					public void onError(API api, int action, int status, Throwable res) {
						errorStatus = status;
						errorText = res.getMessage();
					}
				});
	}

	@Test
	public void errorTextIsMessageThenResThenNothingGot() {
		// The error text is taken from message when there is one, otherwise from a string res,
		// otherwise it is "Nothing got!". With a message present, res is ignored.
		answer(forum, 1, "{\"status\": 403, \"message\": \"bad fid\", \"res\": \"ignored\"}");
		assertEquals(403, errorStatus);
		assertEquals("bad fid", errorText);
		answer(forum, 1, "{\"status\": 500, \"res\": \"server down\"}");
		assertEquals("server down", errorText);
		answer(forum, 1, "{\"status\": 500}");
		assertEquals("Nothing got!", errorText);
	}

	@Test
	public void expiredLoginDropsTheStoredUser() throws Exception {
		signUp("ann");
		// Status 111 after signUp must drop the stored user, so getUser afterwards throws
		// ApiException.
		answer(forum, 1, "{\"status\": 111, \"message\": \"expired\"}");
		assertEquals(111, errorStatus);
		try {
			UserSessionHolder.getUserSession().getUser();
			throw new AssertionError("user still stored");
		} catch (ApiException expected) {
		}
	}

	@Test
	public void loginAndActivationAnswersThatAreSuccesses() {
		// For the users API, a bare 606 to action 4 becomes a success with status 200. A 606 or
		// 605 to action 2 that carries a res succeeds and keeps its status. The same 605 from the
		// forum API and a 606 to users action 3 stay errors.
		answer(users, 4, "{\"status\": 606}");
		assertEquals(200, success.get("status"));
		answer(users, 2, "{\"status\": 606, \"res\": {}}");
		assertEquals(606, success.get("status"));
		answer(users, 2, "{\"status\": 605, \"res\": []}");
		assertEquals(605, success.get("status"));
		answer(forum, 2, "{\"status\": 605}");
		assertNull(success);
		assertEquals(605, errorStatus);
		answer(users, 3, "{\"status\": 606}");
		assertTrue(success == null && errorStatus == 606);
	}
}
