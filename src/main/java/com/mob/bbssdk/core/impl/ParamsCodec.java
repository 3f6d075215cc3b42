/*
 * Encodes outgoing request bodies and headers and decodes response bodies for the BBS API. Bodies
 * are serialized with Hashon, AES-128 encrypted with the first 16 characters of the app secret and
 * Base64 encoded, and 200 responses are reversed the same way. Both encoders stamp the device id
 * from getDuid, which caches it in a static field for the whole process.
 */
package com.mob.bbssdk.core.impl;

import android.text.TextUtils;
import android.util.Base64;

import com.mob.MobSDK;
import com.mob.bbssdk.API;
import com.mob.bbssdk.core.LoggerHolder;
import com.mob.bbssdk.core.RequestCodec;
import com.mob.bbssdk.core.ResponseData;
import com.mob.bbssdk.core.UserSessionHolder;
import com.mob.commons.BBSSDK;
import com.mob.commons.MobProductCollector;
import com.mob.commons.authorize.DeviceAuthorizer;
import com.mob.tools.utils.Data;
import com.mob.tools.utils.Hashon;

import java.util.HashMap;
import java.util.Map;

public class ParamsCodec implements RequestCodec {

	private static String duid = null;
	/**
	 * getDuid tries the cached value first, then the session store, then DeviceAuthorizer, and it
	 * saves a newly issued id to the store. If all three give nothing, it logs a warning and
	 * returns null, and the next call tries again.
	 */
	private static synchronized String getDuid() {
		if (!TextUtils.isEmpty(duid)) {
			return duid;
		}

		String tmpDuid = UserSessionHolder.getUserSession().getDuid();
		if (!TextUtils.isEmpty(tmpDuid)) {
			duid = tmpDuid;
			return duid;
		}

		tmpDuid = DeviceAuthorizer.authorize(new BBSSDK());
		if (!TextUtils.isEmpty (tmpDuid)) {
			UserSessionHolder.getUserSession().setDuid(tmpDuid);
			duid = tmpDuid;
		} else {
			LoggerHolder.getLogger().w("DUID is invalid!");
		}
		return duid;
	}

	@Override
	public String encodeBody(API target, int action, HashMap<String, Object> body, Map<String, Object> attach) throws Throwable {
		// A null body gets no duid or appkey fields.
		if (null != body) {
			String duid = getDuid();
			body.put("duid", duid);
			String appkey = MobSDK.getAppkey();
			body.put ("appkey", appkey);
		}
		Hashon hs = new Hashon ();
		String data = hs.fromHashMap(body);
		// The app secret must have at least 16 characters, or substring throws.
		return Base64.encodeToString(Data.AES128Encode(MobSDK.getAppSecret().substring(0, 16), data),
				Base64.NO_WRAP);
	}

	@Override
	public Map<String, Object> encodeHeaders(API target, int action, HashMap<String, Object> headers, Map<String, Object> attach) throws Throwable {
		// The common headers are added to the map passed in, so the caller's map gains them as
		// well.
		if (null == headers) {
			headers = new HashMap<String, Object> ();
		}
		String appkey = MobSDK.getAppkey();
		headers.put("duid", getDuid());
		headers.put("appkey", appkey);
		headers.put("version", "2.1.0");
		headers.put("os", "Android");
		String identity = MobProductCollector.getUserIdentity(MobProductCollector.getProducts());
		headers.put("User-Identity", identity);
		return headers;
	}

	@Override
	public String decodeBody(API target, int action, ResponseData data, Map<String, Object> attach) throws Throwable {
		String ret = null;
		// Only a 200 body is Base64-decoded and decrypted; any other status returns the raw text.
		if (data.statusCode == 200) {
			byte[] dst = Base64.decode (data.body, Base64.NO_WRAP);
			ret = Data.AES128Decode(MobSDK.getAppSecret().substring(0, 16),
					dst);
		} else {
			ret = data.body;
		}
		return ret;
	}

	@Override
	public Map decodeHeaders(API target, int action, ResponseData data, Map<String, Object> attach) throws Throwable {
		return data.headers;
	}
}
