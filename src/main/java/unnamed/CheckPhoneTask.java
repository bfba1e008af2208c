/*
 * Asks the server about a phone number with the CHECK_PHONE command, encrypting the number and
 * adding cmd, appId and the MAC step in the background.
 */
package unnamed;

import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.util.HttpUtil;

public class CheckPhoneTask extends BaseRequestTask {

	public CheckPhoneTask(TaskCallback callback) {
		super(callback);
	}

	@Override
	protected String getCmd() {
		return "CHECK_PHONE";
	}

	public void checkPhone(String cipherText) {
		// The argument is encrypted here, so callers pass the plain number despite its name.
		repMsg.put("phone", encrypt(cipherText));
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
