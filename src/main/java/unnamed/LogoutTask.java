/*
 * Sends the LOGOUT command. The request method encrypts its argument with TripleDes ECB and sends
 * it as usrNm. doInBackground then adds cmd, the YEEWALLET appId and the current session id before
 * signing.
 */
package unnamed;

import com.calmeto.mpos.money.app.LoginInfo;
import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.util.HttpUtil;
import com.calmeto.mpos.money.util.TripleDes;

public class LogoutTask extends BaseRequestTask {

    public LogoutTask(TaskCallback listener) {
        super(listener);
    }

    @Override
    protected String getCmd() {
        return "LOGOUT";
    }

    public void logout(String pass) {
        // 加密后提交
        repMsg.put("usrNm", TripleDes.getInstance().encryptEBC(pass));
        execute(repMsg);
    }

    @Override
    protected BaseEntity doInBackground(RequestMessage... msg) {
        repMsg = msg[0];
        // The session id is read here on the background thread, not when logout is called.
        repMsg.put("cmd", getCmd()).put("appId", YEEWALLET).put("sId", LoginInfo.getInstance().getSid());
        getParaWithMac(repMsg);
        return HttpUtil.sendPost("http://pos.example/mpos/app/interface.action", repMsg.getParams());
    }

}
