package unnamed;

public class BalanceQueryTask extends WalletBaseTask {

	public BalanceQueryTask(TaskCallback callback) {
		super(callback);
	}

	@Override
	protected String getCmd() {
		return "";
	}
	
	public void queryBalance() {
		repMsg.put("", encrypt(getUsrNm()))
			.put("customerNo", encrypt(getCustomerId()))
			.put("", getSid());
		execute(repMsg);
	}

}
