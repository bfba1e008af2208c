/*
 * Computes a file's MD5 by streaming it through MessageDigest in 1024-byte chunks and returns the
 * digest as a hex string.
 */
package com.calmeto.mpos.money.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

public class FileMd5Util {
	public static String getFileMD5(final File file) {
		String value = null;
		// Returns null for a directory or missing path, and also when reading or hashing fails,
		// since exceptions are only printed.
		if (file.isFile()) {
			FileInputStream in = null;
			byte[] buffer = new byte[1024];

			MessageDigest digest;
			try {
				digest = MessageDigest.getInstance("MD5");
				in = new FileInputStream(file);
				int len;
				while ((len = in.read(buffer, 0, 1024)) != -1) {
					digest.update(buffer, 0, len);
				}
				in.close();
				BigInteger bigInt = new BigInteger(1, digest.digest());
				// BigInteger drops leading zeros, so the string can be shorter than 32 hex digits.
				value = bigInt.toString(16);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return value;
	}
}
