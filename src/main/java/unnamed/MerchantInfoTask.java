package unnamed;

import com.calmeto.mpos.money.app.LoginInfo;

public class MerchantInfoTask extends BaseRequestTask {

    public MerchantInfoTask(TaskCallback listener) {
        super(listener);
    }

    @Override
    protected String getCmd() {
        return "";
    }

    public void queryMerchant() {
        repMsg.put("", getSid()).put("", getUsrNm())
                .put("merchId", LoginInfo.getInstance().getLoginBean().getMerchId());// 直接获取merchid
        execute(repMsg);
    }

}
