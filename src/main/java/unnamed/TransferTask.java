package unnamed;

import com.calmeto.mpos.money.app.LoginInfo;

public class TransferTask extends BaseRequestTask {

    public TransferTask(TaskCallback listener) {
        super(listener);
    }

    @Override
    protected String getCmd() {
        return "";
    }

    public void submitTransfer(String name, String feeAmt, String amount, String transferType) {
        repMsg.put("", getSid()).put("", getUsrNm()).put("name", name)
                .put("", feeAmt).put("amount", amount).put("deviceType", "ANDROID")
                .put("", transferType).put("merchId", LoginInfo.getInstance().getLoginBean().getMerchId());
        execute(repMsg);
    }

}
