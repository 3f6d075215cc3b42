/*
 * Implements the forum user API: most public methods start a parameter map with
 * newSessionParams(), add their fields with addParam, and pass it to requester.request. Each
 * request also gets an action number, a cache key, an endpoint under getBaseUrl() and a
 * ResponseCallback that turns the reply's "res" part into model objects before calling onSuccess.
 * Register, a normal login and profile edits pass parsed users through parseUser or fillUser,
 * which also store the user in the shared UserSessionHolder session; register and a normal login
 * then save the returned token. Logout clears that session user, while lookups such as getUserInfo
 * and getUserOperations parse with ForumParser directly and leave the session alone. An edit that
 * includes an avatar takes two steps: uploadAvatars runs first, then the edit request carries the
 * three returned URLs.
 */
package com.mob.bbssdk.api.forum;

import android.text.TextUtils;

import com.mob.bbssdk.API;
import com.mob.bbssdk.APICallback;
import com.mob.bbssdk.ApiException;
import com.mob.bbssdk.ErrorCode;
import com.mob.bbssdk.api.UserAPI;
import com.mob.bbssdk.core.UserSessionHolder;
import com.mob.bbssdk.model.Banner;
import com.mob.bbssdk.model.FavoriteReturn;
import com.mob.bbssdk.model.FavoriteThread;
import com.mob.bbssdk.model.Follower;
import com.mob.bbssdk.model.Following;
import com.mob.bbssdk.model.ForumThread;
import com.mob.bbssdk.model.Notification;
import com.mob.bbssdk.model.User;
import com.mob.bbssdk.model.UserOperations;
import com.mob.bbssdk.model.UserQuestion;
import com.mob.bbssdk.utils.StringUtils;
import com.mob.tools.utils.ResHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**  用户API类实现 */
public class UserApiImpl extends BaseApi implements UserAPI {

	/**
	 * Parses a user from a reply map and makes it the session user, so calls that should change
	 * who is logged in (register, profile edits) go through here rather than through
	 * ForumParser.parseUser alone.
	 */
	protected User parseUser(Map<String, Object> map) {
		User user = ForumParser.parseUser(map);
		UserSessionHolder.getUserSession().setUser(user);
		return user;
	}

	/**
	 * Fills a User the caller already holds instead of creating one, so login's object, with
	 * errorCode already set, is the same object that gets filled, stored as the session user and
	 * returned.
	 */
	protected User fillUser(User user, Map<String, Object> map) {
		ForumParser.fillUser(user, map);
		UserSessionHolder.getUserSession().setUser(user);
		return user;
	}

	/**
	 * 用户注册
	 *
	 * @param username 用户名
	 * @param pwd      密码
	 * @param email    邮箱
	 * @param cache    是否开启缓存
	 * @param callback 注册回调
	 */
	@Override
	public void register(final String username, String pwd, String email,
			final boolean cache, final APICallback<User> callback) {
		// Register passes null headers to requester, as login, forgotPwd and sendAuthEmail do,
		// while the other calls send getRequestHeaders().
		HashMap<String, Object> params = newSessionParams();
		addParam(params, "userName", username);
		addParam(params, "password", pwd);
		addParam(params, "email", email);
		// Action 1 is echoed back in the callbacks. Every method here has its own number, except
		// that updateUserInfo and uploadAvatars both use 5 and the two getUserInfo overloads both
		// use 6. The cache flag is part of each key, so cached and uncached calls use different
		// keys.
		requester.request(this, 1, cache, "register" + email + cache,
				getBaseUrl() + "/v2/user/register", null, params,
				new ResponseCallback(callback) {
					@Override
					public void onResponse(API api, int action,
							Map<String, Object> result) {
						// The "res" map holds both the user fields and the token. parseUser makes
						// the new user the session user before the token is saved, so both are in
						// place by the time onSuccess runs.
						Map<String, Object> map = (Map<String, Object>)result.get("res");
						User user =parseUser(map);
						String token = (String)ResHelper.forceCast(map.get("token"));
						saveToken(token);
						if (this.callback != null) {
							this.callback.onSuccess(api, action, user);
						}
					}
				});
	}

