/*
 * Sends one CREDIT_REPAY request that combines the card data read from the terminal and the amount
 * with the user name, session and customer id.
 */
package unnamed;

import com.calmeto.mpos.support.model.ReadCardModel;

import java.math.BigDecimal;

/**
 * 刷卡交易：上传读卡信息及金额
 */
public class CardPaymentTask extends BaseRequestTask {

    public CardPaymentTask(TaskCallback listener) {
        super(listener);
    }

    @Override
    protected String getCmd() {
        return "CREDIT_REPAY";
    }

    /**
     * A null field from the model is sent as an empty string, because RequestMessage.put replaces
     * null values.
     */
    public void sendCardPayment(ReadCardModel model) {
        repMsg
                .put("usrNm", getUsrNm())
                .put("sId", getSid())
                .put("customerId", getCustomerId())
                .put("posCATI", model.getPosCATI())
                .put("debitCardNumber", model.getDebitCardNumber())
                .put("password", model.getPassword())
                .put("creditCardNumber", model.getCreditCardNumber())
                .put("orderAmount", formatAmount(model.getAmountFen()))
                .put("fee", model.getFee())
                .put("icData", model.getIcData())
                .put("icNumber", model.getIcNumber())
                .put("expireDate", model.getExpireDate())
                .put("track2", model.getTrack2())
                .put("issuingBank", model.getIssuingBank())
                .put("cardholder", model.getCardholder())
        ;

        execute(repMsg);
    }

    /**
     * Converts fen to yuan with two decimals: 12345 becomes 123.45 and prints as "123.45".
     * Dividing a long by 100 always gives an exact result.
     */
    private String formatAmount(long amountFen) {
        String amount = "";
        BigDecimal big = new BigDecimal(amountFen);
        BigDecimal yuan = big.divide(new BigDecimal(100));
        amount = String.format("%.2f", yuan);
        return amount;
    }
}
