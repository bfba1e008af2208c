/*
 * Requests card data with the QUERY_TD_CARDS command, sending the encrypted user name and customer
 * number together with the session id.
 */
package unnamed;

public class BalanceQueryTask extends WalletBaseTask {

	public BalanceQueryTask(TaskCallback callback) {
		super(callback);
	}

	@Override
	protected String getCmd() {
		return "QUERY_TD_CARDS";
	}
	
	public void queryBalance() {
		repMsg.put("usrNm", encrypt(getUsrNm()))
			.put("customerNo", encrypt(getCustomerId()))
			.put("sId", getSid());
		execute(repMsg);
	}

}
