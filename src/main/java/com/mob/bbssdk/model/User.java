/*
 * A user's account and profile as calls return it; the current user is kept across an app restart,
 * as the tests show. A 605 or 606 login answer returns a User without signing it in.
 */
package com.mob.bbssdk.model;

import java.io.Serializable;
import java.util.ArrayList;

public class User implements Serializable {
	public int uid;
	public String email;
	public String userName;
	public String nickName;
	public int gender;
	public int groupId;
	public String groupName;
	public Integer emailStatus;
	public String avatar;
	public long regDate;
	public int readAccess;
	public int allowPost;
	public int allowReply;
	public String resideprovince;
	public String residecity;
	public String residedist;
	public String residecommunity;
	public String residesuite;
	public String sightml;
	/**
	 * updateUserInfo splits its year-month-day birthday text into these three fields.
	 */
	public int birthyear;
	public int birthmonth;
	public int birthday;
	public boolean follow;
	/** Login status: 605 and 606 mean the login needs another step. */
	public int errorCode;
	/** Filled for a 605 login answer. */
	public ArrayList<UserQuestion> questionList;
}
