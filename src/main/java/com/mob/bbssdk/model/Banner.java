/*
 * Fields of one banner; tid and fid come as strings.
 */
package com.mob.bbssdk.model;

public class Banner {
	public String picture;
	public String title;
	public String btype;
	public String link;
	public String tid;
	public String fid;
}
