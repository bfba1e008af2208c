// Stand-in for the Landi reader SDK's MPosDeviceInfo: what the reader says about itself (its serial number).
package com.landicorp.mpos.reader.model;

public class MPosDeviceInfo {

    public String clientSN;
}
