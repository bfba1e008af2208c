// Stand-in for the Landi reader SDK's MPosSelectApplicationResult: the chip application the reader selected.
package com.landicorp.mpos.reader.model;

public class MPosSelectApplicationResult {

    final String aid;

    public MPosSelectApplicationResult(String aid) {
        this.aid = aid;
    }
}
