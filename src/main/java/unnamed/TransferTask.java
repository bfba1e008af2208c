/*
 * Submits a LOAN_APPLY request carrying the session id, user name, name, amount and merchant id
 * through BaseRequestTask.
 */
package unnamed;

import com.calmeto.mpos.money.app.LoginInfo;

public class TransferTask extends BaseRequestTask {

    public TransferTask(TaskCallback listener) {
        super(listener);
    }

    @Override
    protected String getCmd() {
        return "LOAN_APPLY";
    }

    public void submitTransfer(String name, String feeAmt, String amount, String transferType) {
        // deviceType is sent here as the literal ANDROID, not the inherited DEVICETYPE value.
        repMsg.put("sId", getSid()).put("usrNm", getUsrNm()).put("name", name)
                .put("tel", feeAmt).put("amount", amount).put("deviceType", "ANDROID")
                .put("ip", transferType).put("merchId", LoginInfo.getInstance().getLoginBean().getMerchId());
        execute(repMsg);
    }

}
