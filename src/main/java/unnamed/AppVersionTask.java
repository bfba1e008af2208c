/*
 * Asks the server to check the app version, sending device type, OS type, OS version and app
 * version, and reuses BaseRequestTask's request path for everything except the appId value.
 */
package unnamed;

import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.util.HttpUtil;

public class AppVersionTask extends BaseRequestTask {

    public AppVersionTask(TaskCallback listener) {
        super(listener);
    }

    @Override
    protected String getCmd() {
        return "CHECK_VERSION";
    }

    public void submitVersionCheck(String version, String osVersion) {
        repMsg.put("deviceType", DEVICETYPE).put("osType", OSTYPE).put("osVersion", osVersion).put("version", version);
        execute(repMsg);
    }

    // 特殊处理
    @Override
    protected BaseEntity doInBackground(RequestMessage... msg) {
        // Follows the same steps as the base doInBackground but uses appId MPOSM; the mac is still
        // computed after cmd and appId are added, so both are covered by it.
        repMsg = msg[0];
        repMsg.put("cmd", getCmd()).put("appId", "MPOSM");
        getParaWithMac(repMsg);
        return HttpUtil.sendPost("http://pos.example/mpos/app/interface.action", repMsg.getParams());
    }

}
