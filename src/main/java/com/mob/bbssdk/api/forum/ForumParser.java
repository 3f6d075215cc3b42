/*
 * Turns the decoded response maps of forum requests into model objects. The list parsers read an
 * array under res and one key, returning an empty list when it is missing or empty. They build
 * each element with the single-item parsers. Search results mix threads, users and posts in one
 * list through the same item parsers. Scalar fields go through ResHelper.forceCast, often with a
 * zero or false second argument. Image lists pass through filterImages, and attachment extensions
 * come from getFileExtension; every method is static and no state is kept between calls.
 */
package com.mob.bbssdk.api.forum;

import android.text.TextUtils;

import com.mob.bbssdk.model.FavoriteThread;
import com.mob.bbssdk.model.ForumPost;
import com.mob.bbssdk.model.ForumThread;
import com.mob.bbssdk.model.ForumThreadAttachment;
import com.mob.bbssdk.model.User;
import com.mob.bbssdk.utils.StringUtils;
import com.mob.tools.utils.ResHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The parser methods are package-private, so only code in this package can call them.
 */
public class ForumParser {

	/**
	 * Each entry names its kind under type and carries its data under item. Thread, user and post
	 * entries are parsed and appended in response order. Entries with an empty or any other type
	 * are skipped, so the result can be shorter than the response and holds ForumThread, User and
	 * ForumPost objects side by side.
	 */
	@SuppressWarnings("unchecked")
	static ArrayList<Object> parseSearchResults(Map<String, Object> res) {
		// Like the list parsers, this expects the response to hold a res map.
		Map<String, Object> resMap = (Map<String, Object>) res.get("res");
		List<Map<String, Object>> listMap = (List<Map<String, Object>>) resMap
				.get("list");
		ArrayList<Object> result = new ArrayList<Object>();
		if (listMap != null && !listMap.isEmpty()) {
			for (Map<String, Object> map : listMap) {
				String type = (String) ResHelper.forceCast(map.get("type"));
				Map<String, Object> mapData = (Map<String, Object>) map
						.get("item");
				if (StringUtils.isEmpty(type)) {
					continue;
				}
				if (type.equals("thread")) {
					result.add(parseThread(mapData));
				} else if (type.equals("user")) {
					result.add(parseUser(mapData));
				} else if (type.equals("post")) {
					result.add(parsePost(mapData));
				}
			}
		}
		return result;
	}

	/**
	 * Writes into the given User and returns that same instance, so a caller can refresh an
	 * existing user or, as parseUser does, fill a new one.
	 */
	static User fillUser(User user, Map<String, Object> map) {
		user.uid = (Integer) ResHelper.forceCast(map.get("uid"), 0);
		user.email = (String) ResHelper.forceCast(map.get("email"));
		user.userName = (String) ResHelper.forceCast(map.get("userName"));
		// userName is assigned first because it is passed as the second argument when casting
		// nickName.
		user.nickName = (String) ResHelper.forceCast(map.get("nickName"), user.userName);
		user.gender = (Integer) ResHelper.forceCast(map.get("gender"), 0);
		user.groupId = (Integer) ResHelper.forceCast(map.get("groupId"), 0);
		user.groupName = (String) ResHelper.forceCast(map.get("groupName"));
		user.emailStatus = (Integer) ResHelper.forceCast(map.get("emailStatus"));
		user.avatar = (String) ResHelper.forceCast(map.get("avatar"));
		user.regDate = (Long) ResHelper.forceCast(map.get("regDate"), 0L);
		user.readAccess = (Integer) ResHelper.forceCast(map.get("readAccess"),
				0);
		user.allowPost = (Integer) ResHelper.forceCast(map.get("allowPost"), 0);
		user.allowReply = (Integer) ResHelper
				.forceCast(map.get("allowReply"), 0);
		user.resideprovince = (String) ResHelper.forceCast(map
				.get("resideprovince"));
		user.residecity = (String) ResHelper.forceCast(map.get("residecity"));
		user.residedist = (String) ResHelper.forceCast(map.get("residedist"));
		user.residecommunity = (String) ResHelper.forceCast(map
				.get("residecommunity"));
		user.residesuite = (String) ResHelper.forceCast(map.get("residesuite"));
		user.sightml = (String) ResHelper.forceCast(map.get("sightml"));
		user.birthyear = (Integer) ResHelper.forceCast(map.get("birthyear"), 0);
		user.birthmonth = (Integer) ResHelper.forceCast(map.get("birthmonth"),
				0);
		user.birthday = (Integer) ResHelper.forceCast(map.get("birthday"), 0);
		user.follow = (Boolean) ResHelper.forceCast(map.get("follow"), false);
		return user;
	}

