package unnamed;

public class AccountInfoTask2 extends WalletBaseTask {
	
	public AccountInfoTask2(TaskCallback callback) {
		super(callback);
	}

	@Override
	protected String getCmd() {
		return "";
	}

	public void queryAccount() {
		repMsg.put("", encrypt(getUsrNm()))
			.put("customerNo", encrypt(getCustomerId()))
			.put("", getSid());
		execute(repMsg);
	}

}
