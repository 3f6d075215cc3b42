/*
 * One forum of getForumList; fid is what thread and post calls take.
 */
package com.mob.bbssdk.model;

public class ForumForum {
	public long fid;
	public String type;
	public String name;
	public int displayOrder;
	public String description;
	public String forumPic;
	public String forumBigPic;
}
