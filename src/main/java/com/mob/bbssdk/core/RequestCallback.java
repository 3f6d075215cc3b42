/*
 * Internal callback that ApiRequester notifies with a parsed result, or with an ErrorCode status
 * and its cause.
 */
package com.mob.bbssdk.core;

import com.mob.bbssdk.API;

public interface RequestCallback<R> {

	void onSuccess(API api, int action, R res);

	void onError(API api, int action, int status, Throwable res);

}
