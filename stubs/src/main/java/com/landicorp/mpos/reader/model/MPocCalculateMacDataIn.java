// Stand-in for the Landi reader SDK's MPocCalculateMacDataIn: the data to MAC and the MAC key to use.
package com.landicorp.mpos.reader.model;

public class MPocCalculateMacDataIn {

    private byte macKeyIndex;
    private byte manufacturerCode;
    private byte[] macDataIn;

    public void setMacKeyIndex(byte macKeyIndex) {
        this.macKeyIndex = macKeyIndex;
    }

    public void setManufacturerCode(byte manufacturerCode) {
        this.manufacturerCode = manufacturerCode;
    }

    public byte[] getMacDataIn() {
        return macDataIn;
    }

    public void setMacDataIn(byte[] macDataIn) {
        this.macDataIn = macDataIn;
    }
}
