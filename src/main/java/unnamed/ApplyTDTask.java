/*
 * Sends a withdrawal application. The user name and customer id are encrypted; the amount and card
 * go as given, plus the session id.
 */
package unnamed;

/**
 * 日结通提现申请
 */
public class ApplyTDTask extends WalletBaseTask {

	public ApplyTDTask(TaskCallback callback) {
		super(callback);
	}

	@Override
	protected String getCmd() {
		return "APPLY_TD";
	}

	/**
	 * @param amount 金额
	 * @param card 出款卡号，为查询时返回的加密值
	 */
	public void submitApply(String amount, String card) {
		repMsg.put("usrNm", encrypt(getUsrNm()))
			.put("customerNo", encrypt(getCustomerId()))
			.put("amount", amount)
			.put("card", card)
			.put("sId", getSid());
		execute(repMsg);
	}
}
