/*
 * Static entry point: the first getApi call creates and initialises one shared ApiManager under
 * the class lock, and every getApi call then asks that manager for an implementation.
 */
package com.mob.bbssdk;

import com.mob.bbssdk.core.ApiManager;

public class BBSSDK {

	private static ApiManager manager;

	private static synchronized void initialize() {
		if (manager == null) {
			manager = new ApiManager();
			manager.init();
		}
	}

	public static <T extends API> T getApi(Class<T> cls) {
		initialize();
		return manager.createApi(cls);
	}

}
