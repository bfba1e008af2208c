/*
 * Queries the balance with command QUERY_TD_BALANCE. It sends the encrypted user name and customer
 * number plus the session id through the shared request map.
 */
package unnamed;

public class EncashBalanceTask extends WalletBaseTask {
	
	public EncashBalanceTask(TaskCallback callback) {
		super(callback);
	}

	@Override
	protected String getCmd() {
		return "QUERY_TD_BALANCE";
	}

	public void queryAccount() {
		// repMsg is inherited, and each put returns it so the calls can chain.
		repMsg.put("usrNm", encrypt(getUsrNm()))
			.put("customerNo", encrypt(getCustomerId()))
			.put("sId", getSid());
		execute(repMsg);
	}

}
