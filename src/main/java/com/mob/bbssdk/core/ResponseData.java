/*
 * Reply from HttpExecutor; ApiRequester overwrites its headers and body with their decoded forms.
 */
package com.mob.bbssdk.core;

import java.util.Map;

public class ResponseData {

    public int statusCode;
    public String body;
    public Map headers;

}
