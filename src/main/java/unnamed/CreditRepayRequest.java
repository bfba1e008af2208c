/*
 * Builds a request under command T0027 from the session's user name, session id and customer id
 * plus the caller's card number, issuing bank, bank code, cardholder and repayment day, then
 * executes it.
 */
package unnamed;

public class CreditRepayRequest extends BaseRequestTask {

    public CreditRepayRequest(TaskCallback callback) {
        super(callback);
    }

    @Override
    protected String getCmd() {
        return "T0027";
    }

    public void submit(String creditCardNumber, String issuingBank, String bankCode, String cardholder, String repaymentDay) {
        repMsg.put("usrNm", getUsrNm()).put("sId", getSid()).put("customerId", getCustomerId()).put("creditCardNumber", creditCardNumber)
                .put("issuingBank", issuingBank).put("bankCode", bankCode).put("cardholder", cardholder)
                .put("repaymentDay", repaymentDay);
        execute(repMsg);
    }
}
