// Stand-in for the card-reader SDK's EmvTransInfo: what an EMV transaction read from the chip card (number,
// track 2 equivalent, expiry, sequence number, application) and its online PIN block, plus terminal data objects
// by tag. This card computes no cryptogram, so the card-computed values (cryptogram, ATC, TVR, TSI, labels) are
// absent (null).
package com.newland.mtype.module.common.emv;

import com.newland.mtype.tlv.TLVPackage;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EmvTransInfo {

    String cardNo;
    byte[] track2;
    String expiry;
    String sequence;
    byte[] onlinePin;
    byte[] dedicatedFileName;
    final Map<Integer, byte[]> data = new LinkedHashMap<Integer, byte[]>();

    public String getCardNo() {
        return cardNo;
    }

    /** Tag 57: the digits of track 2 with 'D' for '=', packed two to a byte, padded with F. */
    public byte[] getTrack_2_eqv_data() {
        return track2;
    }

    /** YYMM */
    public String getCardExpirationDate() {
        return expiry;
    }

    public String getCardSequenceNumber() {
        return sequence;
    }

    /** The encrypted PIN block, or null when no online PIN was taken. */
    public byte[] getOnLinePin() {
        return onlinePin;
    }

    public byte[] getDedicatedFileName() {
        return dedicatedFileName;
    }

    public byte[] getAppCryptogram() {
        return null;
    }

    public byte[] getAppTransactionCounter() {
        return null;
    }

    public byte[] getTerminalVerificationResults() {
        return null;
    }

    public byte[] getTransaction_status_information() {
        return null;
    }

    public String getApplication_label() {
        return null;
    }

    public String getApp_preferred_name() {
        return null;
    }

    /** The data objects of these tags that the transaction has, in the order asked. */
    public TLVPackage setExternalInfoPackage(List<Integer> tags) {
        TLVPackage p = new TLVPackage();
        for (Integer tag : tags) {
            if (data.containsKey(tag)) {
                p.append(tag, data.get(tag));
            }
        }
        return p;
    }
}
