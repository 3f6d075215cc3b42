// Stand-in for the maker's base library (HttpResponseCallback): reads the reply of a request.
package com.mob.tools.network;

public interface HttpResponseCallback {

	void onResponse(HttpConnection conn) throws Throwable;
}