	/**
	 * 用户登录
	 *
	 * @param cache      是否开启缓存
	 * @param username   用户名
	 * @param pwd        密码
	 * @param questionId 安全提问
	 * @param answer     安全答案
	 * @param callback   登录回调（参数为user对象）
	 */
	@Override
	public void login(String username, String pwd, int questionId,
			String answer, final boolean cache, final APICallback<User> callback) {
		HashMap<String, Object> params = newSessionParams();
		// Picks the parameter name by shape: a name with an @, a domain, and a final part of 2 to
		// 6 letters or digits goes out as "email", and anything else, such as "user_1", goes out
		// as "userName". A null username throws NullPointerException here, before any request is
		// made.
		String reg = "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z0-9]{2,6}$";
		boolean isEmail = username.matches(reg);
		String key = isEmail ? "email" : "userName";
		addParam(params, key, username);
		addParam(params, "password", pwd);
		// The security question and answer are sent only as a pair. The answer must be non-empty
		// and questionId must be 0 or more; with -1 or an empty answer, neither is sent.
		if (!StringUtils.isEmpty(answer) && questionId > -1) {
			addParam(params, "questionId", questionId);
			addParam(params, "answer", answer);
		}

		// The cache key is built from the login name and the cache flag.
		requester.request(this, 2, cache, "login" + username + cache,
				getBaseUrl() + "/v2/user/login", null, params,
				new ResponseCallback(callback) {
					@Override
					public void onResponse(API api, int action,
							Map<String, Object> result) {
						// A fresh User carries the outcome. onSuccess is called in every branch
						// below, so callers must read user.errorCode to tell a completed login
						// apart from a verification request or an inactive account. A missing
						// status counts as SDK_API_SUCCESS.
						User user = new User();
						user.errorCode = (Integer)ResHelper.forceCast(result.get("status"), ErrorCode.SDK_API_SUCCESS);
						if (user.errorCode == ErrorCode.SDK_API_ERROR_NEED_SAFETY_VERIFICATION) { // 需要安全验证
							@SuppressWarnings("unchecked")
							List<HashMap<String, Object>> list = (List<HashMap<String, Object>>)ResHelper.forceCast(result.get("res"));
							// In this case "res" is a list of questions, not a user map. Each
							// entry becomes a UserQuestion the caller can answer and pass back to
							// login with its questionId.
							if (list != null && list.size() > 0) {
								user.questionList = new ArrayList<UserQuestion>();
								for (HashMap<String, Object> map : list) {
									// An entry without a usable questionId falls back to -1 and is
									// skipped. questionList can therefore be created yet end up
									// empty.
									int questionId = (Integer)ResHelper.forceCast(map.get("questionId"), -1);
									if(questionId == -1) {
										continue;
									}
									String question = (String)ResHelper.forceCast(map.get("question"));
									UserQuestion userQuestion = new UserQuestion();
									userQuestion.questionId = questionId;
									userQuestion.question = question;
									user.questionList.add(userQuestion);
								}
							}
						} else {
							// A non-activated account is filled through ForumParser directly. It
							// is not made the session user, and no token is saved.
							if (user.errorCode == ErrorCode.SDK_API_ERROR_USER_NOT_ACTIVATED) {
								@SuppressWarnings("unchecked")
								Map<String, Object> map = (Map<String, Object>) result.get("res");
								ForumParser.fillUser(user, map);
							} else {
								@SuppressWarnings("unchecked")
								Map<String, Object> map = (Map<String, Object>) result
										.get("res");
								// Normal success: fillUser stores this user as the session user,
								// and then the token from the same map is saved.
								fillUser(user, map);
								String token = (String)ResHelper.forceCast(map.get("token"));
								saveToken(token);
							}
						}
						if (this.callback != null) {
							this.callback.onSuccess(api, action, user);
						}
					}
				});
	}

	/**
	 * 忘记密码
	 *
	 * @param username 用户名
	 * @param email    邮箱
	 * @param cache    是否开启缓存
	 * @param callback 忘记密码回调
	 */
	@Override
	public void forgotPwd(final String username, final String email,
			final boolean cache, final APICallback<Boolean> callback) {
		HashMap<String, Object> params = newSessionParams();
		addParam(params, "userName", username);
		addParam(params, "email", email);
		requester.request(this, 3, cache, "forgotPwd" + email + cache,
				getBaseUrl() + "/v2/user/sendResetPassword", null, params,
				new ResponseCallback(callback) {
					@Override
					public void onResponse(API api, int action,
							Map<String, Object> result) {
						// The reply body is ignored. Any response that reaches onResponse is
						// reported as true, and failures are left to ResponseCallback's error
						// path.
						if (this.callback != null) {
							this.callback.onSuccess(api, action, true);
						}
					}
				});
	}

	/**
	 * 注册时，下发验证邮件的接口
	 *
	 * @param username 用户名
	 * @param email    邮箱
	 * @param cache    是否开启缓存
	 * @param callback 结果回调
	 */
	@Override
	public void sendAuthEmail(final String username, final String email,
			final boolean cache, final APICallback<Boolean> callback) {
		HashMap<String, Object> params = newSessionParams();
		addParam(params, "userName", username);
		addParam(params, "email", email);
		requester.request(this, 4, cache, "sendAuthEmail" + email
				+ cache, getBaseUrl() + "/v2/user/sendIdentyEmail", null,
				params, new ResponseCallback(callback) {
					@Override
					public void onResponse(API api, int action,
							Map<String, Object> result) {
						// As in forgotPwd, only the arrival of a response is reported, always as
						// true.
						if (this.callback != null) {
							this.callback.onSuccess(api, action, true);
						}
					}
				});
	}

