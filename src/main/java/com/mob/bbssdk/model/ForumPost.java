/*
 * One post of a thread; position is 1 for the thread's first reply, and pid names it for reports.
 */
package com.mob.bbssdk.model;

public class ForumPost {
	public long pid;
	public long fid;
	public long tid;
	public String message;
	public long authorId;
	public String author;
	public String avatar;
	public String deviceName;
	public long createdOn;
	public int position;
	/** The quoted post, for a reply. */
	public ForumPost prePost;
}
