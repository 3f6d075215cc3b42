/*
 * Generic request pipeline for the API implementations. A request is encoded by a RequestCodec,
 * sent through an HttpExecutor, decoded, parsed by the subclass's parseResponse, and then either
 * consumed by handleResult or delivered to RequestCallbacks. Uploads skip the codec: they go
 * through FileUploader and get a JSON body built here. Asynchronous requests run on BackgroundTask
 * threads and post callbacks through UIHandler, while synchronous ones call back on the calling
 * thread. Concurrent asynchronous requests with the same cache key share one network call.
 */
package com.mob.bbssdk.core;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mob.bbssdk.API;
import com.mob.bbssdk.ErrorCode;
import com.mob.bbssdk.api.UserAPI;
import com.mob.bbssdk.core.impl.HttpRequester;
import com.mob.bbssdk.core.impl.ParamsCodec;
import com.mob.bbssdk.utils.StringUtils;
import com.mob.commons.BBSSDK;
import com.mob.commons.filesys.FileUploader;
import com.mob.tools.utils.UIHandler;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * R is the parsed response type; subclasses decide in handleResult whether they delivered the
 * result themselves.
 */
public abstract class ApiRequester<R> {

	private HttpExecutor transport;
	private RequestCodec encoder;
	/**
	 * Maps a cache key to the callbacks waiting on the in-flight request for that key. An entry
	 * lives from the first asynchronous request for the key until takeCallbacks removes it on
	 * success, timeout or error.
	 */
	private final ConcurrentHashMap<String, HashSet<RequestCallback<R>>> pendingCallbacks;

	public ApiRequester(HttpExecutor transport, RequestCodec encoder) {
		pendingCallbacks = new ConcurrentHashMap<String, HashSet<RequestCallback<R>>>();

		// Null arguments fall back to the default HTTP transport and parameter codec, so
		// subclasses may pass null for either.
		if (transport == null) {
			transport = new HttpRequester();
		}

		if (encoder == null) {
			encoder = new ParamsCodec();
		}

		this.encoder = encoder;
		this.transport = transport;

		FileUploader.setUploadServer("https://upload.forum-service.example");
	}

	/**
	 * Runs before any callback; for asynchronous requests it runs on the worker thread.
	 */
	protected abstract R parseResponse(API api, int action, String res);

	/**
	 * Return true when the subclass has handled the result itself; false makes the caller deliver
	 * it as a success to every callback. A throw here is reported as an error.
	 */
	protected abstract boolean handleResult(API api, int action, boolean sync, R res,
		HashSet<RequestCallback<R>> callbacks) throws Throwable;

	/**
	 * A null or empty cacheKey turns off sharing with other in-flight requests.
	 */
	public void request(final API api, final int action, final boolean sync, final String cacheKey, final String url,
		final HashMap<String, Object> header, final HashMap<String, Object> body,
		final RequestCallback<R> callback) {
		// POST
		int method = 2;
		boolean upload = false;
		int[] zoomWidths = null;
		execute(api, action, method, sync, cacheKey, upload, zoomWidths, url, body, header, callback);
	}

	/**
	 * The url argument is used as a local file path. Null or empty zoomWidths give a single URL
	 * string; otherwise the result is an array with one URL per requested width.
	 */
	public void requestImages(final API api, final int action, final boolean sync, final String cacheKey, final String url, final int[] zoomWidths, final RequestCallback<R> callback) {
		// POST
		int method = 2;
		boolean upload = true;
		execute(api, action, method, sync, cacheKey, upload, zoomWidths, url, null, null, callback);
	}

