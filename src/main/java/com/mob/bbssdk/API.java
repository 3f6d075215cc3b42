/*
 * Marker interface that the SDK's public API types extend, so BBSSDK.getApi and the callbacks can
 * accept any of them.
 */
package com.mob.bbssdk;

public interface API {

}
