/*
 * Looks up bank branches with the GET_BRANCH command by province, city, bank code and key; only
 * the user name is encrypted.
 */
package unnamed;

import com.calmeto.mpos.money.app.LoginInfo;
import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.util.HttpUtil;

/**
 * 分行网点查询
 *
 */
public class BranchQueryTask extends BaseRequestTask {

	public BranchQueryTask(TaskCallback callback){
		super(callback);
	}
	
	@Override
	protected String getCmd() {
		return "GET_BRANCH";
	}

	public void queryBranch(String province, String city, String bankCode, String key) {
		repMsg.put("usrNm", encrypt(LoginInfo.getInstance().getUsrNm()))
				.put("province", province)
				.put("city", city)
				.put("bankCode", bankCode)
				.put("key", key);
		execute(repMsg);
	}

	@Override
	protected BaseEntity doInBackground(RequestMessage... paras) {
		repMsg = paras[0];
		// cmd and appId are added during the background step, after the caller's fields and before
		// getParaWithMac receives the message. The post goes out without file parts.
		repMsg.put("cmd", getCmd()).put("appId", "YOUR_APP_ID");
		getParaWithMac(repMsg);
		return HttpUtil.sendPost("http://pos.example/mpos/app/interface.action", repMsg.getParams());
	}

}
