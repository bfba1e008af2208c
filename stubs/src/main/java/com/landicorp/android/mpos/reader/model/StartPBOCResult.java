// Stand-in for the Landi adapter library's StartPBOCResult: what the chip asked for at the start of a PBOC trade,
// with its data.
package com.landicorp.android.mpos.reader.model;

public class StartPBOCResult {

    public enum StartPBOCResultOption {
        ONLINE_REQUEST
    }

    private byte[] iCCardData;
    private StartPBOCResultOption option;

    public void setICCardData(byte[] iCCardData) {
        this.iCCardData = iCCardData;
    }

    public void setOption(StartPBOCResultOption option) {
        this.option = option;
    }
}
