// Plain stand-in for the maker's base library (LogsCollector): names the SDK whose logs it collects
// and sends nothing anywhere.
package com.mob.commons.logcollector;

public abstract class LogsCollector {

	protected abstract int getSDKVersion();

	protected abstract String getSDKTag();
}
