/*
 * Builds and sends the forum requests. Each public method starts from a map returned by
 * newSessionParams, adds its own fields, and passes the map to the requester field. Along with the
 * map it passes a numeric request id, a cache key and the endpoint URL. Replies arrive in an
 * anonymous ResponseCallback whose onResponse turns the decoded response map into model objects,
 * mostly through ForumParser. It hands them to the caller's APICallback when one was given. The
 * list calls clamp the page size and normalize filter values before the key is built, so the key
 * matches what is sent. The two create calls fill the returned model with locally known values and
 * the session user's identity.
 */
package com.mob.bbssdk.api.forum;

import android.os.Build;
import android.text.TextUtils;

import com.mob.bbssdk.API;
import com.mob.bbssdk.APICallback;
import com.mob.bbssdk.ErrorCode;
import com.mob.bbssdk.api.ForumAPI;
import com.mob.bbssdk.core.UserSessionHolder;
import com.mob.bbssdk.model.ForumForum;
import com.mob.bbssdk.model.ForumPost;
import com.mob.bbssdk.model.ForumThread;
import com.mob.bbssdk.model.User;
import com.mob.bbssdk.utils.StringUtils;
import com.mob.tools.utils.ResHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each method passes its own request id to the requester, numbered 1 through 7 in the order the
 * methods appear.
 */
public class ForumApiImpl extends BaseApi implements ForumAPI {

	@Override
	public void getForumList(long fup, boolean shouldRefresh,
			APICallback<ArrayList<ForumForum>> callback) {
		HashMap<String, Object> map = newSessionParams();
		addParam(map, "fup", fup);

		// The request id (1 here) and the cache key identify this call to the requester. The
		// parent forum id is part of the key, so each parent's list is kept apart.
		requester.request(this,
				1, shouldRefresh, "getForumList" + fup,
				getBaseUrl() + "/v2/forum/forums",
				getRequestHeaders(), map, new ResponseCallback(callback) {

					@SuppressWarnings("unchecked")
					@Override
					public void onResponse(API api, int action, Map<String, Object> map) {
						// The forums sit under res then forums. A missing or empty array leaves
						// result empty, so the caller gets an empty list rather than null.
						Map<String, Object> resMap = (Map<String, Object>) map
								.get("res");
						List<Map<String, Object>> listMap = (List<Map<String, Object>>) resMap
								.get("forums");
						ArrayList<ForumForum> result = new ArrayList<ForumForum>();
						if (listMap != null && !listMap.isEmpty()) {
							for (Map<String, Object> item : listMap) {
								ForumForum forum = new ForumForum();
								forum.fid = (Long) ResHelper.forceCast(item.get("fid"), 0L);
								forum.type = (String) ResHelper.forceCast(item.get("type"));
								forum.name = (String) ResHelper.forceCast(item.get("name"));
								forum.displayOrder = (Integer) ResHelper.forceCast(item.get("displayOrder"), 0);
								forum.description = (String) ResHelper.forceCast(item.get("description"));
								forum.forumPic = (String) ResHelper.forceCast(item.get("forumPic"));
								forum.forumBigPic = (String) ResHelper.forceCast(item.get("forumBigPic"));

								result.add(forum);
							}
						}
						if (callback != null) {
							callback.onSuccess(api, action, result);
						}
					}
				});
	}

	@Override
	public void getThreadListByForumId(long fid, String selectType, String orderType,
			int pageIndex, int pageSize, boolean shouldRefresh,
			APICallback<ArrayList<ForumThread>> callback) {
		// Because && binds tighter than ||, the test reads as "empty, or none of the three kept
		// values". Any other select type, including null, is sent as latest, so "hot" becomes
		// "latest".
		if (StringUtils.isEmpty(selectType) || !selectType.equals("displayOrder")
				&& !selectType.equals("digest") && !selectType.equals("heats")) {
			selectType = "latest";
		}

		// Only lastPost survives as an order. Anything else, such as "views" or null, is sent as
		// createdOn.
		if (StringUtils.isEmpty(orderType) || !orderType.equals("lastPost")) {
			orderType = "createdOn";
		}

		// Page size is capped at 20, so a request for 50 is both sent and cached as 20. Zero or
		// negative sizes pass through unchanged.
		if (pageSize > 20) {
			pageSize = 20;
		}

		// Normalization happens before the map and the key are built. For example, fid 3, a null
		// select type, a null order type, page size 50, page 1 and no refresh give the key
		// getThreadListByForumId3latestcreatedOn20_1false.
		HashMap<String, Object> map = newSessionParams();
		addParam(map, "fid", fid);
		addParam(map, "selectType", selectType);
		addParam(map, "orderType", orderType);
		addParam(map, "pageIndex", pageIndex);
		addParam(map, "pageSize", pageSize);

		// The cache key joins every request parameter, so each filter, sort and page combination
		// is stored separately.
		requester.request(this,
				2, shouldRefresh, "getThreadListByForumId" + fid
				+ selectType + orderType + pageSize
				+ "_" + pageIndex + shouldRefresh,
				getBaseUrl() + "/v2/forum/threads",
				getRequestHeaders(), map, new ResponseCallback(callback) {

					@Override
					public void onResponse(API api, int action, Map<String, Object> map) {
						// ForumParser reads res then threads and returns an empty list when that
						// array is absent or empty.
						ArrayList<ForumThread> result = ForumParser.parseThreadList(map);
						if (callback != null) {
							callback.onSuccess(api, action, result);
						}
					}
				});
	}