	/**
	 * 修改用户信息
	 *
	 * @param gender      性别
	 * @param avatarPath  用户头像
	 * @param sightml     个性签名
	 * @param birthday    生日
	 * @param residence   住处
	 * @param cache       是否开启缓存
	 * @param callback    结果回调
	 */
	@Override
	public void updateUserInfo(Integer gender, final String avatarPath,
			String sightml, String birthday, String residence,
			final boolean cache, final APICallback<User> callback) {
		// params is final because the avatar branch adds the three avatar URLs to this same map
		// later, from inside the upload callback, just before the edit request is sent.
		final HashMap<String, Object> params = newSessionParams();
		addParam(params, "gender", gender);
		addParam(params, "sightml", sightml);
		addParam(params, "birthday", birthday);
		addParam(params, "residence", residence);

		if (TextUtils.isEmpty(avatarPath)) { // 仅修改基本信息
			// The key lists every edited field, so each combination of gender, signature, birthday
			// and residence gets its own cache entry.
			requester.request(this, 5,
					cache, "updateUserInfo" + gender + "_" + sightml + "_" + birthday + "_" + residence + cache,
					getBaseUrl() + "/v2/user/editUserInfo",
					getRequestHeaders(), params,
					new ResponseCallback(callback) {
						@Override
						public void onResponse(API api, int action,
											   Map<String, Object> result) {
							if (this.callback != null) {
								@SuppressWarnings("unchecked")
								Map<String, Object> map = (Map<String, Object>) result.get("res");
								User user = parseUser(map);
								this.callback.onSuccess(api, action, user);
							}
						}
					});
		} else { // 需要同时修改头像
			// Uploads one image at three sizes: 200, 120 and 48. uploadAvatars reports success
			// only when exactly three URLs come back, which is why indexes 0 to 2 below can be
			// read without a size check.
			uploadAvatars(avatarPath, new int[] { 200, 120, 48 }, cache,
					new APICallback<List<String>>() {
						@Override
						public void onSuccess(API api, int action,
								List<String> result) {
							// Index 0, 1 and 2 are sent as the big, middle and small avatar. They
							// follow the 200, 120, 48 order of the sizes array.
							String bigImg = result.get(0);
							String middleImg = result.get(1);
							String smallImg = result.get(2);
							UserApiImpl.this.addParam(params, "avatarBig",
									bigImg);
							UserApiImpl.this.addParam(params, "avatarMiddle",
									middleImg);
							UserApiImpl.this.addParam(params, "avatarSmall",
									smallImg);
							// The key holds the current time instead of the fields, so every
							// avatar edit gets a fresh key and never matches an earlier cached
							// entry.
							UserApiImpl.this.requester.request(UserApiImpl.this,
									5, cache, "updateUserInfo"
									+ System.currentTimeMillis(),
									getBaseUrl() + "/v2/user/editUserInfo",
									getRequestHeaders(), params,
									new EditUserInfoCallback(this, callback));
						}

						@Override
						public void onError(API api, int action,
								int errorCode, Throwable details) {
							// An upload failure goes straight to the caller's onError. No edit
							// request is sent, so the basic fields are not changed either.
							callback.onError(api, action, errorCode, details);
						}
					});
		}

	}

	/**
	 * 获取用户信息
	 *
	 * @param userName 用户名
	 * @param cache     是否开启缓存
	 * @param callback  结果回调
	 */
	@Override
	public void getUserInfo(String userName, boolean cache, final APICallback<User> callback) {
		User cacheUser = null;
		// A null userName falls back to the session user's name. With no user stored, reading the
		// session throws, and the call fails at once with IllegalStateException.
		if(userName == null) {
			try {
				cacheUser = UserSessionHolder.getUserSession().getUser();
			}catch(Exception e) {
				throw new IllegalStateException("user name and user are all invalid!");
			}

			// With a session user present, its name is used. If getUser returns null, userName
			// stays null.
			if(cacheUser != null) {
				userName = cacheUser.userName;
			}
		}
		final HashMap<String, Object> params = newSessionParams();
		addParam(params, "userName", userName);

		// Action 6 is shared with the uid overload. The key uses the resolved name, so looking up
		// by name and looking up the session user share an entry.
		requester.request(this, 6, cache, "getUserInfo" + userName + cache,
				getBaseUrl() + "/v2/user/getUserInfo", getRequestHeaders(), params,
				new ResponseCallback(callback) {
					@Override
					public void onResponse(API api, int action,
										   Map<String, Object> result) {
						Map<String, Object> map = (Map<String, Object>) result.get("res");
						// Parses with ForumParser directly, not parseUser, so looking up a user,
						// even oneself, never replaces the session user.
						User user = ForumParser.parseUser(map);
						if(callback != null) {
							callback.onSuccess(api, action, user);
						}
					}
				});
	}

	/**
	 * 获取用户信息
	 * 
	 * @param uid
	 *            用户id
	 * @param cache
	 *            是否开启缓存
	 * @param callback
	 *            结果回调
	 */
	@Override
	public void getUserInfo(long uid, boolean cache,
			final APICallback<User> callback) {
		HashMap <String, Object> params = newSessionParams();
		addParam(params, "uid", uid);
		// Same endpoint and action as the name-based lookup. Only the "uid" parameter and the key
		// differ, and the parsed user likewise leaves the session untouched.
		requester.request(this, 6, cache, "getUserInfo" + uid
						+ cache, getBaseUrl() + "/v2/user/getUserInfo",
				getRequestHeaders(), params,
				new ResponseCallback(callback) {
					@Override
					public void onResponse(API api, int action,
							Map<String, Object> result) {
						Map<String, Object> map = (Map<String, Object>) result
								.get("res");
						User user = ForumParser.parseUser(map);
						if (callback != null) {
							callback.onSuccess(api, action, user);
						}
					}
				});
	}

