/*
 * Public result listener that gets either a parsed value on success, or a status code and its
 * cause on error.
 */
package com.mob.bbssdk;

public interface APICallback<R> {

	void onSuccess(API api, int action, R res);

	void onError(API api, int action, int status, Throwable res);

}
