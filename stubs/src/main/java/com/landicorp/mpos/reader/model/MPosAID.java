// Stand-in for the Landi reader SDK's MPosAID: one AID record of the reader's EMV kernel (its TLV data, with the
// AID, 9F06).
package com.landicorp.mpos.reader.model;

public class MPosAID {

    public final String aid;
    public final byte[] record;

    public MPosAID(String aid, byte[] record) {
        this.aid = aid;
        this.record = record;
    }
}