	/**
	 * Uploads one image. With no sizes, "res" is expected to be a single URL. With sizes, it must
	 * be a list of exactly sizes.length URLs. Anything else reports an upload failure.
	 */
	private void uploadAvatars(String imgPath, final int[] sizes, boolean cache,
							  final APICallback<List<String>> callback) {

		// requestImages takes the local path and the sizes in place of a URL and headers.
		// The cache key depends only on the path.
		requester.requestImages(this, 5, cache, "uploadAvatar" + imgPath,
				imgPath, sizes,
				new ResponseCallback(callback) {
					@Override
					public void onResponse(API api, int action,
										   Map<String, Object> result) {
						// With a null callback the reply is dropped without any checks.
						if (callback != null) {
							// No sizes: "res" must be one non-empty URL, which is wrapped in a
							// one-element list so both cases hand back List<String>.
							if (sizes == null || sizes.length == 0) {
								String url = (String)ResHelper.forceCast(result.get("res"));
								if(TextUtils.isEmpty(url)) {
									callback.onError(api, action, ErrorCode.SDK_API_ERROR_UPLOAD_IMG_FAILED, new Throwable("failure to upload img"));
								} else {
									List<String> urls = new ArrayList<String>();
									urls.add(url);
									callback.onSuccess(api, action, urls);
								}

							} else {
								List<String> urls = (List<String>)ResHelper.forceCast(result.get("res"));
								// A count mismatch is a failure. For example, sizes {200, 120, 48}
								// with two URLs returned gives SDK_API_ERROR_UPLOAD_IMG_FAILED,
								// and no partial list is delivered.
								if(urls == null || urls.size() != sizes.length) {
									callback.onError(api, action, ErrorCode.SDK_API_ERROR_UPLOAD_IMG_FAILED, new Throwable("failure to upload img"));
								}
								else {
									callback.onSuccess(api, action, urls);
								}
							}
						}
					}
				});
	}

	/**
	 * 获取个人帖子数/好友数/粉丝数/消息数
	 *
	 * @param uid 用户id
	 * @param cache    是否开启缓存
	 * @param callback 结果回调
	 */
	@Override
	public void getUserOperations(Integer uid, boolean cache, final APICallback<UserOperations> callback) {
		HashMap<String, Object> params = newSessionParams();
		// A current timestamp goes into the parameters so each request differs, but the cache key
		// below does not include it; it holds the uid.
		addParam(params, "time", System.currentTimeMillis());
		addParam(params, "authorid", uid);

		requester.request(this, 7, cache,
				"getUserOperations" + uid + cache,
				getBaseUrl() + "/v2/member/profile/count",
				getRequestHeaders(), params,
				new ResponseCallback(callback) {
					@Override
					public void onResponse(API api, int action, Map<String, Object> result) {
						// Each count falls back to 0 when its key is missing. userInfo is parsed
						// with ForumParser, so the session user stays as it was.
						Map <String, Object> res = (Map)result.get("res");
						UserOperations op = new UserOperations();
						op.followers = (Integer) ResHelper.forceCast(res.get("followers"), 0);
						op.firends = (Integer) ResHelper.forceCast(res.get("firends"), 0);
						op.threads = (Integer) ResHelper.forceCast(res.get("threads"), 0);
						op.favorites = (Integer) ResHelper.forceCast(res.get("favorites"), 0);
						op.notices = (Integer) ResHelper.forceCast(res.get("notices"), 0);
						op.userInfo = ForumParser.parseUser((Map)res.get("userInfo"));
						if (callback != null) {
							callback.onSuccess(api, action, op);
						}
					}
				});
	}


	/**
	 * 举报帖子/评论
	 *
	 * @param rtype "thread" 或 "post"
	 * @param rid 如果是帖子rid = tid, 如果是评论rid = pid
	 * @param fid 版块id
	 * @param msg 内容
	 * @param cache 是否开启缓存
	 * @param callback 结果回调(bool)
	 */
	@Override
	public void resportAccusation(String rtype, Long rid, Long fid, String msg, boolean cache, final APICallback<Boolean> callback) {
		// Checked before anything is built. rtype must be exactly "post" or "thread"
		// (case-sensitive); null or any other value throws IllegalArgumentException to the caller
		// instead of reaching onError.
		if(rtype == null || !(rtype.equals("post") || rtype.equals("thread"))) {
			throw new IllegalArgumentException("arguments error!");
		}
		final HashMap<String, Object> params = newSessionParams();
		addParam(params, "rtype", rtype);
		addParam(params, "rid", rid);
		addParam(params, "fid", fid);
		addParam(params, "message", msg);

		// The key is built from rtype, rid and the cache flag.
		requester.request(this, 8, cache, "resportAccusation" + rtype + rid + cache,
				getBaseUrl() + "/v2/member/accusation",
				getRequestHeaders(), params,
				new ResponseCallback(callback) {
					@Override
					public void onResponse(API api, int action, Map<String, Object> result) {
						if (callback != null) {
							callback.onSuccess(api, action, true);
						}
					}
				});
	}

