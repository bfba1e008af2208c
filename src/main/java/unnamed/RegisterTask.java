/*
 * Registers an account with the REGIST command, sending the phone number, login password and
 * verification code.
 */
package unnamed;

import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.util.HttpUtil;

public class RegisterTask extends BaseRequestTask {
	public RegisterTask(TaskCallback callback) {
		super(callback);
	}
	@Override
	protected String getCmd() {
		return "REGIST";
	}

	public void regist(String cipherText,String userPwd,String randomCode) {
		repMsg.put("phone",
				encrypt(cipherText))
				.put("loginPwd", userPwd)
				.put("randomCode", randomCode);
		execute(repMsg);
	}

	@Override
	protected BaseEntity doInBackground(RequestMessage... paras) {
		repMsg = paras[0];
		repMsg.put("cmd", getCmd()).put("appId",
				"YOUR_APP_ID");
		getParaWithMac(repMsg);
		return HttpUtil.sendPost("http://pos.example/mpos/app/interface.action", repMsg.getParams());
	}

}
