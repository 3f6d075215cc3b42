/*
 * Sends one HTTP GET or POST through NetworkHelper and returns the status, headers and body as a
 * ResponseData. execute sets the timeouts, converts the request headers with buildPairs, and
 * passes a callback that fills the response through readStream. A failure inside the callback or
 * around the call is kept in a one-slot array and rethrown after the network call returns.
 */
package com.mob.bbssdk.core.impl;

import com.mob.bbssdk.core.HttpExecutor;
import com.mob.bbssdk.core.RequestData;
import com.mob.bbssdk.core.ResponseData;
import com.mob.tools.network.HttpConnection;
import com.mob.tools.network.HttpResponseCallback;
import com.mob.tools.network.KVPair;
import com.mob.tools.network.NetworkHelper;
import com.mob.tools.network.StringPart;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpRequester implements HttpExecutor {

	private NetworkHelper networkHelper;

	public HttpRequester() {
		networkHelper = new NetworkHelper();
	}

	@Override
	public ResponseData execute(int method, final String path, RequestData data) throws Throwable {
		final ResponseData response = new ResponseData();
		// A one-element array lets the anonymous callback hand a failure back to execute, which
		// rethrows the last one stored.
		final Throwable[] throwables = new Throwable[1];
		try {
			final StringBuffer buffer = new StringBuffer();
			NetworkHelper.NetworkTimeOut timeout = new NetworkHelper.NetworkTimeOut();
			// Reads may wait 30 seconds, but connecting is cut off after 5.
			timeout.readTimout = 30 * 1000;
			timeout.connectionTimeout = 5000;
			HttpResponseCallback cb = new HttpResponseCallback() {
				public void onResponse(HttpConnection conn) {
					try {
						int code = conn.getResponseCode();
						Map<String, List<String>> headers = conn.getHeaderFields();
						// Any code but 200, including other 2xx codes, reads the error stream, and
						// that text becomes the body.
						if (code == 200) {
							readStream(buffer, conn.getInputStream());
						} else {
							readStream(buffer, conn.getErrorStream());
						}
						response.body = buffer.toString();
						response.headers = headers;
						response.statusCode = code;
					} catch (Throwable t) {
						throwables[0] = t;
					}
				}
			};
			// A null request becomes an empty one so its headers and body can be read without
			// further checks.
			if (null == data) {
				data = new RequestData();
			}
			// 1：GET，2：POST
			if (method == 1) {
				networkHelper.rawGet(path, buildPairs(data.headers), cb, timeout);
			} else if (method == 2) {
				if (null == data.body) {
					data.body = "";
				}
				StringPart part = new StringPart();
				part.append(data.body);
				networkHelper.rawPost(path, buildPairs(data.headers), part, cb, timeout);
			}
		} catch (Throwable throwable) {
			throwables[0] = throwable;
		}
		if (null != throwables[0]) {
			throw throwables[0];
		}
		// With a method other than 1 or 2 nothing is sent, and the empty response is returned.
		return response;
	}

	/**
	 * Each value passes through String.valueOf, so a null value becomes "null"; a null or empty
	 * map yields null rather than an empty list.
	 */
	private ArrayList<KVPair<String>> buildPairs(Map<String, Object> pairs) throws Throwable {
		ArrayList<KVPair<String>> ret = null;
		if (null != pairs && !pairs.isEmpty()) {
			ret = new ArrayList<KVPair<String>>();
			for (Object obj: pairs.entrySet()) {
				Map.Entry<String, Object> pair = (Map.Entry<String, Object>) obj;
				ret.add(new KVPair<String>(pair.getKey(), String.valueOf(pair.getValue())));
			}
		}
		return ret;
	}

	private void readStream(StringBuffer buffer, InputStream in) throws Throwable {
		InputStreamReader ir = null;
		BufferedReader br = null;
		try {
			// The body is always decoded as UTF-8, and readLine drops line terminators, so lines
			// are rejoined with '\n' and no trailing newline remains.
			ir = new InputStreamReader(in, Charset.forName("utf-8"));
			br = new BufferedReader(ir);
			String line = br.readLine();
			while (line != null) {
				if (buffer.length() > 0) {
					buffer.append('\n');
				}
				buffer.append(line);
				line = br.readLine();
			}
		} finally {
			// Errors on close are swallowed so they never replace the result or the original
			// exception.
			closeQuietly (br);
			closeQuietly (ir);
			closeQuietly (in);
		}
	}

	private void closeQuietly (Closeable c) {
		if (null != c) {
			try {
				c.close();
			} catch (Throwable th) {
			}
		}
	}
}