	static User parseUser(Map<String, Object> map) {
		return fillUser(new User(), map);
	}

	/**
	 * The threads are read from res then threads. parseFavoriteList and parsePostList below follow
	 * the same shape with the keys favorites and posts.
	 */
	@SuppressWarnings("unchecked")
	static ArrayList<ForumThread> parseThreadList(Map<String, Object> res) {
		Map<String, Object> resMap = (Map<String, Object>) res.get("res");

		List<Map<String, Object>> listMap = (List<Map<String, Object>>) resMap
				.get("threads");
		ArrayList<ForumThread> result = new ArrayList<ForumThread>();
		if (listMap != null && !listMap.isEmpty()) {
			for (Map<String, Object> map : listMap) {
				result.add(parseThread(map));
			}
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	static ArrayList<FavoriteThread> parseFavoriteList(Map<String, Object> res) {
		Map<String, Object> resMap = (Map<String, Object>) res.get("res");

		List<Map<String, Object>> listMap = (List<Map<String, Object>>) resMap
				.get("favorites");
		ArrayList<FavoriteThread> result = new ArrayList<FavoriteThread>();
		if (listMap != null && !listMap.isEmpty()) {
			for (Map<String, Object> map : listMap) {
				// Each favorite entry is built by parseFavoriteThread, which also cleans its
				// images.
				result.add(parseFavoriteThread(map));
			}
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	static ArrayList<ForumPost> parsePostList(Map<String, Object> res) {
		Map<String, Object> resMap = (Map<String, Object>) res.get("res");
		List<Map<String, Object>> listMap = (List<Map<String, Object>>) resMap
				.get("posts");
		ArrayList<ForumPost> result = new ArrayList<ForumPost>();
		if (listMap != null && !listMap.isEmpty()) {
			for (Map<String, Object> map : listMap) {
				result.add(parsePost(map));
			}
		}
		return result;
	}

	/**
	 * Message, author, avatar and device name are plain casts here rather than forceCast calls.
	 */
	@SuppressWarnings("unchecked")
	static ForumPost parsePost(Map<String, Object> mapData) {
		ForumPost post = new ForumPost();
		post.pid = (Long) ResHelper.forceCast(mapData.get("pid"), 0L);
		post.fid = (Long) ResHelper.forceCast(mapData.get("fid"), 0L);
		post.tid = (Long) ResHelper.forceCast(mapData.get("tid"), 0L);
		post.message = (String) mapData.get("message");
		post.authorId = (Long) ResHelper.forceCast(mapData.get("authorId"), 0L);
		post.author = (String) mapData.get("author");
		post.avatar = (String) mapData.get("avatar");
		post.deviceName = (String) mapData.get("deviceName");
		post.createdOn = (Long) ResHelper.forceCast(mapData.get("createdOn"), 0L);
		post.position = (Integer) ResHelper.forceCast(mapData.get("position"), 0);
		Map<String, Object> prePostMap = (Map<String, Object>) mapData
				.get("prePost");
		// prePost is built only when the map is present and non-empty, and it copies just author,
		// position, message and creation time.
		if (prePostMap != null && !prePostMap.isEmpty()) {
			post.prePost = new ForumPost();
			post.prePost.author = (String) prePostMap.get("author");
			post.prePost.position = (Integer) ResHelper.forceCast(prePostMap.get("position"), 0);
			post.prePost.message = (String) prePostMap.get("message");
			post.prePost.createdOn = (Long) ResHelper.forceCast(prePostMap.get("createdOn"), 0L);
		}
		return post;
	}

	/**
	 * The server key recommend_add fills recommendadd, and the images array is cleaned through
	 * filterImages before being stored.
	 */
	@SuppressWarnings("unchecked")
	static FavoriteThread parseFavoriteThread(Map<String, Object> mapData) {
		FavoriteThread favoriteThread = new FavoriteThread();
		favoriteThread.lastPost = (Long) ResHelper.forceCast(mapData.get("lastPost"), 0L);
		favoriteThread.fid = (Long) ResHelper.forceCast(mapData.get("fid"), 0L);
		favoriteThread.summary = (String) ResHelper.forceCast(mapData.get("summary"));
		favoriteThread.favid = (Long) ResHelper.forceCast(mapData.get("favid"), 0L);
		favoriteThread.forumName = (String) ResHelper.forceCast(mapData.get("forumName"));
		favoriteThread.subject = (String) ResHelper.forceCast(mapData.get("subject"));
		favoriteThread.digest = (Long) ResHelper.forceCast(mapData.get("digest"), 0L);
		favoriteThread.heats = (Integer) ResHelper.forceCast(mapData.get("heats"), 0);
		favoriteThread.avatar = (String) ResHelper.forceCast(mapData.get("avatar"));
		favoriteThread.authorId = (Long) ResHelper.forceCast(mapData.get("authorId"), 0L);
		favoriteThread.id = (String) ResHelper.forceCast(mapData.get("id"));
		favoriteThread.createdOn = (Long) ResHelper.forceCast(mapData.get("createdOn"), 0L);
		favoriteThread.author = (String) ResHelper.forceCast(mapData.get("author"));
		favoriteThread.views = (Long) ResHelper.forceCast(mapData.get("views"), 0L);
		favoriteThread.replies = (Long) ResHelper.forceCast(mapData.get("replies"), 0L);
		favoriteThread.displayOrder = (Integer) ResHelper.forceCast(mapData.get("displayOrder"), 0);
		favoriteThread.phoneViews = (Integer) ResHelper.forceCast(mapData.get("phoneViews"), 0);
		favoriteThread.tid = (Long) ResHelper.forceCast(mapData.get("tid"), 0L);
		favoriteThread.phoneReplies = (Integer) ResHelper.forceCast(mapData.get("phoneReplies"), 0);
		favoriteThread.recommendadd = (Integer) ResHelper.forceCast(mapData.get("recommend_add"), 0);
		favoriteThread.images = filterImages((ArrayList<String>) mapData.get("images"));
		return favoriteThread;
	}

	/**
	 * Some server keys differ from the field names. highLight fills highlight, and recommend_add
	 * and recommend_sub fill recommendadd and recommendsub.
	 */
	@SuppressWarnings("unchecked")
	static ForumThread parseThread(Map<String, Object> mapData) {
		ForumThread thread = new ForumThread();
		thread.tid = (Long) ResHelper.forceCast(mapData.get("tid"), 0L);
		thread.fid = (Long) ResHelper.forceCast(mapData.get("fid"), 0L);
		thread.subject = (String) ResHelper.forceCast(mapData.get("subject"));
		thread.heatLevel = (Integer) ResHelper.forceCast(mapData.get("heatLevel"), 0);
		thread.forumName = (String) ResHelper.forceCast(mapData.get("forumName"));
		thread.displayOrder = (Integer) ResHelper.forceCast(mapData.get("displayOrder"), 0);
		thread.digest = (Integer) ResHelper.forceCast(mapData.get("digest"), 0);
		thread.highlight = (Integer) ResHelper.forceCast(mapData.get("highLight"), 0);
		thread.deviceName = (String) ResHelper.forceCast(mapData.get("deviceName"));
		thread.lastPost = (Long) ResHelper.forceCast(mapData.get("lastPost"), 0L);
		thread.summary = (String) ResHelper.forceCast(mapData.get("summary"));
		thread.images = filterImages((ArrayList<String>) mapData.get("images"));
		thread.message = (String) mapData.get("message");

		// attachmentList is created only when the reply has a non-empty attachments array;
		// otherwise the field is not assigned here.
		List<Map<String, Object>> attachmentsList = (List<Map<String, Object>>) mapData.get("attachments");
		if (attachmentsList != null && !attachmentsList.isEmpty()) {
			thread.attachmentList = new ArrayList<ForumThreadAttachment>();
			for (Map<String, Object> attachmentMap : attachmentsList) {
				ForumThreadAttachment attachment = new ForumThreadAttachment();
				attachment.createdOn = (Long) ResHelper.forceCast(attachmentMap.get("createdOn"), 0L);
				attachment.fileName = (String) attachmentMap.get("fileName");
				attachment.fileSize = (Long) ResHelper.forceCast(attachmentMap.get("fileSize"), 0L);
				attachment.isImage = (Integer) ResHelper.forceCast(attachmentMap.get("isImage"), 0);
				attachment.price = (Float) ResHelper.forceCast(attachmentMap.get("price"), 0F);
				attachment.readPerm = (Integer) ResHelper.forceCast(attachmentMap.get("readPerm"), 0);
				attachment.uid = (Long) ResHelper.forceCast(attachmentMap.get("uid"), 0L);
				attachment.url = (String) ResHelper.forceCast(attachmentMap.get("url"));
				attachment.width = (Integer) ResHelper.forceCast(attachmentMap.get("width"), 0);
				// The extension is derived from the file name, so Photo.JPG gives jpg.
				attachment.extension = getFileExtension(attachment.fileName);

				thread.attachmentList.add(attachment);
			}
		}

		thread.author = (String) ResHelper.forceCast(mapData.get("author"));
		thread.authorId = (Long) ResHelper.forceCast(mapData.get("authorId"), 0L);
		thread.avatar = (String) ResHelper.forceCast(mapData.get("avatar"));
		thread.createdOn = (Long) ResHelper.forceCast(mapData.get("createdOn"), 0L);
		thread.replies = (Integer) ResHelper.forceCast(mapData.get("replies"), 0);
		thread.views = (Integer) ResHelper.forceCast(mapData.get("views"), 0);
		thread.favtimes = (Integer) ResHelper.forceCast(mapData.get("favtimes"), 0);
		thread.recommendadd = (Integer) ResHelper.forceCast(mapData.get("recommend_add"), 0);
		thread.recommendsub = (Integer) ResHelper.forceCast(mapData.get("recommend_sub"), 0);
		thread.recommends = (Integer) ResHelper.forceCast(mapData.get("recommends"), 0);
		thread.threadurl = (String) ResHelper.forceCast(mapData.get("threadurl"));
		thread.follow = (Boolean) ResHelper.forceCast(mapData.get("follow"), false);
		thread.favid = (Long) ResHelper.forceCast(mapData.get("favid"), 0L);
		thread.forumPic = (String) ResHelper.forceCast(mapData.get("forumPic"));

		return thread;
	}

	/**
	 * Keeps non-empty entries that mention .jpg, .png, .jpeg or .gif anywhere in the string. For
	 * the rest it cuts the query after the last '?' and takes the part from the last '/'. It keeps
	 * the original entry only if that last segment has no dot. So a/b/12345?w=2 reduces to /12345
	 * and is kept whole, while a/b/clip.mp4 reduces to /clip.mp4 and is dropped.
	 */
	static ArrayList<String> filterImages(ArrayList<String> imgs) {
		// A null or empty input yields an empty list, never null.
		ArrayList<String> filterImgs = new ArrayList<String>();
		if (imgs != null && imgs.size() > 0) {
			for (String img : imgs) {
				if (TextUtils.isEmpty(img)) {
					continue;
				} else {
					if (img.contains(".jpg") || img.contains(".png")
							|| img.contains(".jpeg") || img.contains(".gif")) {
						filterImgs.add(img);
					} else {
						String newImgUrl = img;
						int start = newImgUrl.lastIndexOf("?");
						// The test is > 0, so a '?' or '/' at index 0 leaves the string uncut.
						if (start > 0) {
							newImgUrl = newImgUrl.substring(0, start);
						}

						start = newImgUrl.lastIndexOf("/");
						if (start > 0) {
							// The kept segment starts with the '/' itself, which holds no dot and
							// so does not change the check below.
							newImgUrl = newImgUrl.substring(
									start, newImgUrl.length());
						}

						if (newImgUrl.contains(".")) { // 不包含".", 暂认为是图片
							continue;
						} else {
							filterImgs.add(img);
						}
					}
				}
			}
		}
		return filterImgs;
	}

	/**
	 * Returns the lowercased text after the last dot. For example, report.tar.GZ gives gz and
	 * name. gives an empty string, while null, empty or dotless names give null.
	 */
	static String getFileExtension(String fileName) {
		if (fileName != null && fileName.length() > 0) {
			int i = fileName.lastIndexOf(".");
			if (i != -1) {
				return fileName.substring(i + 1).toLowerCase();
			}
		}
		return null;
	}
}
