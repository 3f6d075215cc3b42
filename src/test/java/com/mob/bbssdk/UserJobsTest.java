/*
 * Checks the account and social calls against a fresh ForumServer per test, set up by SdkTestBase.
 * The service comes with the accounts admin, which has a security question, and pending, which is
 * not activated, along with forum 2, banners and other seeded data. signUp and login each change
 * the current user, so the order of those calls decides who acts in each later call. Where a
 * failure is expected, the test reads status directly.
 */
package com.mob.bbssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mob.bbssdk.api.UserAPI;
import com.mob.bbssdk.model.Banner;
import com.mob.bbssdk.model.FavoriteReturn;
import com.mob.bbssdk.model.FavoriteThread;
import com.mob.bbssdk.model.Follower;
import com.mob.bbssdk.model.Following;
import com.mob.bbssdk.model.ForumPost;
import com.mob.bbssdk.model.ForumThread;
import com.mob.bbssdk.model.Notification;
import com.mob.bbssdk.model.User;
import com.mob.bbssdk.model.UserOperations;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class UserJobsTest extends SdkTestBase {

	/**
	 * Returns the Result unchecked, so a test can read either ok() or the failure status.
	 */
	private Result<User> login(String name, String pwd, int questionId, String answer) {
		Result<User> r = new Result<>();
		users.login(name, pwd, questionId, answer, true, r);
		return r;
	}

	/**
	 * An ApiException becomes null, so tests can assertNull when signed out.
	 */
	private User current() {
		try {
			return users.getCurrentUser();
		} catch (ApiException e) {
			return null;
		}
	}

	private void logout() {
		Result<Boolean> r = new Result<>();
		users.logout(true, r);
		assertTrue(r.ok());
	}

	private ArrayList<Notification> notifications() {
		Result<ArrayList<Notification>> r = new Result<>();
		users.getNotificationList(1, 20, true, r);
		return r.ok();
	}

	@Test
	public void registerSignsInAndTakesTheName() {
		User ann = signUp("ann");
		assertEquals("ann", ann.userName);
		assertEquals("ann", current().userName);
		Result<User> again = new Result<>();
		// A taken name is refused even with a new email.
		users.register("ann", "x", "other@mail.org", true, again);
		assertEquals(ErrorCode.SDK_API_ERROR_USERNAME_EMAIL_TAKEN, again.status);
	}

	@Test
	public void loginByNameOrEmail() {
		int uid = signUp("ann").uid;
		// Logging out first makes the following login the step that signs ann in.
		logout();
		assertEquals(uid, login("ann", "ann-pass", -1, null).ok().uid);
		assertEquals("ann", current().userName);
		assertEquals(uid, login("ann@mail.org", "ann-pass", -1, null).ok().uid);
		assertEquals(ErrorCode.SDK_API_ERROR_USERNAME_PWD_OR_ERROR_STATUS, login("ann", "wrong", -1, null).status);
	}

	@Test
	public void loginAsksTheSecurityQuestion() {
		// Without an answer, admin's login still calls onSuccess, with errorCode 605 and question
		// 3 in questionList, and stores no user.
		User asked = login("admin", "admin-pass", -1, null).ok();
		assertEquals(605, asked.errorCode);
		assertEquals(3, asked.questionList.get(0).questionId);
		assertEquals("Name of your first pet?", asked.questionList.get(0).question);
		assertNull(current());
		// Repeating the login with questionId 3 and answer Rex signs admin in.
		assertEquals("admin", login("admin", "admin-pass", 3, "Rex").ok().userName);
		assertEquals("admin", current().userName);
	}

	@Test
	public void loginOfAnAccountNotActivated() {
		// The unactivated account also gets onSuccess, with errorCode 606 and its userName, but is
		// not signed in.
		User pending = login("pending", "pending-pass", -1, null).ok();
		assertEquals(606, pending.errorCode);
		assertEquals("pending", pending.userName);
		assertNull(current());
	}

	@Test
	public void forgotPasswordNeedsTheUsersEmail() {
		signUp("ann");
		Result<Boolean> r = new Result<>();
		users.forgotPwd("ann", "ann@mail.org", true, r);
		assertTrue(r.ok());
		// The Result is reused: a mismatched email sets status 601, which is read directly because
		// ok() would now throw.
		users.forgotPwd("ann", "bob@mail.org", true, r);
		assertEquals(601, r.status);
	}

	@Test
	public void activationMailIsASuccess() {
		Result<Boolean> r = new Result<>();
		users.sendAuthEmail("pending", "pending@forum.example", true, r);
		assertTrue(r.ok());
	}

	@Test
	public void editProfileWithoutAvatar() {
		signUp("ann");
		Result<User> r = new Result<>();
		// Gender 2, no avatar, a signature, a birthday and a two-word residence whose second word
		// comes back as residecity.
		users.updateUserInfo(2, null, "hello all", "1990-04-21", "Zhejiang Hangzhou", true, r);
		assertEquals("hello all", r.ok().sightml);
		// The stored current user takes the new values at once, before any fetch.
		assertEquals(1990, current().birthyear);
		assertEquals(21, current().birthday);
		users.getUserInfo("ann", true, r);
		assertEquals(2, r.ok().gender);
		assertEquals(4, r.value.birthmonth);
		assertEquals("Hangzhou", r.value.residecity);
	}

	@Test
	public void editProfileWithAvatarUploadsThreeSizes() throws Exception {
		signUp("ann");
		File image = File.createTempFile("face", ".png");
		// A 400x300 PNG; the avatar URL served afterwards is an image 200 wide, and the current
		// user holds that same URL.
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", image);
		Result<User> r = new Result<>();
		users.updateUserInfo(null, image.getPath(), null, null, null, true, r);
		assertEquals(200, ImageIO.read(new URL(r.ok().avatar)).getWidth());
		assertEquals(r.value.avatar, current().avatar);
	}

	@Test
	public void userLookupByNameAndUid() {
		int ann = signUp("ann").uid;
		signUp("bob");
		Result<User> r = new Result<>();
		users.getUserInfo(ann, true, r);
		assertEquals("ann", r.ok().userName);
		assertEquals("ann", r.value.nickName);
		users.getUserInfo("admin", true, r);
		assertEquals("Administrator", r.ok().groupName);
		// Lookups leave the current user alone: bob, signed up last, is still current.
		assertEquals("bob", current().userName);
	}

	@Test
	public void profileCounts() {
		User ann = signUp("ann");
		ForumThread thread = newThread("hello");
		users.favoritePost(2, thread.tid, true, new Result<FavoriteReturn>());
		Result<UserOperations> r = new Result<>();
		// A null uid counts ann's items: one thread, one favourite, no followers.
		users.getUserOperations(null, true, r);
		assertEquals(1, r.ok().threads);
		assertEquals(1, r.value.favorites);
		assertEquals(0, r.value.followers);
		assertEquals("ann", r.value.userInfo.userName);
		// uid 1's two threads come from the service's seeded data.
		users.getUserOperations(1, true, r);
		assertEquals(2, r.ok().threads);
	}

	@Test
	public void reportThreadOrPost() {
		signUp("ann");
		ForumThread thread = newThread("spam");
		Result<ForumPost> post = new Result<>();
		forum.createPost(2, thread.tid, null, "more spam", true, post);
		Result<Boolean> r = new Result<>();
		// rtype thread takes the tid and rtype post takes the pid; the service records each
		// report, two in all.
		users.resportAccusation("thread", thread.tid, 2L, "spam", true, r);
		assertTrue(r.ok());
		users.resportAccusation("post", post.ok().pid, 2L, "spam", true, r);
		assertTrue(r.ok());
		assertEquals(2, service.reports.size());
	}

	@Test
	public void likeAThread() {
		signUp("ann");
		long tid = newThread("hello").tid;
		Result<Boolean> r = new Result<>();
		users.recordLikePost(2, tid, true, r);
		assertTrue(r.ok());
		Result<ForumThread> detail = new Result<>();
		forum.getThreadDetailsByThreadId(2, tid, true, detail);
		assertEquals(1, detail.ok().recommendadd);
	}

	@Test
	public void favouriteListAndUnfavourite() {
		signUp("ann");
		ForumThread thread = newThread("keep");
		Result<FavoriteReturn> fav = new Result<>();
		users.favoritePost(2, thread.tid, true, fav);
		// FavoriteReturn.title is the thread's subject, and its favid matches the list entry's.
		assertEquals("keep", fav.ok().title);
		Result<ArrayList<FavoriteThread>> list = new Result<>();
		users.getFavoritePostList(1, 20, true, list);
		assertEquals(fav.value.favid, list.ok().get(0).favid);
		assertEquals("keep", list.value.get(0).subject);
		Result<Boolean> r = new Result<>();
		users.unfavoritePost(fav.value.favid, true, r);
		assertTrue(r.ok());
		users.getFavoritePostList(1, 20, true, list);
		assertTrue(list.ok().isEmpty());
	}

	@Test
	public void ownThreadList() {
		int ann = signUp("ann").uid;
		newThread("mine");
		signUp("bob");
		newThread("bobs");
		Result<ArrayList<ForumThread>> r = new Result<>();
		// Listing by ann's uid while bob is signed in returns only ann's thread.
		users.getPersonalPostList(ann, 1, 20, true, r);
		assertEquals(1, r.ok().size());
		assertEquals("mine", r.value.get(0).subject);
	}

	@Test
	public void searchThreadsUsersAndPosts() {
		signUp("annabel");
		long tid = newThread("Kittens wanted").tid;
		forum.createPost(2, tid, null, "I have kittens", true, new Result<ForumPost>());
		Result<ArrayList<Object>> r = new Result<>();
		// kitten finds both the thread and the post, so matching ignores case and accepts part of
		// a word; anna likewise finds annabel.
		users.searchPosts("kitten", UserAPI.SEARCH_TYPE.THREAD, 1, 20, true, r);
		assertEquals(tid, ((ForumThread) r.ok().get(0)).tid);
		users.searchPosts("kitten", UserAPI.SEARCH_TYPE.POST, 1, 20, true, r);
		assertEquals("I have kittens", ((ForumPost) r.ok().get(0)).message);
		users.searchPosts("anna", UserAPI.SEARCH_TYPE.USER, 1, 20, true, r);
		assertEquals("annabel", ((User) r.ok().get(0)).userName);
	}

	@Test
	public void notificationsListReadAndDelete() {
		int ann = signUp("ann").uid;
		long tid = newThread("hello").tid;
		signUp("bob");
		forum.createPost(2, tid, null, "hi ann", true, new Result<ForumPost>());
		users.followUser(ann, true, new Result<Boolean>());
		// bob replied to ann's thread and then followed her; signing ann back in lets her read her
		// notifications.
		login("ann", "ann-pass", -1, null).ok();
		ArrayList<Notification> list = notifications();
		// The follow comes first and the earlier reply second, and the reply carries the thread's
		// tid and isnew 1.
		assertEquals(2, list.size());
		assertEquals("follow", list.get(0).type);
		assertEquals(tid, list.get(1).tid);
		assertEquals(1, list.get(1).isnew);
		Result<Boolean> r = new Result<>();
		users.setNotificationReaded(list.get(1).noid, true, r);
		assertTrue(r.ok());
		// Marking the reply read drops its isnew to 0, and it stays at index 1.
		assertEquals(0, notifications().get(1).isnew);
		users.delNotification(list.get(0).noid, true, r);
		assertTrue(r.ok());
		assertEquals(1, notifications().size());
	}

	@Test
	public void followUnfollowAndTheLists() {
		int ann = signUp("ann").uid;
		int bob = signUp("bob").uid;
		Result<Boolean> r = new Result<>();
		// bob, signed up last, follows ann. A null authorId lists bob's own following, with mutual
		// 0 since ann doesn't follow back.
		users.followUser(ann, true, r);
		assertTrue(r.ok());
		Result<List<Following>> following = new Result<>();
		users.getFollowingList(null, 1, 20, true, following);
		assertEquals("ann", following.ok().get(0).userName);
		assertEquals(0, following.value.get(0).mutual);
		// ann signs in and follows bob, so her followers list shows bob with mutual 1.
		login("ann", "ann-pass", -1, null).ok();
		users.followUser(bob, true, r);
		Result<List<Follower>> followers = new Result<>();
		users.getFollowersList(null, 1, 20, true, followers);
		assertEquals(bob, followers.ok().get(0).uid);
		assertEquals(1, followers.value.get(0).mutual);
		users.unfollowUser(bob, true, r);
		assertTrue(r.ok());
		// After ann unfollows bob, listing by ann's uid finds nobody.
		users.getFollowingList(ann, 1, 20, true, following);
		assertTrue(following.ok().isEmpty());
	}

	@Test
	public void banners() {
		Result<List<Banner>> r = new Result<>();
		users.getBannerList(true, r);
		assertEquals(2, r.ok().size());
		assertEquals("Welcome to the forum", r.value.get(0).title);
		// Banner ids come back as strings; the first banner's tid is the string 1.
		assertEquals("1", r.value.get(0).tid);
	}

	@Test
	public void logoutDropsTheUserAndItsToken() {
		signUp("ann");
		logout();
		assertNull(current());
		Result<ForumThread> r = new Result<>();
		// With no user signed in, a call that acts for the user fails with SDK_API_USER_EXPIRED.
		forum.createThread(2, "after", "logout", true, r);
		assertEquals(ErrorCode.SDK_API_USER_EXPIRED, r.status);
	}

	@Test
	public void currentUserOutlivesARestart() throws Exception {
		signUp("ann");
		// restartApp clears BBSSDK's manager and the session store and initialises MobSDK again,
		// yet ann stays current and can still post.
		restartApp();
		assertEquals("ann", current().userName);
		assertEquals("ann", newThread("still signed in").author);
	}
}
