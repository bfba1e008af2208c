/*
 * Sends the VERIFY_BANK_CODE request for the current customer, passing the business number as
 * flowId together with the given verification code.
 */
package unnamed;

public class VerifyBankCodeTask extends WalletBaseTask {

    public VerifyBankCodeTask(TaskCallback listener) {
        super(listener);
    }

    @Override
    protected String getCmd() {
        return "VERIFY_BANK_CODE";// 银行卡二次认证
    }

    public void submitVerify(String businessNo, String verifyCode) {
        repMsg.put("customerNo", getCustomerId()).put("flowId", businessNo).put("verifyCode", verifyCode);
        execute(repMsg);
    }

}
