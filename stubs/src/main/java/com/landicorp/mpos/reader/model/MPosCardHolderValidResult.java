// Stand-in for the Landi reader SDK's MPosCardHolderValidResult: how the app verified the cardholder.
package com.landicorp.mpos.reader.model;

public class MPosCardHolderValidResult {

    private CardHolderValidationStep step;
    private MPosEMVProcessResult.CardHolderAuthentication way;

    public void setStep(CardHolderValidationStep step) {
        this.step = step;
    }

    public void setWay(MPosEMVProcessResult.CardHolderAuthentication way) {
        this.way = way;
    }
}
