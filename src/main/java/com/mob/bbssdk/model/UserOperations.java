/*
 * Profile counts from getUserOperations, with userInfo the user they describe.
 */
package com.mob.bbssdk.model;

public class UserOperations {
	public int followers;
	public int firends;
	public int threads;
	public int favorites;
	public int notices;
	public User userInfo;
}
