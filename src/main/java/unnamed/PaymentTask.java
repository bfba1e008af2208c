package unnamed;

public class PaymentTask extends WalletBaseTask {

	public PaymentTask(TaskCallback callback) {
		super(callback);
	}

	@Override
	protected String getCmd() {
		return "";
	}
	
	/**
	 * @param amount 金额
	 */
	public void submitPayment(String amount) {
		repMsg.put("", encrypt(getUsrNm()))
			.put("customerNo", encrypt(getCustomerId()))
			.put("amount", amount)
			.put("", getSid());
		execute(repMsg);
	}

}
