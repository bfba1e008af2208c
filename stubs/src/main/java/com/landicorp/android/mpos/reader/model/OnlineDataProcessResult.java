// Stand-in for the Landi adapter library's OnlineDataProcessResult: the chip's decision after the host's answer,
// with its data.
package com.landicorp.android.mpos.reader.model;

public class OnlineDataProcessResult {

    public enum OnlineDataProcessOption {
        APPROVE, DENIAL, IC_TRADE_FAILED
    }

    private byte[] iCCardData;
    private OnlineDataProcessOption onlineDataProcessOption;

    public void setICCardData(byte[] iCCardData) {
        this.iCCardData = iCCardData;
    }

    public void setOnlineDataProcessOption(OnlineDataProcessOption option) {
        this.onlineDataProcessOption = option;
    }
}
