package com.mob.commons;

/**
 * This product's descriptor, handed to the base library's uploader and authorizer.
 */
public class BBSSDK {

	/**
	 * As a compile-time constant it is inlined into classes that read it, so they need recompiling
	 * when it changes.
	 */
	public static final int SDK_VERSION_CODE = 20100;

}
