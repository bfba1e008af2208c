// Stand-in for the Landi communication library's StringUtil: hex text to bytes.
package com.landicorp.robert.comm.util;

import stubs.reader.Keys;

public class StringUtil {

    public static byte[] hexStr2Bytes(String hex) {
        return Keys.unhex(hex);
    }
}