	@Override
	public void getThreadDetailsByThreadId(long fid, long tid, boolean shouldRefresh,
			APICallback<ForumThread> callback) {
		HashMap<String, Object> map = newSessionParams();
		addParam(map, "fid", fid);
		addParam(map, "tid", tid);

		// This key ends with shouldRefresh, so refreshed and non-refreshed reads are stored apart.
		// For example, fid 2, tid 9 and false give getThreadDetailsByThreadId2_9false.
		requester.request(this,
				3, shouldRefresh, "getThreadDetailsByThreadId" + fid + "_" + tid
				+ shouldRefresh,
				getBaseUrl() + "/v2/forum/thread/detail",
				getRequestHeaders(), map, new ResponseCallback(callback) {

					@SuppressWarnings("unchecked")
					@Override
					public void onResponse(API api, int action, Map<String, Object> map) {
						Map<String, Object> resMap = (Map<String, Object>) map
								.get("res");
						// The thread is parsed from the res map itself rather than from a nested
						// field.
						ForumThread result = ForumParser.parseThread(resMap);
						if (callback != null) {
							callback.onSuccess(api, action, result);
						}
					}
				});
	}

	@Override
	public void getPostListByThreadId(long fid, long tid, long authorId,
			int pageIndex, int pageSize, boolean shouldRefresh,
			APICallback<ArrayList<ForumPost>> callback) {
		// Same cap of 20 as the thread list, applied before the key is built.
		if (pageSize > 20) {
			pageSize = 20;
		}

		HashMap<String, Object> map = newSessionParams();
		addParam(map, "fid", fid);
		addParam(map, "tid", tid);
		addParam(map, "authorId", authorId);
		addParam(map, "pageIndex", pageIndex);
		addParam(map, "pageSize", pageSize);

		// Unlike the thread list, this key has no shouldRefresh suffix, so refreshed and ordinary
		// reads of one page share a key.
		requester.request(this,
				4, shouldRefresh, "getPostListByThreadId" + fid + "_" + tid
				+ "_" + authorId + "_" + pageSize
				+ "_" + pageIndex,
				getBaseUrl() + "/v2/forum/posts",
				getRequestHeaders(), map, new ResponseCallback(callback) {

					@Override
					public void onResponse(API api, int action, Map<String, Object> map) {
						ArrayList<ForumPost> result = ForumParser.parsePostList(map);
						if (callback != null) {
							callback.onSuccess(api, action, result);
						}
					}
				});
	}

	@Override
	public void createThread(long fid, String subject, String message, boolean shouldRefresh,
			APICallback<ForumThread> callback) {
		// The device model is read once, then both sent to the server and copied into the result,
		// so the returned thread shows the name that was sent.
		final String deviceName = Build.MODEL;
		HashMap<String, Object> map = newSessionParams();
		addParam(map, "fid", fid);
		addParam(map, "subject", subject);
		addParam(map, "message", message);
		addParam(map, "deviceName", deviceName);

		requester.request(this,
				5, shouldRefresh, "createThread" + fid + "_" + subject + "_" + message,
				getBaseUrl() + "/v2/forum/thread/add",
				getRequestHeaders(), map, new ResponseCallback(callback) {

					@SuppressWarnings({"unchecked"})
					@Override
					public void onResponse(API api, int action, Map<String, Object> map) {
						Map<String, Object> resMap = (Map<String, Object>) map
								.get("res");

						// Fields parsed from the reply are overwritten with the values this call
						// sent. The returned subject and message therefore match the caller's
						// input even if the reply omits them.
						ForumThread result = ForumParser.parseThread(resMap);
						result.fid = fid;
						result.subject = subject;
						result.deviceName = deviceName;
						result.message = message;
						// The author fields come from the current session user. If that lookup
						// throws, the thread is still delivered without author data, and the
						// return stops success from being reported a second time.
						try {
							User user = UserSessionHolder.getUserSession().getUser();
							if (user != null) {
								result.author = user.userName;
								result.authorId = user.uid;
								result.avatar = user.avatar;
							}
						} catch (Exception e) {
							if (callback != null) {
								callback.onSuccess(api, action, result);
							}
							return;
						}
						if (callback != null) {
							callback.onSuccess(api, action, result);
						}
					}
				});
	}

