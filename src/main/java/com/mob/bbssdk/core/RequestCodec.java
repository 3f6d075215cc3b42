/*
 * Turns request maps into a wire body and headers, and decodes the reply. For each request,
 * ApiRequester calls encodeBody, encodeHeaders, decodeHeaders and decodeBody in that order, with
 * one shared attach map.
 */
package com.mob.bbssdk.core;

import com.mob.bbssdk.API;

import java.util.HashMap;
import java.util.Map;

public interface RequestCodec {

    public String encodeBody(API api, int action, HashMap<String, Object> data, Map<String, Object> attach) throws Throwable;

    public Map<String, Object> encodeHeaders(API api, int action, HashMap<String, Object> data, Map<String, Object> attach) throws Throwable;

    public String decodeBody(API api, int action, ResponseData res, Map<String, Object> attach) throws Throwable;

    public Map decodeHeaders(API api, int action, ResponseData res, Map<String, Object> attach) throws Throwable;

}
