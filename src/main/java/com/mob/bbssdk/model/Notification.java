/*
 * getNotificationList entry; noid is what read and delete take, and isnew stays 1 until read.
 */
package com.mob.bbssdk.model;

public class Notification {
	public int fid;
	public String title;
	public String noid;
	public int authorid;
	public long dateline;
	public int tid;
	public int isnew;
	public String type;
	public String avatar;
	public String author;
	public String note;
}
