/*
 * Base for wallet requests. doInBackground adds the subclass's command and the wallet app id to
 * the message the subclass filled, runs getParaWithMac, posts the parameters and returns
 * sendPost's BaseEntity.
 */
package unnamed;

import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.util.HttpUtil;

/**
 * 钱包类接口的基类
 */
public abstract class WalletBaseTask extends BaseRequestTask {
    public WalletBaseTask(TaskCallback listener) {
        super(listener);
    }

    @Override
    protected BaseEntity doInBackground(RequestMessage... params) {
        repMsg = params[0];
        repMsg.put("cmd", getCmd())
                .put("appId", "YOUR_WALLET_APP_ID");

        getParaWithMac(repMsg);

        return HttpUtil.sendPost("http://api.payments.example/mpos/app/interface.action", repMsg.getParams());
    }
}