	/**
	 * 喜欢帖子
	 *
	 * @param fid fid
	 * @param tid tid
	 * @param cache 是否开启缓存
	 * @param callback 结果回调(bool)
	 */
	@Override
	public void recordLikePost(long fid, long tid, boolean cache, final APICallback<Boolean> callback){
		final HashMap<String, Object> params = newSessionParams();
		addParam(params, "fid", fid);
		addParam(params, "tid", tid);

		// The key pairs fid and tid with an underscore. For example, fid 2 and tid 15 with caching
		// give "recordLikePost2_15true".
		requester.request(this, 9, cache, "recordLikePost" + fid + "_" + tid + cache,
				getBaseUrl() + "/v2/member/thread/like",
				getRequestHeaders(), params,
				new ResponseCallback(callback) {
					@Override
					public void onResponse(API api, int action, Map<String, Object> result) {
						// As with the other yes-or-no calls, true only means a response arrived.
						if (callback != null) {
							callback.onSuccess(api, action, true);
						}
					}
				});
	}

	/**
	 * 收藏帖子
	 *
	 * @param fid fid
	 * @param tid tid
	 * @param cache 是否开启缓存
	 * @param callback 结果回调(FavoriteReturn object)
	 */
	@Override
	public void favoritePost(long fid, long tid, boolean cache, final APICallback<FavoriteReturn> callback){
		final HashMap<String, Object> params = newSessionParams();
		addParam(params, "fid", fid);
		addParam(params, "tid", tid);

		requester.request(this, 10, cache, "favoritePost" + fid + "_" + tid + cache,
				getBaseUrl() + "/v2/member/thread/favorite",
				getRequestHeaders(), params,
				new ResponseCallback(callback) {
					@Override
					public void onResponse(API api, int action, Map<String, Object> result) {
						// Every FavoriteReturn field is read from "res". The numeric ones fall
						// back to 0 when absent, and the string ones go through forceCast with no
						// default.
						Map<String, Object> res = (Map)result.get("res");
						FavoriteReturn fr = new FavoriteReturn();
						fr.idtype = (String)ResHelper.forceCast(res.get("idtype"));
						fr.icon = (String)ResHelper.forceCast(res.get("icon"));
						fr.description = (String)ResHelper.forceCast(res.get("description"));
						fr.title = (String)ResHelper.forceCast(res.get("title"));
						fr.type = (String)ResHelper.forceCast(res.get("type"));
						fr.url = (String)ResHelper.forceCast(res.get("url"));
						fr.spaceuid = (Integer)ResHelper.forceCast(res.get("spaceuid"), 0);
						fr.dateline = (Integer)ResHelper.forceCast(res.get("dateline"), 0);
						fr.id = (Integer)ResHelper.forceCast(res.get("id"), 0);
						fr.favid = (Integer)ResHelper.forceCast(res.get("favid"), 0);
						fr.theid = (Integer)ResHelper.forceCast(res.get("theid"), 0);
						if (callback != null) {
							callback.onSuccess(api, action, fr);
						}
					}
				});

	}

	/**
	 * 取消收藏帖子
	 *
	 * @param favid favId
	 * @param cache 是否开启缓存
	 * @param callback 结果回调（bool）
	 */
	@Override
	public void unfavoritePost(long favid, boolean cache, final APICallback<Boolean> callback){
		final HashMap<String, Object> params = newSessionParams();
		addParam(params, "favid", favid);

		// The key is built from favid and the cache flag.
		requester.request(this, 11, cache, "unfavoritePost" + favid + cache,
				getBaseUrl() + "/v2/member/thread/unfavorite",
				getRequestHeaders(), params,
				new ResponseCallback(callback) {
					@Override
					public void onResponse(API api, int action, Map<String, Object> result) {
						if (callback != null) {
							callback.onSuccess(api, action, true);
						}
					}
				});
	}

	/**
	 * 获取用户个人帖子列表
	 *
	 * @param authorId 用户id
	 * @param pageIndex  页码索引
	 * @param pageSize   页面大小
	 * @param cache      是否开启缓存
	 * @param callback   结果回调(ArrayList<ForumThread> object)
	 */
	@Override
	public void getPersonalPostList(Integer authorId, int pageIndex, int pageSize, boolean cache, final APICallback<ArrayList<ForumThread>> callback) {
		final HashMap<String, Object> params = newSessionParams();
		addParam(params, "pageIndex", pageIndex);
		addParam(params, "pageSize", pageSize);
		addParam(params, "authorid", authorId);

		// The key covers author, page index and page size, so each page of each author is cached
		// separately.
		requester.request(this, 12, cache, "getPersonalPostList" + authorId + "_" + pageIndex + "_" + pageSize + cache,
				getBaseUrl() + "/v2/member/thread/list",
				getRequestHeaders(), params,
				new ResponseCallback(callback) {
					@Override
					public void onResponse(API api, int action, Map<String, Object> result) {
						// ForumParser.parseThreadList is given the whole reply, not just "res",
						// and works out the list from there.
						ArrayList<ForumThread> threads = ForumParser.parseThreadList(result);
						if (callback != null) {
							callback.onSuccess(api, action, threads);
						}
					}
				});
	}

