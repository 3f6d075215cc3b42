package com.mob.bbssdk.core.impl;

import com.mob.bbssdk.API;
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

	protected Map<String, Object> parseJson(API target, int method, String body) {
		return hashon.fromJson(body);
	}

	protected boolean handleResult(API target, int method, boolean async, Map<String, Object> data,
	                               HashSet<RequestCallback<Map<String, Object>>> callbacks) throws Throwable {
		if (null == data) {
			throw new Throwable("no data");
		} else {
			// A missing "status" unboxes to null here and throws a NullPointerException.
			Integer status = (Integer) data.get("status");
			if (status == 200) {
				deliverSuccess(target, method, async, data, callbacks);
			} else {
				data.put("status", status);
				// For UserAPI with method 2 or 4, statuses 605 and 606 go to the success
				// callbacks. Only method 4 with 606 is rewritten to 200; method 2 with 606 keeps
				// the 606 status.
				if (target instanceof UserAPI && (method == 2 || method == 4)) {
					// 605、606 也按成功结果回调
					if (status == 605 || status == 606) {
						if (method == 4 && status == 606) {
							// 此时把状态码改为 200
							data.put("status", 200);
						}
						deliverSuccess(target, method, async, data, callbacks);
						return true;
					}
				} else if (status == 111) {
					// 111：清除本地保存的用户
					UserSessionHolder.getUserSession().setUser(null);
				}
				String errtxt = "";
				// The error text prefers "message", then "res", and falls back to "Nothing got!".
				Object OBJ_message = data.get("message");
				Object OBJ_res = data.get("res");
				if (OBJ_message != null) {
					errtxt = String.valueOf(OBJ_message);
				} else if (OBJ_res != null) {
					errtxt = String.valueOf(OBJ_res);
				} else {
					errtxt = "Nothing got!";
				}
				deliverError(target, method, async, status, new Throwable(errtxt), callbacks);
			}
			return true;
		}
	}

	@Override
	protected Object parseResponse(API target, int method, String rawResponseBody) {
		return parseJson(target, method, rawResponseBody);
	}

	@Override
	protected boolean handleResult(API target, int method, boolean async, Object input, HashSet callbacks) throws Throwable {
		return handleResult (target, method, async, (Map<String, Object>) input, (HashSet<RequestCallback<Map<String, Object>>>) callbacks);
	}
}
