/*
 * Logs the user in by posting a LOGIN request with the user name, encrypted password, app and OS
 * versions and device id, using the wallet app id.
 */
package unnamed;

import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.util.HttpUtil;

/**
 * 登录
 */
public class LoginTask extends BaseRequestTask {
    public LoginTask(TaskCallback listener) {
        super(listener);
    }

    @Override
    protected String getCmd() {
        return "LOGIN";
    }

    public void login(String password, String usrNm, String version, String osVersion, String imei) {
        // A null IMEI is sent as an empty string. Location is always sent as 0 and 0, and the
        // password is sent only after encrypt.
        if (imei == null) {
            imei = "";
        }
        repMsg
                .put("deviceType", "PHONE")
                .put("imei", imei)
                .put("latitude", "0")
                .put("longtitude", "0")
                .put("osType", "ANDROID")
                .put("osVersion", osVersion)
                .put("usrNm", usrNm)
                .put("loginPwd", encrypt(password))
                .put("version", version);

        execute(repMsg);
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
