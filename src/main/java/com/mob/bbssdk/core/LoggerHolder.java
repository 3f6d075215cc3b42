/*
 * Process-wide static slot for the Logger. ApiManager fills it during init, and any read before
 * that throws RuntimeException.
 */
package com.mob.bbssdk.core;

public class LoggerHolder {

	protected static Logger logger;

	public static void setLogger(Logger logger) {
		LoggerHolder.logger = logger;
	}

	public static Logger getLogger() {
		if (logger == null) {
			throw new RuntimeException("Please invoke init before");
		}
		return logger;
	}

}
