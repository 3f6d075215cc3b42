/*
 * favoritePost's answer; favid is what unfavoritePost takes, and title is the thread's subject.
 */
package com.mob.bbssdk.model;

public class FavoriteReturn {
	public String idtype;
	public String icon;
	public String description;
	public String title;
	public String type;
	public String url;
	public int spaceuid;
	public int dateline;
	public int id;
	public int favid;
	public int theid;
}