	@Override
	public void createPost(long fid, long tid, ForumPost repostpost,
			String message, boolean shouldRefresh, APICallback<ForumPost> callback) {
		final String deviceName = Build.MODEL;
		HashMap<String, Object> map = newSessionParams();
		addParam(map, "fid", fid);
		addParam(map, "tid", tid);
		// When there is no post being replied to, reppid is added with a null value.
		addParam(map, "reppid", repostpost == null ? null:repostpost.pid);
		addParam(map, "message", message);
		addParam(map, "deviceName", deviceName);

		requester.request(this,
				6, shouldRefresh, "createPost" + fid + "_" + tid + "_" + message,
				getBaseUrl() + "/v2/forum/post/add",
				getRequestHeaders(), map, new ResponseCallback(callback) {

					@SuppressWarnings("unchecked")
					@Override
					public void onResponse(API api, int action, Map<String, Object> map) {
						Map<String, Object> resMap = (Map<String, Object>) map
								.get("res");
						ForumPost result = new ForumPost();
						// If res is missing, the caller still gets onSuccess, with a bare
						// ForumPost whose fields below are left unset.
						if (resMap != null) {
							result.tid = tid;
							result.fid = fid;
							Map<String, Object> prePost = (Map<String, Object>) resMap.get("prePost");
							ForumPost newPre = new ForumPost();
							// When the reply has no prePost, a placeholder with an empty message,
							// an empty author and the current time is used instead.
							if (prePost != null) {
								newPre.message = (String) prePost.get("message");
								newPre.createdOn = (Long) ResHelper.forceCast(prePost.get("createdOn"), 0L);
								newPre.author = (String) ResHelper.forceCast(prePost.get("author"));
							} else {
								newPre.message = "";
								newPre.createdOn = System.currentTimeMillis();
								newPre.author = "";
							}
							result.prePost = newPre;
							result.message = (String) ResHelper.forceCast(resMap.get("message"));
							result.deviceName = deviceName;
							result.pid = (Long) ResHelper.forceCast(resMap.get("pid"), 0L);
							result.createdOn = (Long) ResHelper.forceCast(resMap.get("createdOn"), 0L);
							result.position = (Integer) ResHelper.forceCast(resMap.get("position"), 0);
							// As in createThread, a failing session lookup still reports success
							// exactly once, without the author fields.
							try {
								User user = UserSessionHolder.getUserSession().getUser();
								if (user != null) {
									result.avatar = user.avatar;
									result.author = user.userName;
									result.authorId = user.uid;
								}
							} catch (Exception e) {
								if (callback != null) {
									callback.onSuccess(api, action, result);
								}
								return;
							}
						}

						if (callback != null) {
							callback.onSuccess(api, action, result);
						}
					}
				});
	}

	@Override
	public void uploadImage(String imgPath, boolean shouldRefresh, APICallback<String> callback) {

		// Images go through requestImages with the file path rather than a parameter map. The path
		// alone forms the rest of the cache key, so each distinct path is cached separately.
		requester.requestImages(this,
				7, shouldRefresh, "uploadImage" + imgPath,
				imgPath,
				null, new ResponseCallback(callback) {

					@Override
					public void onResponse(API api, int action, Map<String, Object> map) {
						// With no callback, the parsed URL is not read and nothing is reported.
						if (callback != null) {
							String result = (String) ResHelper
									.forceCast(map.get("res"));
							// An empty or missing URL in "res" is reported as an upload failure instead
							// of success.
							if (TextUtils.isEmpty(result)) {
								callback.onError(api, action, ErrorCode.SDK_API_ERROR_UPLOAD_IMG_FAILED,
										new Throwable("failure to upload img"));
							} else {
								callback.onSuccess(api, action, result);
							}
						}
					}
				});
	}
}