	/**
	 * 获取用户收藏帖子列表
	 *
	 * @param pageIndex  页码索引
	 * @param pageSize   页面大小
	 * @param cache      是否开启缓存
	 * @param callback   结果回调(ArrayList<FavoriteThread> object)
	 */
	@Override
	public void getFavoritePostList(int pageIndex, int pageSize, boolean cache, final APICallback<ArrayList<FavoriteThread>> callback) {
		final HashMap<String, Object> params = newSessionParams();
		addParam(params, "pageIndex", pageIndex);
		addParam(params, "pageSize", pageSize);

		requester.request(this, 13, cache, "getFavoritePostList" + pageIndex + "_" + pageSize + cache,
				getBaseUrl() + "/v2/member/thread/favorites",
				getRequestHeaders(), params,
				new ResponseCallback(callback) {
					@Override
					public void onResponse(API api, int action, Map<String, Object> result) {
						// As with the thread list, the whole reply goes to the parser.
						ArrayList<FavoriteThread> threads = ForumParser.parseFavoriteList(result);
						if (callback != null) {
							callback.onSuccess(api, action, threads);
						}
					}
				});
	}

	/**
	 * 搜索帖子
	 *
	 * @param wd         关键字
	 * @param type       搜索类型
	 * @param pageIndex  页码索引
	 * @param pageSize   页面大小
	 * @param cache      是否开启缓存
	 * @param callback   结果回调
	 */
	@Override
	public void searchPosts(final String wd, SEARCH_TYPE type, int pageIndex, int pageSize, boolean cache, final APICallback<ArrayList<Object>> callback){
		// type is required because its getType() value is sent. A null type throws
		// IllegalArgumentException before any request; wd is not checked.
		if(type == null) {
			throw new IllegalArgumentException("arguments error!");
		}

		final HashMap<String, Object> params = newSessionParams();
		addParam(params, "wd", wd);
		addParam(params, "type", type.getType());
		addParam(params, "pageIndex", pageIndex);
		addParam(params, "pageSize", pageSize);

		// The key concatenates the type object itself, while the parameter above uses
		// type.getType().
		requester.request(this, 14, cache, "searchPosts" + wd + "_" + type + "_" + pageIndex + "_" + pageSize + cache,
				getBaseUrl() + "/v2/search",
				getRequestHeaders(), params,
				new ResponseCallback(callback) {
					@Override
					public void onResponse(API api, int action, Map<String, Object> result) {
						// The elements are whatever parseSearchResults produces, so the list is
						// typed Object and callers must check each element's class.
						ArrayList<Object> resultList = ForumParser.parseSearchResults(result);
						if (callback != null) {
							callback.onSuccess(api, action, resultList);
						}
					}
				});
	}

	/**
	 * 获取通知列表
	 *
	 * @param pageIndex  页码索引
	 * @param pageSize   页面大小
	 * @param cache      是否开启缓存
	 * @param callback   结果回调 (ArrayList<Notification> object)
	 */
	@Override
	public void getNotificationList(int pageIndex, int pageSize, boolean cache, final APICallback<ArrayList<Notification>> callback){
		final HashMap<String, Object> params = newSessionParams();
		addParam(params, "pageIndex", pageIndex);
		addParam(params, "pageSize", pageSize);

		requester.request(this, 15, cache, "getNotificationList" + pageIndex + "_" + pageSize + cache,
				getBaseUrl() + "/v2/member/notifications",
				getRequestHeaders(), params,
				new ResponseCallback(callback) {
					@Override
					public void onResponse(API api, int action, Map<String, Object> result) {
						// The list is read from "res" under "notifications". A missing or empty
						// list yields an empty ArrayList, not null, so callers can iterate without
						// a check.
						Map<String, Object> res = (Map)result.get("res");
						List<Map<String, Object>> noticeList = (List<Map<String, Object>>)res.get("notifications");
						ArrayList<Notification> notifications = new ArrayList<Notification>();
						if(noticeList != null && !noticeList.isEmpty()) {
							for (Map<String, Object> noticeObj : noticeList) {
								Notification n = new Notification();
								n.fid = (Integer)ResHelper.forceCast(noticeObj.get("fid"), 0);
								n.title = (String)noticeObj.get("title");
								n.noid = (String)noticeObj.get("noid");
								n.authorid = (Integer)ResHelper.forceCast(noticeObj.get("authorid"), 0);
								// dateline is read as a long with a 0L default, while fid,
								// authorid, tid and isnew are ints defaulting to 0. The string
								// fields are cast directly with no default.
								n.dateline = (Long)ResHelper.forceCast(noticeObj.get("dateline"), 0l);
								n.tid = (Integer)ResHelper.forceCast(noticeObj.get("tid"), 0);
								n.isnew = (Integer)ResHelper.forceCast(noticeObj.get("isnew"), 0);
								n.type = (String)noticeObj.get("type");
								n.avatar = (String)noticeObj.get("avatar");
								n.author = (String)noticeObj.get("author");
								n.note = (String)noticeObj.get("note");
								notifications.add(n);
							}
						}
						if (callback != null) {
							callback.onSuccess(api, action, notifications);
						}
					}
				});
	}

