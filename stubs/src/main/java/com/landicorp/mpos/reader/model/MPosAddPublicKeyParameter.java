// Stand-in for the Landi reader SDK's MPosAddPublicKeyParameter: one CA public key record (RID 9F06, index 9F22,
// its TLV data).
package com.landicorp.mpos.reader.model;

public class MPosAddPublicKeyParameter {

    public String rid;
    public String index;
    public byte[] record;
}
