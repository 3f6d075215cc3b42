// Stand-in for the maker's base library (NLog): writes to android.util.Log under the SDK's tag.
package com.mob.tools.log;

import android.util.Log;

import com.mob.commons.logcollector.LogsCollector;

public abstract class NLog {

	protected abstract String getSDKTag();

	/** Logs are not collected anywhere here. */
	protected void setCollector(String tag, LogsCollector collector) {
	}

	public int d(Throwable t) {
		return Log.d(getSDKTag(), Log.getStackTraceString(t));
	}

	public int d(Object messageOrFormat, Object... args) {
		return Log.d(getSDKTag(), format(messageOrFormat, args));
	}

	public int v(Object messageOrFormat, Object... args) {
		return Log.v(getSDKTag(), format(messageOrFormat, args));
	}

	public int w(Object messageOrFormat, Object... args) {
		return Log.w(getSDKTag(), format(messageOrFormat, args));
	}

	private String format(Object messageOrFormat, Object... args) {
		String message = String.valueOf(messageOrFormat);
		return args == null || args.length == 0 ? message : String.format(message, args);
	}
}
