/*
 * Queries a merchant's transactions between two dates, one page of 15 at a time, with the user
 * name encrypted; doInBackground signs the request under the YEEWALLET appId.
 */
package unnamed;

import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.util.HttpUtil;

public class TransactionQueryTask extends BaseRequestTask {

    public TransactionQueryTask(TaskCallback listener) {
        super(listener);
    }

    @Override
    protected String getCmd() {
        return "TRX_QUERY";
    }

    public void queryTransactions(String merchId, String startDate, String endDate, int page) {
        // page is sent as its decimal string, so page 2 goes as "2"; the session id is added here,
        // not in doInBackground.
        repMsg.put("usrNm", encrypt(getUsrNm())).put("merchId", merchId).put("startDate", startDate)
                .put("endDate", endDate).put("pageSize", "15").put("sId", getSid())
                .put("page", String.valueOf(page));
        execute(repMsg);
    }

    @Override
    protected BaseEntity doInBackground(RequestMessage... msg) {
        repMsg = msg[0];
        repMsg.put("cmd", getCmd()).put("appId", YEEWALLET);
        getParaWithMac(repMsg);
        return HttpUtil.sendPost("http://pos.example/mpos/app/interface.action", repMsg.getParams());
    }
}
