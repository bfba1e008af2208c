// Stand-in for the Landi reader SDK's EncryptPinData: a PIN block to encrypt (hex; the clear 8-byte block last)
// and the PIN key to use.
package com.landicorp.mpos.reader.model;

public class EncryptPinData {

    private byte pinKeyIndex;
    private String pinData;

    public void setPinKeyIndex(byte pinKeyIndex) {
        this.pinKeyIndex = pinKeyIndex;
    }

    public String getPinData() {
        return pinData;
    }

    public void setPinData(String pinData) {
        this.pinData = pinData;
    }
}
