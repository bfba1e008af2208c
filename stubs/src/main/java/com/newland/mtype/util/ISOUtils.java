// Stand-in for the card-reader SDK's ISOUtils: makes empty TLV packages.
package com.newland.mtype.util;

import com.newland.mtype.tlv.TLVPackage;

public class ISOUtils {

    public static TLVPackage newTlvPackage() {
        return new TLVPackage();
    }
}