	/**
	 * 关注
	 *
	 * @param uid        用户uid
	 * @param cache      是否开启缓存
	 * @param callback   结果回调（bool）
	 */
	@Override
	public void followUser(int uid, boolean cache, final APICallback<Boolean> callback){
		HashMap<String, Object> params = newSessionParams();
		// Follow and unfollow send the same "followuid" parameter and differ only in action
		// number, key prefix and endpoint.
		addParam(params, "followuid", uid);
		requester.request(this, 16, cache, "followUser" + uid + cache,
				getBaseUrl() + "/v2/member/follow",
				getRequestHeaders(), params,
				new ResponseCallback(callback) {
					@Override
					public void onResponse(API api, int action, Map<String, Object> result) {
						if (callback != null) {
							callback.onSuccess(api, action, true);
						}
					}
				});
	}

	/**
	 * 取消关注
	 *
	 * @param uid        用户uid
	 * @param cache      是否开启缓存
	 * @param callback   结果回调（bool）
	 */
	@Override
	public void unfollowUser(int uid, boolean cache, final APICallback<Boolean> callback){
		HashMap<String, Object> params = newSessionParams();
		addParam(params, "followuid", uid);
		requester.request(this, 17, cache, "unfollowUser" + uid + cache,
				getBaseUrl() + "/v2/member/unfollow",
				getRequestHeaders(), params,
				new ResponseCallback(callback) {
					@Override
					public void onResponse(API api, int action, Map<String, Object> result) {
						if (callback != null) {
							callback.onSuccess(api, action, true);
						}
					}
				});
	}


	/**
	 * 获取关注列表
	 *
	 * @param authorId   用户id
	 * @param pageIndex  页码索引
	 * @param pageSize   页面大小
	 * @param cache      是否开启缓存
	 * @param callback   结果回调（List<Following>）
	 */
	@Override
	public void getFollowingList(Integer authorId, int pageIndex, int pageSize, boolean cache, final APICallback<List<Following>> callback){
		final HashMap<String, Object> params = newSessionParams();
		addParam(params, "pageIndex", pageIndex);
		addParam(params, "pageSize", pageSize);
		addParam(params, "authorid", authorId);

		// Uses the same paging and key scheme as getPersonalPostList, with the author, index and
		// size joined by underscores.
		requester.request(this, 18, cache, "getFollowingList" + authorId + "_" + pageIndex + "_" + pageSize + cache,
				getBaseUrl() + "/v2/member/firends",
				getRequestHeaders(), params,
				new ResponseCallback(callback) {
					@Override
					public void onResponse(API api, int action, Map<String, Object> result) {
						// The list is read from "res" under "firends". A missing or empty list
						// gives an empty ArrayList, and the int fields default to 0.
						Map<String, Object> res = (Map)result.get("res");
						List<Map<String, Object>> friendList = (List<Map<String, Object>>)res.get("firends");
						ArrayList<Following> followings = new ArrayList<Following>();
						if(friendList != null && !friendList.isEmpty()) {
							for (Map<String, Object> obj : friendList) {
								Following following = new Following();
								following.uid = (Integer)ResHelper.forceCast(obj.get("uid"), 0);
								following.mutual = (Integer)ResHelper.forceCast(obj.get("mutual"), 0);
								following.gender = (Integer)ResHelper.forceCast(obj.get("gender"), 0);
								following.avatar = (String)obj.get("avatar");
								following.userName = (String)obj.get("userName");
								followings.add(following);
							}
						}
						if (callback != null) {
							callback.onSuccess(api, action, followings);
						}
					}
				});
	}

	/**
	 * 获取粉丝列表
	 *
	 * @param authorId   用户id
	 * @param pageIndex  页码索引
	 * @param pageSize   页面大小
	 * @param cache      是否开启缓存
	 * @param callback   结果回调（List<Follower>）
	 */
	@Override
	public void getFollowersList(Integer authorId, int pageIndex, int pageSize, boolean cache, final APICallback<List<Follower>> callback){
		final HashMap<String, Object> params = newSessionParams();
		addParam(params, "pageIndex", pageIndex);
		addParam(params, "pageSize", pageSize);
		addParam(params, "authorid", authorId);

		requester.request(this, 19, cache, "getFollowersList" + authorId + "_" + pageIndex + "_" + pageSize + cache,
				getBaseUrl() + "/v2/member/followers",
				getRequestHeaders(), params,
				new ResponseCallback(callback) {
					@Override
					public void onResponse(API api, int action, Map<String, Object> result) {
						// The list is read from "res" under "followers", with the same empty-list
						// and int-default handling as the following list.
						Map<String, Object> res = (Map)result.get("res");
						List<Map<String, Object>> followerList = (List<Map<String, Object>>)res.get("followers");
						ArrayList<Follower> followers = new ArrayList<Follower>();
						if(followerList != null && !followerList.isEmpty()) {
							for (Map<String, Object> obj : followerList) {
								Follower follower = new Follower();
								follower.uid = (Integer)ResHelper.forceCast(obj.get("uid"), 0);
								follower.mutual = (Integer)ResHelper.forceCast(obj.get("mutual"), 0);
								follower.gender = (Integer)ResHelper.forceCast(obj.get("gender"), 0);
								follower.avatar = (String)obj.get("avatar");
								follower.userName = (String)obj.get("userName");
								// isFollow is cast straight to Boolean with no default, so it
								// stays null when the server omits it, unlike the int fields,
								// which fall back to 0.
								follower.isFollow = (Boolean) obj.get("isFollow");
								followers.add(follower);
							}
						}
						if (callback != null) {
							callback.onSuccess(api, action, followers);
						}
					}
				});
	}

