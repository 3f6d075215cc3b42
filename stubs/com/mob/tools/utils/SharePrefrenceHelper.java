// Stand-in for the maker's base library (SharePrefrenceHelper): SharedPreferences, objects kept as
// Base64 of their Java serialization.
package com.mob.tools.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SharePrefrenceHelper {

	private Context context;
	private SharedPreferences prefs;

	public SharePrefrenceHelper(Context context) {
		this.context = context.getApplicationContext();
	}

	public void open(String name, int version) {
		prefs = context.getSharedPreferences(name + "_" + version, Context.MODE_PRIVATE);
	}

	public String getString(String key) {
		return prefs.getString(key, null);
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public void remove(String key) {
		prefs.edit().remove(key).commit();
	}

	public void put(String key, Object value) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(out);
			oos.writeObject(value);
			oos.close();
			putString(key, Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
		} catch (Throwable t) {
			throw new RuntimeException(t);
		}
	}

	/**
	 * Null when nothing is stored under key.
	 */
	public Object get(String key) {
		String value = getString(key);
		if (value == null) {
			return null;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(
					new ByteArrayInputStream(Base64.decode(value, Base64.NO_WRAP)));
			return ois.readObject();
		} catch (Throwable t) {
			throw new RuntimeException(t);
		}
	}
}
