// Plain stand-in for the maker's base library (MobProductCollector): the products in this app and
// the identity string naming them.
package com.mob.commons;

import java.util.ArrayList;

public class MobProductCollector {

	public static ArrayList<Object> getProducts() {
		ArrayList<Object> products = new ArrayList<Object>();
		products.add(new BBSSDK());
		return products;
	}

	public static String getUserIdentity(ArrayList<Object> products) {
		StringBuilder identity = new StringBuilder("Android");
		for (Object product : products) {
			identity.append(' ').append(product.getClass().getSimpleName());
		}
		return identity.toString();
	}
}
