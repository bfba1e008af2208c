// Stand-in for the Landi reader SDK's MPosPBOCOnlineData: the host's answer handed to the chip (authorisation
// response code, issuer script).
package com.landicorp.mpos.reader.model;

public class MPosPBOCOnlineData {

    private byte[] authorizationRespCode;
    private byte[] script71;
    private byte[] script72;

    public byte[] getAuthorizationRespCode() {
        return authorizationRespCode;
    }

    public void setAuthorizationRespCode(byte[] authorizationRespCode) {
        this.authorizationRespCode = authorizationRespCode;
    }

    public void setScript71(byte[] script71) {
        this.script71 = script71;
    }

    public void setScript72(byte[] script72) {
        this.script72 = script72;
    }
}
