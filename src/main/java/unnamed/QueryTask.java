/*
 * Sends the QUERY command with the encrypted user name, adding cmd, appId and the MAC step during
 * the background stage.
 */
package unnamed;

import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.util.HttpUtil;

public class QueryTask extends BaseRequestTask {

	public QueryTask(TaskCallback callback) {
		super(callback);
	}

	@Override
	protected String getCmd() {
		return "QUERY";
	}

	public void query(String cipherText) {
		// The argument is encrypted here, so the caller supplies it unencrypted.
		repMsg.put("usrNm", encrypt(cipherText));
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