	/**
	 * 获取Banner列表
	 *
	 * @param cache      是否开启缓存
	 * @param callback   结果回调（List<Banner>）
	 */
	@Override
	public void getBannerList(boolean cache, final APICallback<List<Banner>> callback){
		// Only the session parameters are sent. The key holds just the cache flag, so every banner
		// request with the same flag shares one cache entry.
		HashMap<String, Object> params = newSessionParams();

		requester.request(this, 20, cache, "getBannerList" + cache,
				getBaseUrl() + "/v2/forum/banner",
				getRequestHeaders(), params,
				new ResponseCallback(callback) {
					@Override
					public void onResponse(API api, int action, Map<String, Object> result) {
						// Here "res" is itself the list, not a map. Every banner field, tid and
						// fid included, is read as a String, and a missing list gives an empty
						// result.
						List<Map<String, Object>> bannerList = (List<Map<String, Object>>)result.get("res");
						ArrayList<Banner> banners = new ArrayList<Banner>();
						if(bannerList != null && !bannerList.isEmpty()) {
							for (Map<String, Object> obj : bannerList) {
								Banner banner = new Banner();
								banner.picture = (String)obj.get("picture");
								banner.title = (String)obj.get("title");
								banner.btype = (String)obj.get("btype");
								banner.link = (String)obj.get("link");
								banner.tid = (String)obj.get("tid");
								banner.fid = (String)obj.get("fid");
								banners.add(banner);
							}
						}
						if (callback != null) {
							callback.onSuccess(api, action, banners);
						}
					}
				});
	}


	/**
	 * 设置通知为已读状态
	 *
	 * @param noid       通知id
	 * @param cache      是否开启缓存
	 * @param callback   结果回调（bool）
	 */
	@Override
	public void setNotificationReaded(String noid, boolean cache, final APICallback<Boolean> callback){
		final HashMap<String, Object> params = newSessionParams();
		addParam(params, "noid", noid);

		// The key is built from noid and the flag.
		requester.request(this, 21, cache,
				"setNotificationReaded" + noid + cache,
				getBaseUrl() + "/v2/member/notification/read",
				getRequestHeaders(), params,
				new ResponseCallback(callback) {
					@Override
					public void onResponse(API api, int action, Map<String, Object> result) {
						if (callback != null) {
							callback.onSuccess(api, action, true);
						}
					}
				});
	}

	/**
	 * 删除通知
	 *
	 * @param noid       通知id
	 * @param cache      是否开启缓存
	 * @param callback   结果回调（bool）
	 */
	@Override
	public void delNotification(String noid, boolean cache, final APICallback<Boolean> callback){
		final HashMap<String, Object> params = newSessionParams();
		addParam(params, "noid", noid);

		// Same shape as setNotificationReaded: noid goes out as the only extra parameter, and true
		// reports that a response arrived.
		requester.request(this, 22, cache, "delNotification" + noid + cache,
				getBaseUrl() + "/v2/member/notification/delete",
				getRequestHeaders(), params,
				new ResponseCallback(callback) {
					@Override
					public void onResponse(API api, int action, Map<String, Object> result) {
						if (callback != null) {
							callback.onSuccess(api, action, true);
						}
					}
				});
	}

	/**
	 * 退出登录
	 *
	 * @param cache      是否开启缓存
	 * @param callback   结果回调（bool）
	 */
	@Override
	public void logout(boolean cache, final APICallback<Boolean> callback){
		final HashMap<String, Object> params = newSessionParams();
		getRequestHeaders();

		// The request carries the current headers, so the server can tell which session is ending.
		requester.request(this, 23, cache, "logout" + cache,
				getBaseUrl() + "/v2/user/logout",
				getRequestHeaders(), params,
				new ResponseCallback(callback) {
					@Override
					public void onResponse(API api, int action, Map<String, Object> result) {
						if (callback != null) {
							callback.onSuccess(api, action, true);
						}
					}
				});
		// The session user is cleared right after the request is handed to requester, not in
		// onResponse. getCurrentUser therefore stops returning the user without waiting for the
		// server's reply.
		UserSessionHolder.getUserSession().setUser(null);
	}

    @Override
    public User getCurrentUser() throws ApiException {
        // Returns the session user; with none stored (after logout too) getUser throws
        // ApiException, which passes through to the caller.
        return UserSessionHolder.getUserSession().getUser();
    }

	/**
	 * Delivers the user edited with new avatars the way the avatar-less edit does.
	 */
	private class EditUserInfoCallback extends ResponseCallback {

		EditUserInfoCallback(APICallback<List<String>> uploadCallback, APICallback<User> callback) {
			// ResponseCallback keeps the user callback, and that is where the result is delivered.
			super(callback);
		}

		@Override
		public void onResponse(API api, int action, Map<String, Object> result) {
			if (this.callback != null) {
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) result.get("res");
				// parseUser also makes the edited user the session user, just as the avatar-less
				// branch of updateUserInfo does.
				User user = parseUser(map);
				this.callback.onSuccess(api, action, user);
			}
		}
	}

}
