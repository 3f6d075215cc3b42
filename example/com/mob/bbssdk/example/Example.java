/*
 * Runs an app's whole flow against a ForumServer started on a local URL. It points the SDK at that
 * URL through system properties and initialises MobSDK. It then registers and signs in, lists
 * forums, opens a thread in the first one, posts a reply and a reply quoting it, lists the
 * thread's posts and uploads a generated PNG. Every call passes true, so the callback has filled
 * the Result by the time the call returns, and the next line reads its value. A failed call throws
 * from Result.onError.
 */
package com.mob.bbssdk.example;

import com.mob.MobSDK;
import com.mob.bbssdk.API;
import com.mob.bbssdk.APICallback;
import com.mob.bbssdk.BBSSDK;
import com.mob.bbssdk.api.ForumAPI;
import com.mob.bbssdk.api.UserAPI;
import com.mob.bbssdk.model.ForumForum;
import com.mob.bbssdk.model.ForumPost;
import com.mob.bbssdk.model.ForumThread;
import com.mob.bbssdk.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import forumservice.ForumServer;

/**
 * What an app does with the SDK, run under Robolectric against the stand-in forum service.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	/**
	 * The same value goes to the ForumServer and to MobSDK.init.
	 */
	private static final String APP_SECRET = "example-secret-0123456789";

	/** Keeps what a call handed back; cache = true calls back before the call returns. */
	static class Result<T> implements APICallback<T> {
		/**
		 * Null until onSuccess runs; each success overwrites it, so a reused Result holds only the
		 * latest answer.
		 */
		T value;

		public void onSuccess(API api, int action, T res) {
			value = res;
		}

		public void onError(API api, int action, int status, Throwable res) {
			throw new IllegalStateException("call " + action + " failed with " + status + ": " + res.getMessage());
		}
	}

	@Test
	public void run() throws Exception {
		ForumServer service = new ForumServer(APP_SECRET);
		String url = service.start();
		// BaseApi.getBaseUrl reads bbssdk.api.url each time it builds a URL, and falls back to a
		// fixed host when the property is unset.
		System.setProperty("bbssdk.api.url", url);
		System.setProperty("bbssdk.upload.url", url);
		MobSDK.init(RuntimeEnvironment.getApplication(), "example-appkey", APP_SECRET);
		UserAPI users = BBSSDK.getApi(UserAPI.class);
		ForumAPI forum = BBSSDK.getApi(ForumAPI.class);

		Result<User> user = new Result<User>();
		users.register("alice", "alice-pass", "alice@mail.org", true, user);
		System.out.println("registered: " + user.value.userName + ", uid " + user.value.uid);
		// -1 with a null answer logs in without answering a security question; the email address
		// works in place of the name.
		users.login("alice@mail.org", "alice-pass", -1, null, true, user);
		System.out.println("logged in: " + user.value.userName + " (" + user.value.groupName + ")");

		Result<ArrayList<ForumForum>> forums = new Result<ArrayList<ForumForum>>();
		forum.getForumList(1, true, forums);
		for (ForumForum f : forums.value) {
			System.out.println("forum " + f.fid + ": " + f.name + " - " + f.description);
		}

		// The thread goes into the first listed forum; get(0) throws if the list came back empty.
		long fid = forums.value.get(0).fid;
		Result<ForumThread> thread = new Result<ForumThread>();
		forum.createThread(fid, "Hello from the example", "My first thread.", true, thread);
		System.out.println("thread " + thread.value.tid + ": " + thread.value.subject + " by " + thread.value.author);

		Result<ForumPost> post = new Result<ForumPost>();
		forum.createPost(fid, thread.value.tid, null, "A first reply.", true, post);
		// Kept before post is reused, since the next call overwrites post.value.
		ForumPost first = post.value;
		forum.createPost(fid, thread.value.tid, first, "Replying to the first reply.", true, post);
		System.out.println("reply " + post.value.pid + " quotes: " + post.value.prePost.message);

		Result<ArrayList<ForumPost>> posts = new Result<ArrayList<ForumPost>>();
		// authorId 0 lists the posts of every author, with page 1 holding up to 20.
		forum.getPostListByThreadId(fid, thread.value.tid, 0, 1, 20, true, posts);
		for (ForumPost p : posts.value) {
			System.out.println("post #" + p.position + " by " + p.author + ": " + p.message
					+ (p.prePost == null ? "" : " (quoting #" + p.prePost.position + ")"));
		}

		File image = File.createTempFile("example", ".png");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", image);
		Result<String> uploaded = new Result<String>();
		forum.uploadImage(image.getPath(), true, uploaded);
		System.out.println("uploaded image: " + uploaded.value);
		service.stop();
	}
}
