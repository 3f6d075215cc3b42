/*
 * Turns a decoded JSON response into success or error callbacks for the BBS API requester.
 * parseResponse hands the body to Hashon. handleResult then reads the "status" field and calls
 * deliverSuccess or deliverError. The default constructors use HttpRequester for transport and
 * ParamsCodec for encoding.
 */
package com.mob.bbssdk.core.impl;

import com.mob.bbssdk.API;
import com.mob.bbssdk.ErrorCode;
import com.mob.bbssdk.core.ApiRequester;
import com.mob.bbssdk.core.HttpExecutor;
import com.mob.bbssdk.core.RequestCallback;
import com.mob.bbssdk.core.RequestCodec;
import com.mob.bbssdk.core.UserSessionHolder;
import com.mob.bbssdk.api.UserAPI;
import com.mob.tools.utils.Hashon;

import java.util.HashSet;
import java.util.Map;

public class ResponseHandler extends ApiRequester {

	private Hashon hashon;

	public ResponseHandler() {
		this(new HttpRequester());
	}

	public ResponseHandler(HttpExecutor executor) {
		this(executor, new ParamsCodec());
	}

	public ResponseHandler(HttpExecutor executor, RequestCodec codec) {
		super(executor, codec);
		hashon = new Hashon();
	}

	protected Map<String, Object> parseJson(API target, int action, String body) {
		return hashon.fromJson(body);
	}

	/**
	 * Returns true on every path that does not throw; a null map throws.
	 */
	protected boolean handleResult(API target, int action, boolean sync, Map<String, Object> data,
	                               HashSet<RequestCallback<Map<String, Object>>> callbacks) throws Throwable {
		if (null == data) {
			throw new Throwable("no data");
		} else {
			Integer status = (Integer) data.get("status");
			if (status == ErrorCode.SDK_API_SUCCESS) {
				deliverSuccess(target, action, sync, data, callbacks);
			} else {
				// For UserAPI actions 2 and 4 the expired-user branch is skipped, so their other
				// failing statuses reach the error path without clearing the stored user.
				data.put("status", status);
				// For UserAPI with action 2 or 4, statuses 605 and 606 go to the success
				// callbacks. Only action 4 with 606 is rewritten to 200; action 2 with 606 keeps
				// the 606 status.
				if (target instanceof UserAPI && (action == 2 || action == 4)) {
					// 605、606 也按成功结果回调
					if (status == ErrorCode.SDK_API_ERROR_NEED_SAFETY_VERIFICATION
							|| status == ErrorCode.SDK_API_ERROR_USER_NOT_ACTIVATED) {
						if (action == 4 && status == ErrorCode.SDK_API_ERROR_USER_NOT_ACTIVATED) {
							// 此时把状态码改为 200
							data.put("status", ErrorCode.SDK_API_SUCCESS);
						}
						deliverSuccess(target, action, sync, data, callbacks);
						// This returns early so the error callback is not also fired.
						return true;
					}
				} else if (status == ErrorCode.SDK_API_USER_EXPIRED) {
					// 111：清除本地保存的用户
					UserSessionHolder.getUserSession().setUser(null);
				}
				// The error text prefers "message", then "res", then a fixed fallback.
				String errtxt = "";
				Object message = data.get("message");
				Object res = data.get("res");
				if (message != null) {
					errtxt = String.valueOf(message);
				} else if (res != null) {
					errtxt = String.valueOf(res);
				} else {
					errtxt = "Nothing got!";
				}
				// deliverError receives the response's status as the error code alongside the
				// text.
				deliverError(target, action, sync, status, new Throwable(errtxt), callbacks);
			}
			return true;
		}
	}

	@Override
	protected Object parseResponse(API target, int action, String rawResponseBody) {
		return parseJson(target, action, rawResponseBody);
	}

	@Override
	protected boolean handleResult(API target, int action, boolean sync, Object input, HashSet callbacks) throws Throwable {
		return handleResult (target, action, sync, (Map<String, Object>) input, (HashSet<RequestCallback<Map<String, Object>>>) callbacks);
	}
}
