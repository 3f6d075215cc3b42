/*
 * One getFollowersList entry; mutual is 1 when both follow each other.
 */
package com.mob.bbssdk.model;

public class Follower {
	public int uid;
	public int mutual;
	public int gender;
	public String avatar;
	public String userName;
	public Boolean isFollow;
}