	private void execute(final API api, final int action, final int method, final boolean sync, final String cacheKey, final boolean upload, final int[] zoomWidths, final String url, final HashMap<String, Object> body, final HashMap<String, Object> header, final RequestCallback<R> callback) {
		try {
			//同步，直接请求，返回结果
			if (sync) {
				// Runs on the caller's thread. Any throw, including from parseResponse,
				// handleResult or a callback, falls to the catch below.
				ResponseData resData = fetchResponse(api, action, method, url, body, header, upload, zoomWidths);
				R r = parseResponse(api, action, resData.body);
				HashSet<RequestCallback<R>> callbacks = null;
				// A fresh one-element set: synchronous calls never register in or join
				// pendingCallbacks.
				if (callback != null) {
					callbacks = new HashSet<RequestCallback<R>>();
					callbacks.add(callback);
				}
				if (!handleResult(api, action, sync, r, callbacks)) {
					deliverSuccess(api, action, sync, r, callbacks);
				}
			}

			//异步，构建后台任务，请求
			else {
				//先注册回调
				if (!StringUtils.isEmpty(cacheKey) && callback != null) {
					// A non-empty set means a request for this key is in flight; join it instead
					// of sending again. The lock keeps a finishing request from taking the set
					// away between the lookup and the join.
					synchronized (pendingCallbacks) {
						HashSet<RequestCallback<R>> callbacks = pendingCallbacks.get(cacheKey);
						// This is the first request for the key: create its set, register it, then
						// fall through and start the task.
						if (callbacks == null) {
							callbacks = new HashSet<RequestCallback<R>>();
						} else if (callbacks.size() > 0) {
							callbacks.add(callback);
							return;
						}

						// Reached with a new set or with an existing empty one; either way, this
						// request is the one that goes to the network.
						callbacks.add(callback);
						pendingCallbacks.put(cacheKey, callbacks);
					}
				}
				// Without a cache key or a callback, nothing was registered, so this task neither
				// joins another request nor can be joined.
				new BackgroundTask(cacheKey) {
					@Override
					public void doWork() throws Throwable {
						ResponseData resData = fetchResponse(api, action, method, url, body, header, upload, zoomWidths);
						R r = parseResponse(api, action, resData.body);
						// Taking the set only after parsing means callbacks that joined during the
						// network call also receive this result.
						HashSet<RequestCallback<R>> callbacks = takeCallbacks(cacheKey, callback);
						if (!handleResult(api, action, sync, r, callbacks)) {
							deliverSuccess(api, action, sync, r, callbacks);
						}
					}

					@Override
					protected void onTimeout(Throwable t) {
						// Timeouts and errors also remove the key, so the next request with it
						// starts a new call instead of waiting on a dead one.
						HashSet<RequestCallback<R>> callbacks = takeCallbacks(cacheKey, callback);
						deliverError(api, action, sync, ErrorCode.SDK_API_TIMEOUT, t, callbacks);
					}

					@Override
					public void onError(Throwable t) {
						HashSet<RequestCallback<R>> callbacks = takeCallbacks(cacheKey, callback);
						deliverError(api, action, sync, ErrorCode.SDK_API_ERROR, t, callbacks);
					}
				}.start();
				// Failures inside the task arrive through onTimeout and onError; the catch below
				// only sees failures from before or during start.
				return;
			}
		} catch (Throwable t) {
			// Reports only the caller's own callback, never callbacks that joined through
			// pendingCallbacks.
			HashSet<RequestCallback<R>> callbacks = null;
			if (callback != null) {
				callbacks = new HashSet<RequestCallback<R>>();
				callbacks.add(callback);
			}
			if (t instanceof SocketTimeoutException) {
				//同步请求超时
				deliverError(api, action, sync, ErrorCode.SDK_API_TIMEOUT, t, callbacks);
			} else {
				//同步请求异常
				deliverError(api, action, sync, ErrorCode.SDK_API_ERROR, t, callbacks);
			}

		}
	}


