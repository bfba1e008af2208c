// Stand-in for the Landi reader SDK's LoadKeyParameter: a working key to load (key, 8 reserved bytes, 4-byte check
// value), the master key it is encrypted under and the slot it goes to.
package com.landicorp.mpos.reader.model;

public class LoadKeyParameter {

    private byte masterKeyIndex;
    private byte keyID;
    private byte[] key;

    public void setMasterKeyIndex(byte masterKeyIndex) {
        this.masterKeyIndex = masterKeyIndex;
    }

    public void setKeyID(byte keyID) {
        this.keyID = keyID;
    }

    public byte[] getKey() {
        return key;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }
}
