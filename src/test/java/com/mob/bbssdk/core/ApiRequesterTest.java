/*
 * Tests the SDK's request layer through the SdkTestBase fixtures: whether overlapping asynchronous
 * calls for the same data share one request, and which ErrorCode a transport failure reports.
 */
package com.mob.bbssdk.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mob.bbssdk.ErrorCode;
import com.mob.bbssdk.SdkTestBase;
import com.mob.bbssdk.model.Follower;
import com.mob.bbssdk.model.Following;
import com.mob.bbssdk.model.ForumForum;
import com.mob.bbssdk.model.UserOperations;

import org.junit.Test;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class ApiRequesterTest extends SdkTestBase {

	@Test
	public void asyncCallsShareOneRequestPerCacheKey() throws Exception {
		FakeTransport fake = fakeTransport();
		// One reply serves every call. Following lists read its "firends" entry and follower lists
		// read its "followers" entry, so a and b expect uid 1 and c expects uid 2.
		fake.reply = "{\"status\": 200, \"res\": {\"firends\": [{\"uid\": 1}], \"followers\": [{\"uid\": 2}]}}";
		// The gate holds the transport until all five calls are made, so that they overlap and the
		// duplicate call finds the first one still in flight.
		fake.gate = new CountDownLatch(1);
		Result<List<Following>> a = new Result<>();
		Result<List<Following>> b = new Result<>();
		Result<List<Follower>> c = new Result<>();
		Result<UserOperations> d = new Result<>();
		Result<UserOperations> e = new Result<>();
		users.getFollowingList(null, 1, 20, false, a);
		users.getFollowingList(null, 1, 20, false, b);
		users.getFollowersList(null, 1, 20, false, c);
		// The two getUserOperations calls differ in uid, so they are separate requests. With a and
		// b merged into one, that makes 4 URLs: following, followers and two operations.
		users.getUserOperations(1, false, d);
		users.getUserOperations(2, false, e);
		fake.gate.countDown();
		// Waits at most 300 rounds of 10 ms, about 3 s, until all five callbacks have run. Each
		// round idles the main looper so that callbacks posted to it are delivered.
		for (int i = 0; i < 300 && a.calls + b.calls + c.calls + d.calls + e.calls < 5; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(4, fake.urls.size());
		assertEquals(1, a.ok().get(0).uid);
		assertEquals(1, b.ok().get(0).uid);
		assertEquals(2, c.ok().get(0).uid);
	}

	@Test
	public void timeoutAndOtherFailuresHaveTheirCodes() {
		FakeTransport fake = fakeTransport();
		Result<ArrayList<ForumForum>> r = new Result<>();
		// A SocketTimeoutException must map to SDK_API_TIMEOUT, and any other IOException, here a
		// refused connection, to SDK_API_ERROR. r is reused, so the second call's status
		// overwrites the first.
		fake.failure = new SocketTimeoutException();
		forum.getForumList(0, true, r);
		assertEquals(ErrorCode.SDK_API_TIMEOUT, r.status);
		fake.failure = new IOException("refused");
		forum.getForumList(0, true, r);
		assertEquals(ErrorCode.SDK_API_ERROR, r.status);
	}
}
