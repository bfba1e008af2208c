/*
 * Sends QUERY_MERCHANT_INFO with the session id, user name and the login bean's merchant id, which
 * is the same value BaseRequestTask.getCustomerId returns.
 */
package unnamed;

import com.calmeto.mpos.money.app.LoginInfo;

public class MerchantInfoTask extends BaseRequestTask {

    public MerchantInfoTask(TaskCallback listener) {
        super(listener);
    }

    @Override
    protected String getCmd() {
        return "QUERY_MERCHANT_INFO";
    }

    public void queryMerchant() {
        repMsg.put("sId", getSid()).put("usrNm", getUsrNm())
                .put("merchId", LoginInfo.getInstance().getLoginBean().getMerchId());// 直接获取merchid
        execute(repMsg);
    }

}
