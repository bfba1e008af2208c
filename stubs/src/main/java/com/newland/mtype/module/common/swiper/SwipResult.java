// Stand-in for the card-reader SDK's SwipResult: the outcome of a swipe, its tracks (ASCII) and the account.
package com.newland.mtype.module.common.swiper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import stubs.reader.Keys;

public class SwipResult {

    /** The swiped account: its number and the id under which PinInput finds it (hex SHA-1 of the number). */
    public static class Account {
        private final String acctNo;

        public Account(String acctNo) {
            this.acctNo = acctNo;
        }

        public String getAcctNo() {
            return acctNo;
        }

        public String getAcctHashId() {
            try {
                return Keys.hex(MessageDigest.getInstance("SHA-1").digest(acctNo.getBytes(StandardCharsets.US_ASCII)));
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private final SwipResultType rsltType;
    private final byte[] firstTrackData;
    private final byte[] secondTrackData;
    private final byte[] thirdTrackData;
    private final Account account;

    public SwipResult(SwipResultType rsltType, byte[] firstTrackData, byte[] secondTrackData, byte[] thirdTrackData,
            Account account) {
        this.rsltType = rsltType;
        this.firstTrackData = firstTrackData;
        this.secondTrackData = secondTrackData;
        this.thirdTrackData = thirdTrackData;
        this.account = account;
    }

    /** SUCCESS, or null when nothing was read. */
    public SwipResultType getRsltType() {
        return rsltType;
    }

    public byte[] getFirstTrackData() {
        return firstTrackData;
    }

    public byte[] getSecondTrackData() {
        return secondTrackData;
    }

    public byte[] getThirdTrackData() {
        return thirdTrackData;
    }

    public Account getAccount() {
        return account;
    }
}
