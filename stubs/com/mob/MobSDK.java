// Stand-in for the maker's base library (MobSDK): holds what the app hands to init.
package com.mob;

import android.content.Context;

public class MobSDK {

	private static Context context;
	private static String appkey;
	private static String appSecret;

	public static void init(Context context, String appkey, String appSecret) {
		MobSDK.context = context.getApplicationContext();
		MobSDK.appkey = appkey;
		MobSDK.appSecret = appSecret;
	}

	public static Context getContext() {
		return context;
	}

	public static String getAppkey() {
		return appkey;
	}

	public static String getAppSecret() {
		return appSecret;
	}
}
