// Stand-in for the Landi reader SDK's BERTLV: one data object (tag as hex, value).
package com.landicorp.mpos.util;

public class BERTLV {

    private final String tag;
    private final byte[] value;

    public BERTLV(String tag, byte[] value) {
        this.tag = tag;
        this.value = value;
    }
}
