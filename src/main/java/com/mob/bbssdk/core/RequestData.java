/*
 * Encoded request handed to HttpExecutor: the body string and header map produced by RequestCodec.
 */
package com.mob.bbssdk.core;

import java.util.Map;

public class RequestData {

    public String body;
    public Map<String, Object> headers;
}