	/**
	 * Takes the set pending for cacheKey out of the map; without a cacheKey or with nothing
	 * pending, returns a set holding just this callback.
	 */
	private HashSet<RequestCallback<R>> takeCallbacks(String cacheKey, RequestCallback<R> callback) {
		// With no callback, returns null and leaves any pending set for the key in place.
		if (callback == null) {
			return null;
		}

		HashSet<RequestCallback<R>> callbacks = null;
		if (!StringUtils.isEmpty(cacheKey)) {
			// Removal happens under the same lock as registration. A request joining at this
			// moment either lands in the removed set and gets this result, or finds nothing and
			// starts a fresh call.
			synchronized (pendingCallbacks) {
				callbacks = pendingCallbacks.remove(cacheKey);
			}
		}

		if (callbacks == null) {
			callbacks = new HashSet<RequestCallback<R>>();
			callbacks.add(callback);
		}
		return callbacks;
	}


	@SuppressWarnings("unchecked")
	private ResponseData fetchResponse(API api, int action, int method, String url, HashMap<String, Object> body, HashMap<String, Object> header, boolean upload, int[] zoomWidths) throws Throwable {
		ResponseData resData;

		//上传文件，获取上传后得到的路径
		if (upload) {
			// Uploads bypass the codec, the transport and the request logging entirely.
			if (zoomWidths == null || zoomWidths.length == 0) {
				resData = uploadFile(api, action, url);
			} else {
				resData = uploadImages(api, action, url, zoomWidths);
			}

			return resData;
		}

		LoggerHolder.getLogger().d("--->>> request " + (method == 1 ? "GET" : "POST") + " : " + url);

		RequestData reqData = new RequestData();
		// The same attach map goes to all four codec calls, so the codec can carry per-request
		// state from encoding through to decoding.
		HashMap<String, Object> attach = new HashMap<String, Object>();

		//body
		reqData.body = encoder.encodeBody(api, action, body, attach);

		LoggerHolder.getLogger().d("--->>> request body after encode: " + reqData.body);

		//header
		reqData.headers = encoder.encodeHeaders(api, action, header, attach);

		LoggerHolder.getLogger().d("--->>> request header : " + reqData.headers);

		// The returned ResponseData has its headers and then its body replaced in place by their
		// decoded forms; decodeBody therefore sees the decoded headers.
		resData = transport.execute(method, url, reqData);

		//header
		resData.headers = encoder.decodeHeaders(api, action, resData, attach);

		LoggerHolder.getLogger().d("<<<--- response header : " + resData.headers);

		//body
		resData.body = encoder.decodeBody(api, action, resData, attach);

		LoggerHolder.getLogger().d("<<<--- response : " + resData.body);

		return resData;
	}

	private ResponseData uploadFile(API api, int action, String filePath) throws Throwable {
		LoggerHolder.getLogger().d("--->>> upload filePath : " + filePath);

		// The avatar upload is chosen only for a UserAPI with action 5; everything else uses the
		// general image upload, with no zoom widths requested.
		FileUploader.UploadedImage uploadedImage;

		//上传头像
		if (api instanceof UserAPI && action == 5) {
			uploadedImage = FileUploader.uploadAvatar(new BBSSDK(), filePath, true, new int[]{});
		}
		//上传图片
		else {
			uploadedImage = FileUploader.uploadImage(new BBSSDK(), filePath, true, new int[]{});
		}


		String url = null;
		if (uploadedImage != null) {
			url = uploadedImage.url;
		}

		// Wraps the result in the same status-and-res JSON shape as a server reply, with
		// SDK_API_SUCCESS even when no URL came back; a missing URL gives {"status": 200, "res":
		// ""}.
		ResponseData resData = new ResponseData();
		resData.body = "{\"status\": " + ErrorCode.SDK_API_SUCCESS + ", \"res\": " + (StringUtils.isEmpty(url) ? "\"\"" : ("\"" + url + "\"")) + "}";

		LoggerHolder.getLogger().d("<<<--- upload response : " + resData.body);

		return resData;
	}

