/*
 * One entry of getFavoritePostList. It carries the favourited thread's subject, author and counts
 * together with favid, the id unfavoritePost takes to drop this entry.
 */
package com.mob.bbssdk.model;

import java.util.ArrayList;

public class FavoriteThread {
	public long lastPost;
	public long fid;
	public String summary;
	public long favid;
	public String forumName;
	public String subject;
	public long digest;
	public int heats;
	public String avatar;
	public long authorId;
	public String id;
	public long createdOn;
	public String author;
	public long views;
	public long replies;
	public int displayOrder;
	public int phoneViews;
	public long tid;
	public int phoneReplies;
	public int recommendadd;
	public ArrayList<String> images;
}
