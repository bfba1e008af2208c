// Stand-in for the card-reader SDK's CAPublicKey: a certification authority's public key, kept by the EmvModule.
package com.newland.mtype.module.common.emv;

public class CAPublicKey {

    final int index;
    final int hashAlgorithm;
    final int keyAlgorithm;
    final byte[] modulus;
    final byte[] exponent;
    final byte[] checksum;
    final String expirationDate;
    byte[] rid;

    public CAPublicKey(int index, int hashAlgorithm, int keyAlgorithm, byte[] modulus, byte[] exponent,
            byte[] checksum, String expirationDate) {
        this.index = index;
        this.hashAlgorithm = hashAlgorithm;
        this.keyAlgorithm = keyAlgorithm;
        this.modulus = modulus;
        this.exponent = exponent;
        this.checksum = checksum;
        this.expirationDate = expirationDate;
    }
}
