// Stand-in for the Landi reader SDK's StringUtil: bytes to upper-case hex and back.
package com.landicorp.mpos.util;

import stubs.reader.Keys;

import java.util.Arrays;

public class StringUtil {

    /** The first len bytes as hex. */
    public static String bytesToHexString(byte[] bytes, int len) {
        return Keys.hex(Arrays.copyOf(bytes, len));
    }

    /** null for null. */
    public static byte[] hexStringToBytes(String hex) {
        return hex == null ? null : Keys.unhex(hex);
    }
}
