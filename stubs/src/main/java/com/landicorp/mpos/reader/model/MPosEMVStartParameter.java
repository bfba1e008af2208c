// Stand-in for the Landi reader SDK's MPosEMVStartParameter: the transaction an EMV trade starts with (amounts as
// 12 digits, date yyMMdd, time HHmmss, type, which cards and whether to force online).
package com.landicorp.mpos.reader.model;

/**
 * A plain holder: each setter stores its argument as given, unchecked, and each getter returns it;
 * transactionType is a boxed Byte, so it reads null until set.
 */
public class MPosEMVStartParameter {

    private String authorizedAmount, otherAmount, date, time;
    private Byte transactionType;
    private boolean forbidContactCard, forbidContactlessCard, forbidMagicCard, forceOnline;

    public String getAuthorizedAmount() {
        return authorizedAmount;
    }

    public void setAuthorizedAmount(String authorizedAmount) {
        this.authorizedAmount = authorizedAmount;
    }

    public void setOtherAmount(String otherAmount) {
        this.otherAmount = otherAmount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Byte getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(Byte transactionType) {
        this.transactionType = transactionType;
    }

    public boolean isForbidContactCard() {
        return forbidContactCard;
    }

    public void setForbidContactCard(boolean forbidContactCard) {
        this.forbidContactCard = forbidContactCard;
    }

    public void setForbidContactlessCard(boolean forbidContactlessCard) {
        this.forbidContactlessCard = forbidContactlessCard;
    }

    public void setForbidMagicCard(boolean forbidMagicCard) {
        this.forbidMagicCard = forbidMagicCard;
    }

    public void setForceOnline(boolean forceOnline) {
        this.forceOnline = forceOnline;
    }
}
