/*
 * Declares the forum calls an app gets from BBSSDK.getApi: listing forums, threads and posts,
 * opening threads, replying and uploading images. Each returns nothing and hands its answer or
 * error to the callback.
 */
package com.mob.bbssdk.api;

import com.mob.bbssdk.API;
import com.mob.bbssdk.APICallback;
import com.mob.bbssdk.model.ForumForum;
import com.mob.bbssdk.model.ForumPost;
import com.mob.bbssdk.model.ForumThread;

import java.util.ArrayList;

/**
 * Forum calls; shouldRefresh true runs the request on the caller's thread.
 */
public interface ForumAPI extends API {

	void getForumList(long fup, boolean shouldRefresh, APICallback<ArrayList<ForumForum>> callback);

	void getThreadListByForumId(long fid, String selectType, String orderType, int pageIndex, int pageSize,
			boolean shouldRefresh, APICallback<ArrayList<ForumThread>> callback);

	void getThreadDetailsByThreadId(long fid, long tid, boolean shouldRefresh, APICallback<ForumThread> callback);

	/**
	 * authorId 0 returns every author's posts; a uid keeps only that author's.
	 */
	void getPostListByThreadId(long fid, long tid, long authorId, int pageIndex, int pageSize,
			boolean shouldRefresh, APICallback<ArrayList<ForumPost>> callback);

	void createThread(long fid, String subject, String message, boolean shouldRefresh,
			APICallback<ForumThread> callback);

	/**
	 * A null repostpost posts a plain reply; a post makes the reply quote it in prePost.
	 */
	void createPost(long fid, long tid, ForumPost repostpost, String message, boolean shouldRefresh,
			APICallback<ForumPost> callback);

	void uploadImage(String imgPath, boolean shouldRefresh, APICallback<String> callback);

}
