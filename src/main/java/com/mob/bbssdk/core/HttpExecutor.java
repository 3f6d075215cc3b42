/*
 * Transport contract for one HTTP call; ApiRequester passes 2 for POST.
 */
package com.mob.bbssdk.core;

public interface HttpExecutor {

    public ResponseData execute(int method, String url, RequestData req) throws Throwable;

}
