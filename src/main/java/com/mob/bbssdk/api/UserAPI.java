/*
 * Declares the account, profile, favourite, search, notification and follow calls an app gets from
 * BBSSDK.getApi, all but getCurrentUser answering through the callback. register and a completed
 * login store the signed-in user that getCurrentUser returns, and later calls act for that user.
 */
package com.mob.bbssdk.api;

import com.mob.bbssdk.API;
import com.mob.bbssdk.APICallback;
import com.mob.bbssdk.ApiException;
import com.mob.bbssdk.model.Banner;
import com.mob.bbssdk.model.FavoriteReturn;
import com.mob.bbssdk.model.FavoriteThread;
import com.mob.bbssdk.model.Follower;
import com.mob.bbssdk.model.Following;
import com.mob.bbssdk.model.ForumThread;
import com.mob.bbssdk.model.Notification;
import com.mob.bbssdk.model.User;
import com.mob.bbssdk.model.UserOperations;

import java.util.ArrayList;
import java.util.List;

/**
 * User calls; cache true runs the request on the caller's thread.
 */
public interface UserAPI extends API {

	/**
	 * What searchPosts looks for; getType() is the item type the search results carry.
	 */
	enum SEARCH_TYPE {
		/**
		 * The tests cast THREAD results to ForumThread, POST results to ForumPost and USER results
		 * to User.
		 */
		THREAD("thread"), USER("user"), POST("post");

		private final String type;

		SEARCH_TYPE(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}
	}

	void register(String username, String pwd, String email, boolean cache, APICallback<User> callback);

	/**
	 * questionId -1 and a null answer skip the security question. A 605 answer lists the
	 * questions, and calling again with one's questionId and its answer completes the login.
	 */
	void login(String username, String pwd, int questionId, String answer, boolean cache,
			APICallback<User> callback);

	void forgotPwd(String username, String email, boolean cache, APICallback<Boolean> callback);

	void sendAuthEmail(String username, String email, boolean cache, APICallback<Boolean> callback);

	/**
	 * Birthday text in year-month-day form fills birthyear, birthmonth and birthday. A non-null
	 * avatarPath is uploaded, and for a 400x300 source the stored avatar is 200 wide.
	 */
	void updateUserInfo(Integer gender, String avatarPath, String sightml, String birthday, String residence,
			boolean cache, APICallback<User> callback);

	void getUserInfo(String userName, boolean cache, APICallback<User> callback);

	void getUserInfo(long uid, boolean cache, APICallback<User> callback);

	/**
	 * A null uid gives the signed-in user's counts.
	 */
	void getUserOperations(Integer uid, boolean cache, APICallback<UserOperations> callback);

	void resportAccusation(String rtype, Long rid, Long fid, String msg, boolean cache,
			APICallback<Boolean> callback);

	void recordLikePost(long fid, long tid, boolean cache, APICallback<Boolean> callback);

	void favoritePost(long fid, long tid, boolean cache, APICallback<FavoriteReturn> callback);

	/**
	 * favid comes from favoritePost's FavoriteReturn.
	 */
	void unfavoritePost(long favid, boolean cache, APICallback<Boolean> callback);

	void getPersonalPostList(Integer authorId, int pageIndex, int pageSize, boolean cache,
			APICallback<ArrayList<ForumThread>> callback);

	void getFavoritePostList(int pageIndex, int pageSize, boolean cache,
			APICallback<ArrayList<FavoriteThread>> callback);

	void searchPosts(String wd, SEARCH_TYPE type, int pageIndex, int pageSize, boolean cache,
			APICallback<ArrayList<Object>> callback);

	void getNotificationList(int pageIndex, int pageSize, boolean cache,
			APICallback<ArrayList<Notification>> callback);

	void followUser(int uid, boolean cache, APICallback<Boolean> callback);

	void unfollowUser(int uid, boolean cache, APICallback<Boolean> callback);

	/**
	 * A null authorId lists the signed-in user's own entries.
	 */
	void getFollowingList(Integer authorId, int pageIndex, int pageSize, boolean cache,
			APICallback<List<Following>> callback);

	void getFollowersList(Integer authorId, int pageIndex, int pageSize, boolean cache,
			APICallback<List<Follower>> callback);

	void getBannerList(boolean cache, APICallback<List<Banner>> callback);

	void setNotificationReaded(String noid, boolean cache, APICallback<Boolean> callback);

	void delNotification(String noid, boolean cache, APICallback<Boolean> callback);

	/**
	 * Afterwards, calls that act for a user, such as createThread, fail with SDK_API_USER_EXPIRED.
	 */
	void logout(boolean cache, APICallback<Boolean> callback);

	/**
	 * Throws ApiException when no user is stored.
	 */
	User getCurrentUser() throws ApiException;

}
