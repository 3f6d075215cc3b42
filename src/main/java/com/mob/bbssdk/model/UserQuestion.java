/*
 * One security question of a 605 login; questionId goes back into login.
 */
package com.mob.bbssdk.model;

public class UserQuestion {
	public int questionId;
	public String question;
}
