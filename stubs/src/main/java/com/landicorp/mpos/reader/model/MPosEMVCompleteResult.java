// Stand-in for the Landi reader SDK's MPosEMVCompleteResult: the chip's final decision after the host's answer, and
// its data (a first byte, then TLV).
package com.landicorp.mpos.reader.model;

public class MPosEMVCompleteResult {

    public enum AC {
        AC_APPROVE, AC_DENIAL, IC_TRADE_FAILED
    }

    private final AC ac;
    private final byte[] responDOL;

    public MPosEMVCompleteResult(AC ac, byte[] responDOL) {
        this.ac = ac;
        this.responDOL = responDOL;
    }

    public AC getAc() {
        return ac;
    }

    public byte[] getResponDOL() {
        return responDOL;
    }
}
