package com.calmeto.mpos.money.bean.td;

/**
 * Whether daily settlement is open for the merchant: open "1".
 */
public class TDstatus {
    private String open;

    public String getOpen() {
        return open;
    }
}
