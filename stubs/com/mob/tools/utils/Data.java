// Stand-in for the maker's base library (Data): AES-128 over javax.crypto.
package com.mob.tools.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Data {

	public static byte[] AES128Encode(String key, String text) throws Throwable {
		return cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("utf-8"));
	}

	public static String AES128Decode(String key, byte[] data) throws Throwable {
		return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(data), "utf-8");
	}

	private static Cipher cipher(int mode, String key) throws Throwable {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key.getBytes("utf-8"), "AES"));
		return cipher;
	}
}
