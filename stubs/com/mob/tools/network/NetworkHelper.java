// Stand-in for the maker's base library (NetworkHelper): GET and POST over HttpURLConnection.
package com.mob.tools.network;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class NetworkHelper {

	public static class NetworkTimeOut {
		public int readTimout;
		public int connectionTimeout;
	}

	public void rawGet(String url, ArrayList<KVPair<String>> headers, HttpResponseCallback callback,
			NetworkTimeOut timeout) throws Throwable {
		HttpURLConnection conn = open(url, "GET", headers, timeout);
		respond(conn, callback);
	}

	public void rawPost(String url, ArrayList<KVPair<String>> headers, StringPart body,
			HttpResponseCallback callback, NetworkTimeOut timeout) throws Throwable {
		HttpURLConnection conn = open(url, "POST", headers, timeout);
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("utf-8"));
		out.close();
		respond(conn, callback);
	}

	private HttpURLConnection open(String url, String method, ArrayList<KVPair<String>> headers,
			NetworkTimeOut timeout) throws Throwable {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		if (timeout != null) {
			conn.setConnectTimeout(timeout.connectionTimeout);
			conn.setReadTimeout(timeout.readTimout);
		}
		if (headers != null) {
			for (KVPair<String> header : headers) {
				conn.setRequestProperty(header.name, header.value);
			}
		}
		return conn;
	}

	private void respond(HttpURLConnection conn, HttpResponseCallback callback) throws Throwable {
		try {
			callback.onResponse(new HttpConnection(conn));
		} finally {
			conn.disconnect();
		}
	}
}
