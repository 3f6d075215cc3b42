// Stand-in for the maker's base library (DeviceAuthorizer): makes a device id on the device instead
// of asking the maker's authorization server.
package com.mob.commons.authorize;

import java.util.UUID;

public class DeviceAuthorizer {

	public static String authorize(Object product) {
		return UUID.randomUUID().toString();
	}
}
