// Stand-in for the Landi reader SDK's MPosEMVContinueTradeResult: what the chip decided after cardholder
// verification, with its data objects (TLV).
package com.landicorp.mpos.reader.model;

public class MPosEMVContinueTradeResult {

    public enum EMVContinueTradeOption {
        ONLINE_REQUEST
    }

    private final EMVContinueTradeOption option;
    private final byte[] dol;

    public MPosEMVContinueTradeResult(EMVContinueTradeOption option, byte[] dol) {
        this.option = option;
        this.dol = dol;
    }

    public EMVContinueTradeOption getOption() {
        return option;
    }

    public byte[] getDol() {
        return dol;
    }
}
