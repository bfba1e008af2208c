/*
 * Wraps Android Base64: encoding emits a single line with no line breaks, and decoding uses the
 * default flags.
 */
package com.calmeto.mpos.support.util;

import android.util.Base64;

/**
 * Base64 的编解码（TripleDes 使用）
 */
public class Base64Util {

	public static byte[] encode(byte[] data) {
		return Base64.encode(data, Base64.NO_WRAP);
	}

	public static byte[] decode2(String data) {
		return Base64.decode(data, Base64.DEFAULT);
	}
}
