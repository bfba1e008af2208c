/*
 * Sends QUERY_TD_STATUS through WalletBaseTask.execute. The request carries usrNm and customerNo
 * encrypted and sId as it is.
 */
package unnamed;

/**
 * 查询日结通是否开通
 */
public class TdStatusTask extends WalletBaseTask {

	public TdStatusTask(TaskCallback callback) {
		super(callback);
	}

	@Override
	protected String getCmd() {
		return "QUERY_TD_STATUS";
	}

	public void queryStatus() {
		repMsg.put("usrNm", encrypt(getUsrNm()))
			.put("customerNo", encrypt(getCustomerId()))
			.put("sId", getSid());
		execute(repMsg);
	}
}
