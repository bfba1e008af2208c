package unnamed;

public class AccountInfoTask2 extends WalletBaseTask {
	
	public AccountInfoTask2(TaskCallback callback) {
		super(callback);
	}

	@Override
	protected String getCmd() {
		return "QUERY_TD_BALANCE";
	}

	public void queryAccount() {
		repMsg.put("usrNm", encrypt(getUsrNm()))
			.put("customerNo", encrypt(getCustomerId()))
			.put("sId", getSid());
		execute(repMsg);
	}

}
