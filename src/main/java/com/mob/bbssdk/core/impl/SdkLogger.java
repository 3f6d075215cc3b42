/*
 * Wraps an NLog-based logger so that long plain messages are split into pieces before they reach
 * it. The v, d and w methods send a bare string through logChunked. logChunked emits the string
 * whole or in 900-character chunks through a LogSink that targets the matching delegate level. The
 * static delegate is set only by getInstance, so getInstance must run before any logging call.
 */
package com.mob.bbssdk.core.impl;

import com.mob.bbssdk.core.Logger;
import com.mob.commons.BBSSDK;
import com.mob.commons.logcollector.LogsCollector;
import com.mob.tools.log.NLog;

public class SdkLogger implements Logger {

	private static Logger instance;
	private static Logger delegate;
	private static final Integer MAX_CHUNK_LENGTH = 900;

	public static synchronized Logger getInstance() {
		if (null == instance) {
			instance = new SdkLogger();
			delegate = new BbsLogger();
		}
		return instance;
	}

	@Override
	public int v(Object o, Object... args) {
		// Only a bare string with no format arguments is split into chunks; formatted calls go
		// straight to the delegate.
		if ((o instanceof String) && (null == args || (null != args && args.length == 0))) {
			return logChunked((String) o, new LogSink() {

				@Override
				public int emit(String message) {
					return delegate.v(message);
				}
			});
		} else {
			return delegate.v(o, args);
		}
	}

	@Override
	public int d(Throwable throwable) {
		// Throwables pass straight through without chunking.
		return delegate.d(throwable);
	}

	@Override
	public int d(Object o, Object... args) {
		if ((o instanceof String) && (null == args || (null != args && args.length == 0))) {
				return logChunked((String) o, new LogSink() {
					@Override
					public int emit(String message) {
						return delegate.d(message);
					}
				});
		} else {
			return delegate.d(o, args);
		}
	}

	@Override
	public int w(Object o, Object... args) {
		if ((o instanceof String) && (null == args || (null != args && args.length == 0))) {
			return logChunked((String) o, new LogSink() {
				@Override
				public int emit(String message) {
					return delegate.w(message);
				}
			});
		} else {
			return delegate.w(o, args);
		}
	}

	/**
	 * A message shorter than 900 characters returns the delegate's result; a chunked message
	 * returns 0.
	 */
	private int logChunked(String message, LogSink logSink) {
		if (message.length() >= MAX_CHUNK_LENGTH) {
			logInChunks(message, logSink);
		} else {
			return logSink.emit(message);
		}
		return 0;
	}

	private void logInChunks(String message, LogSink logSink) {
		// For example, 2000 characters give 2000 / 900 = 2, so i runs from 0 to 2 and emits 0-900,
		// 900-1800 and 1800-2000, with the last end index clamped to the length.
		int numberOfSpillsNeeded = message.length() / MAX_CHUNK_LENGTH;
		for (int i = 0; i <= numberOfSpillsNeeded; i++) {
			int startIndex = i * MAX_CHUNK_LENGTH;
			int endIndex = (i + 1) * MAX_CHUNK_LENGTH > message.length() ? message.length() : (i + 1) * MAX_CHUNK_LENGTH;
			logSink.emit(message.substring(startIndex, endIndex));
		}
	}

	private static class BbsLogger extends NLog implements Logger {

		private BbsLogger() {
			// Registers a log collector that reports under this logger's tag and BBSSDK's version
			// code.
			setCollector(getSDKTag(), new LogsCollector() {

				@Override
				protected int getSDKVersion() {
					return BBSSDK.SDK_VERSION_CODE;
				}

				@Override
				protected String getSDKTag() {
					return BbsLogger.this.getSDKTag();
				}
			});
		}

		@Override
		protected String getSDKTag() {
			return "BBSSDK";
		}
	}

	interface LogSink {
		int emit(String message);
	}
}
