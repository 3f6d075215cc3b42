/*
 * One file in a thread's attachmentList, with its name, size and url.
 */
package com.mob.bbssdk.model;

public class ForumThreadAttachment {
	public long createdOn;
	public String fileName;
	public long fileSize;
	public int isImage;
	public float price;
	public int readPerm;
	public long uid;
	public String url;
	public int width;
	public String extension;
}
