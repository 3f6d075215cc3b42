/*
 * Checks the forum calls against a fresh ForumServer per test, set up by SdkTestBase, using the
 * service's seeded forums and threads plus what each test adds. The helpers fix forum 2, the
 * seeded General talk forum, and pass true so the Result is filled when the call returns. ok()
 * turns an error into an AssertionError. The user signUp registered last is the author of later
 * threads and replies.
 */
package com.mob.bbssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mob.bbssdk.model.ForumForum;
import com.mob.bbssdk.model.ForumPost;
import com.mob.bbssdk.model.ForumThread;

import org.junit.Test;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

public class ForumJobsTest extends SdkTestBase {

	private ArrayList<ForumThread> threads(String selectType, String orderType, int pageIndex, int pageSize) {
		Result<ArrayList<ForumThread>> r = new Result<>();
		forum.getThreadListByForumId(2, selectType, orderType, pageIndex, pageSize, true, r);
		return r.ok();
	}

	private ArrayList<ForumPost> posts(long tid, long authorId) {
		Result<ArrayList<ForumPost>> r = new Result<>();
		forum.getPostListByThreadId(2, tid, authorId, 1, 20, true, r);
		return r.ok();
	}

	private ForumPost reply(long tid, ForumPost quoted, String message) {
		Result<ForumPost> r = new Result<>();
		forum.createPost(2, tid, quoted, message, true, r);
		return r.ok();
	}

	@Test
	public void forumListAsyncCallsBackOnTheMainLooper() throws Exception {
		Result<ArrayList<ForumForum>> r = new Result<>();
		// false runs the call off the caller's thread. The loop waits up to 200 rounds of 10 ms,
		// about 2 seconds, idling the main looper each round so that a callback posted there runs.
		forum.getForumList(1, false, r);
		for (int i = 0; i < 200 && r.calls == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, r.ok().size());
		assertEquals("General talk", r.value.get(0).name);
		assertEquals(3, r.value.get(1).fid);
	}

	@Test
	public void threadListSelectsOrdersAndPages() {
		signUp("ann");
		ForumThread first = newThread("first");
		newThread("second");
		ForumThread third = newThread("third");
		// The reply moves first's lastPost past the other threads', while third stays newest by
		// createdOn.
		reply(first.tid, null, "bump");
		// Newest first by createdOn, two per page: page 1 is third then second, and page 2 is
		// first then an older seeded thread.
		assertEquals("third", threads("latest", "createdOn", 1, 2).get(0).subject);
		assertEquals("Best threads of the month", threads("latest", "createdOn", 2, 2).get(1).subject);
		assertEquals(first.tid, threads("latest", "lastPost", 1, 1).get(0).tid);
		assertEquals("Forum rules", threads("displayOrder", null, 1, 20).get(0).subject);
		// Only one thread of forum 2 is marked digest, and heats lists only first, the one new
		// thread with a reply.
		assertEquals(1, threads("digest", null, 1, 20).size());
		ArrayList<ForumThread> hot = threads("heats", null, 1, 20);
		assertEquals(1, hot.size());
		assertEquals(first.tid, hot.get(0).tid);
		// createdOn grows from one new thread to the next, which the createdOn order above depends
		// on.
		assertTrue(third.createdOn > first.createdOn);
	}

	@Test
	public void threadDetailsCountViews() {
		signUp("ann");
		long tid = newThread("hello").tid;
		Result<ForumThread> r = new Result<>();
		forum.getThreadDetailsByThreadId(2, tid, true, r);
		// Each detail request counts a view, so two requests leave views at 2.
		forum.getThreadDetailsByThreadId(2, tid, true, r);
		assertEquals("About hello", r.ok().message);
		assertEquals("General talk", r.value.forumName);
		assertEquals(2, r.value.views);
	}

	@Test
	public void createThreadIsListedWithItsAuthor() {
		signUp("ann");
		ForumThread thread = newThread("hello");
		assertEquals("ann", thread.author);
		assertEquals("hello", thread.subject);
		assertTrue(thread.tid > 0);
		ForumThread listed = threads("latest", "createdOn", 1, 1).get(0);
		assertEquals(thread.tid, listed.tid);
		assertEquals("ann", listed.author);
	}

	@Test
	public void replyQuotingAPostCarriesTheQuotedPost() {
		signUp("ann");
		long tid = newThread("hello").tid;
		ForumPost first = reply(tid, null, "first");
		ForumPost second = reply(tid, first, "second");
		assertEquals("first", second.prePost.message);
		assertEquals("ann", second.prePost.author);
		assertEquals(first.createdOn, second.prePost.createdOn);
		// Positions count replies from 1, so the quoting reply is 2.
		assertEquals(2, second.position);
		ArrayList<ForumPost> listed = posts(tid, 0);
		assertEquals(2, listed.size());
		// A plain reply lists with prePost null; the quoting reply carries position 1 of the reply
		// it quotes.
		assertNull(listed.get(0).prePost);
		assertEquals(1, listed.get(1).prePost.position);
	}

	@Test
	public void postsOfAThreadByAuthor() {
		int ann = signUp("ann").uid;
		long tid = newThread("hello").tid;
		reply(tid, null, "from ann");
		// Signing up bob makes him the current user, so the next reply is his.
		signUp("bob");
		reply(tid, null, "from bob");
		assertEquals(2, posts(tid, 0).size());
		ArrayList<ForumPost> byAnn = posts(tid, ann);
		assertEquals(1, byAnn.size());
		assertEquals("from ann", byAnn.get(0).message);
	}

	@Test
	public void uploadImageStoresTheFile() throws Exception {
		File file = File.createTempFile("photo", ".jpg");
		Files.write(file.toPath(), new byte[] {1, 2, 3});
		Result<String> r = new Result<>();
		forum.uploadImage(file.getPath(), true, r);
		assertTrue(r.ok().startsWith(url + "/files/"));
		// Reading the returned URL gives back the three bytes written.
		assertArrayEquals(new byte[] {1, 2, 3}, new URL(r.value).openStream().readAllBytes());
	}
}
