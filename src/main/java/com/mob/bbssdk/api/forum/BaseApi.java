package com.mob.bbssdk.api.forum;

import com.mob.bbssdk.API;
import com.mob.bbssdk.APICallback;
import com.mob.bbssdk.core.ApiRequester;
import com.mob.bbssdk.core.RequestCallback;
import com.mob.bbssdk.core.UserSessionHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared plumbing of the API implementations: the requester, request params and headers.
 */
public abstract class BaseApi implements API {

	protected ApiRequester<Map<String, Object>> requester;

	/**
	 * The raw-typed parameter accepts any requester without a check; the tests swap in one built
	 * on a fake transport.
	 */
	@SuppressWarnings("unchecked")
	public void setRequester(ApiRequester requester) {
		this.requester = requester;
	}

	/**
	 * The system property "bbssdk.api.url" points the SDK at another forum service.
	 */
	protected String getBaseUrl() {
		// Read on every call, so a property set later applies to the next request.
		return System.getProperty("bbssdk.api.url", "https://api.forum-service.example");
	}

	protected HashMap<String, Object> newSessionParams() {
		return new HashMap<String, Object>();
	}

	protected void addParam(HashMap<String, Object> params, String key, Object value) {
		params.put(key, value);
	}

	/**
	 * Headers of calls that act for the signed-in user.
	 */
	protected HashMap<String, Object> getRequestHeaders() {
		HashMap<String, Object> headers = new HashMap<String, Object>();
		// Every call that acts for the user sends the session's current token.
		headers.put("token", UserSessionHolder.getUserSession().getToken());
		return headers;
	}

	protected void saveToken(String token) {
		UserSessionHolder.getUserSession().setToken(token);
	}

	/**
	 * Hands the decoded reply to onResponse, and an error to the APICallback it holds.
	 */
	@SuppressWarnings("rawtypes")
	protected abstract static class ResponseCallback implements RequestCallback<Map<String, Object>> {

		/**
		 * This may be null, and then errors are dropped.
		 */
		protected APICallback callback;

		public ResponseCallback(APICallback callback) {
			this.callback = callback;
		}

		public abstract void onResponse(API api, int action, Map<String, Object> result);

		@Override
		public void onSuccess(API api, int action, Map<String, Object> res) {
			// Success never touches callback, so each onResponse must deliver its result to
			// callback itself.
			onResponse(api, action, res);
		}

		@Override
		public void onError(API api, int action, int status, Throwable res) {
			if (callback != null) {
				callback.onError(api, action, status, res);
			}
		}
	}

}