	private ResponseData uploadImages(API api, int action, String filePath, int[] zoomWidths) throws Throwable {
		LoggerHolder.getLogger().d("--->>> upload filePath : " + filePath + ", zoomWidth = " + zoomWidths);
		FileUploader.UploadedImage uploadedImages;
		//上传头像
		if (api instanceof UserAPI && action == 5) {
			uploadedImages = FileUploader.uploadAvatar(new BBSSDK(), filePath, true, zoomWidths);
		}
		//上传图片
		else {
			uploadedImages = FileUploader.uploadImage(new BBSSDK(), filePath, true, zoomWidths);
		}

		HashMap result = null;
		if (uploadedImages != null) {
			result = uploadedImages.zoomList;
		}

		ResponseData resData = new ResponseData();

		StringBuilder builder = new StringBuilder();
		builder.append("[");
		// URLs are written only when the returned map has exactly as many entries as widths were
		// requested; otherwise the result is an empty array. Each entry is looked up by the
		// width's decimal string, in zoomWidths order, and empty URLs are skipped.
		if (result != null && result.size() == zoomWidths.length) {
			for (int i = 0; i < zoomWidths.length; i++) {
				String url = (String) result.get(String.valueOf(zoomWidths[i]));
				if (!TextUtils.isEmpty(url)) {
					builder.append('"');
					builder.append(url);
					builder.append('"');
					builder.append(',');
				}
			}

			// Removes the trailing comma; a length of 1 means only "[" is present. For example,
			// widths {200, 400} with both URLs found give ["u200","u400"].
			if (builder.length() > 1) {
				builder.deleteCharAt(builder.length()-1);
			}
		}
		builder.append("]");



		resData.body = "{\"status\": " + ErrorCode.SDK_API_SUCCESS + ", \"res\": " + builder.toString() + "}";

		LoggerHolder.getLogger().d("<<<--- upload response : " + resData.body);

		return resData;
	}

	//成功，发送回调
	protected void deliverSuccess(final API api, final int action, final boolean sync, final R res, final HashSet<RequestCallback<R>> callbacks) throws Throwable {
		// A null or empty set means there is no one to notify.
		if (callbacks == null || callbacks.size() < 1) {
			return;
		}

		// Synchronous delivery runs on the calling thread; asynchronous delivery is posted through
		// UIHandler instead of running on the worker thread.
		if (sync) {
			try {
				// A throw from one callback stops the loop, and the error then goes to every
				// callback in the set, including those already told of success.
				for (RequestCallback<R> callback : callbacks) {
					callback.onSuccess(api, action, res);
				}
			} catch (Throwable t) {
				deliverError(api, action, sync, ErrorCode.SDK_API_ERROR, t, callbacks);
			}
		} else {
			UIHandler.sendEmptyMessage(0, new Handler.Callback() {
				public boolean handleMessage(Message msg) {
					try {
						for (RequestCallback<R> callback : callbacks) {
							callback.onSuccess(api, action, res);
						}
					} catch (Throwable t) {
						deliverError(api, action, sync, ErrorCode.SDK_API_ERROR, t, callbacks);
					}
					return false;
				}
			});
		}
	}

	//失败，发送回调
	protected void deliverError(final API api, final int action, final boolean sync, final int status, final Throwable t, final HashSet<RequestCallback<R>> callbacks) {
		// The cause is logged even when there are no callbacks to notify.
		LoggerHolder.getLogger().d(t);
		if (callbacks == null || callbacks.size() < 1) {
			return;
		}

		if (sync) {
			// A throw from an error callback is not caught here; it goes to whoever called
			// deliverError.
			for (RequestCallback<R> callback : callbacks) {
				callback.onError(api, action, status, t);
			}
		} else {
			UIHandler.sendEmptyMessage(0, new Handler.Callback() {
				public boolean handleMessage(Message msg) {
					for (RequestCallback<R> callback : callbacks) {
						callback.onError(api, action, status, t);
					}
					return false;
				}
			});
		}
	}


}
