// Stand-in for the maker's base library (ResHelper): unchecked casts of parsed JSON values.
package com.mob.tools.utils;

public class ResHelper {

	@SuppressWarnings("unchecked")
	public static <T> T forceCast(Object obj) {
		return (T) obj;
	}

	/**
	 * Null gives defValue; a number is turned into defValue's number type.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T forceCast(Object obj, T defValue) {
		if (obj == null) {
			return defValue;
		}
		if (obj instanceof Number && defValue instanceof Number) {
			Number n = (Number) obj;
			Object ret = n;
			if (defValue instanceof Long) {
				ret = n.longValue();
			} else if (defValue instanceof Integer) {
				ret = n.intValue();
			} else if (defValue instanceof Float) {
				ret = n.floatValue();
			} else if (defValue instanceof Double) {
				ret = n.doubleValue();
			}
			return (T) ret;
		}
		return (T) obj;
	}
}
