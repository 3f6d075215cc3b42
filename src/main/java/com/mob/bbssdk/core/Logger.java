/*
 * Logging contract reached through LoggerHolder; ApiRequester and ApiManager send messages and
 * throwables to its d methods.
 */
package com.mob.bbssdk.core;

public interface Logger {

    public int d(Object messageOrFormat, Object... args);

    public int d(Throwable t);

    public int v(Object messageOrFormat, Object... args);

    public int w(Object messageOrFormat, Object... args);

}
