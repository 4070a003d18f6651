package com.qihoo.root.util;

import android.util.Base64;

/** The Base64 text form of stored hashes and texts. */
public final class Codec {
	public static String encode(byte[] data) {
		return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String text) throws ConfigException {
		try {
			return Base64.decode(text, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new ConfigException(e);
		}
	}
}
