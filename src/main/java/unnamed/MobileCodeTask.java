/*
 * Requests an SMS verification code with the GET_MOBILE_CODE command, sending the encrypted phone
 * number.
 */
package unnamed;

import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.util.HttpUtil;

/**
 *获取手机验证码
 *
 */
public class MobileCodeTask extends BaseRequestTask {

	public MobileCodeTask(TaskCallback callback){
		super(callback);
	}
	
	@Override
	protected String getCmd() {
		return "GET_MOBILE_CODE";
	}

	public void requestMobileCode(String cipherText) {
		repMsg.put("phone", encrypt(cipherText))
				.put("minuteNum", "")
				.put("message", "");
		execute(repMsg);
	}

	@Override
	protected BaseEntity doInBackground(RequestMessage... paras) {
		repMsg = paras[0];
		repMsg.put("cmd", getCmd()).put("appId", "YOUR_APP_ID");
		getParaWithMac(repMsg);
		return HttpUtil.sendPost("http://pos.example/mpos/app/interface.action", repMsg.getParams());
	}

}
