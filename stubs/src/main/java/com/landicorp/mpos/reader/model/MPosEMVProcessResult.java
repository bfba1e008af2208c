// Stand-in for the Landi reader SDK's MPosEMVProcessResult: the card data the chip gave (card number, track 2
// equivalent with D as separator, expiry YYMM, card sequence number).
package com.landicorp.mpos.reader.model;

public class MPosEMVProcessResult {

    public enum CardHolderAuthentication {
        ONLINE_PIN_AUTH
    }

    private final String pan, track2, expireData, panSerial;

    public MPosEMVProcessResult(String pan, String track2, String expireData, String panSerial) {
        this.pan = pan;
        this.track2 = track2;
        this.expireData = expireData;
        this.panSerial = panSerial;
    }

    public String getPan() {
        return pan;
    }

    public String getTrack2() {
        return track2;
    }

    public String getExpireData() {
        return expireData;
    }

    public String getPanSerial() {
        return panSerial;
    }
}
