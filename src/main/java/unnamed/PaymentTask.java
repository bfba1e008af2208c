/*
 * Sends the QUERY_TD_FEE command with the encrypted user name and customer number, the amount as
 * given, and the session id.
 */
package unnamed;

public class PaymentTask extends WalletBaseTask {

	public PaymentTask(TaskCallback callback) {
		super(callback);
	}

	@Override
	protected String getCmd() {
		return "QUERY_TD_FEE";
	}
	
	/**
	 * @param amount 金额
	 */
	public void submitPayment(String amount) {
		repMsg.put("usrNm", encrypt(getUsrNm()))
			.put("customerNo", encrypt(getCustomerId()))
			.put("amount", amount)
			.put("sId", getSid());
		execute(repMsg);
	}

}
