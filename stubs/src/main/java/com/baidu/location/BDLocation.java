// Stand-in for the Baidu location SDK's BDLocation: the type of a fix and its address text.
package com.baidu.location;

public class BDLocation {

    /** A fix from the network provider. */
    public static final int TypeNetWorkLocation = 161;
    /** No fix could be had. */
    public static final int TypeNone = 62;

    private final int locType;
    private final String addrStr;

    public BDLocation(int locType, String addrStr) {
        this.locType = locType;
        this.addrStr = addrStr;
    }

    public int getLocType() {
        return locType;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
