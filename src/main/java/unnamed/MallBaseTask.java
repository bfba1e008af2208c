/*
 * Base for mall requests. A subclass fills repMsg and calls execute, and doInBackground then adds
 * the subclass's command and the mall app id, runs getParaWithMac and posts the parameters.
 */
package unnamed;

import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.util.HttpUtil;

public abstract class MallBaseTask extends BaseRequestTask {
    protected final String mallAppId = "YOUR_MALL_APP_ID";
    protected final int defaultPageSize = 10;

    public MallBaseTask(TaskCallback listener) {
        super(listener);
    }

    @Override
    protected BaseEntity doInBackground(RequestMessage... params) {
        repMsg = params[0];
        repMsg.put("cmd", getCmd())
                .put("appId", mallAppId);

        getParaWithMac(repMsg);
        return HttpUtil.sendPost("http://api.payments.example/mpos/app/interface.action", repMsg.getParams());
    }
}
