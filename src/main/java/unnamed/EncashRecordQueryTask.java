/*
 * Queries records with command QUERY_TD_RECORDS. It sends encrypted user name and customer number,
 * a date range, a page number, a fixed page size and the session id.
 */
package unnamed;

public class EncashRecordQueryTask extends WalletBaseTask {

	public EncashRecordQueryTask(TaskCallback callback) {
		super(callback);
	}

	@Override
	protected String getCmd() {
		return "QUERY_TD_RECORDS";
	}

	/**
	 * @param startDate 开始时间
	 * @param endDate 结束时间
	 * @param pageIndex 页码
	 */
	public void queryTransactions(String startDate, String endDate, int pageIndex) {
		repMsg.put("usrNm", encrypt(getUsrNm()))
			.put("customerNo", encrypt(getCustomerId()))
			.put("startDate", startDate)
			.put("endDate", endDate)
			.put("pageIndex", pageIndex + "")
			.put("pageSize", "15")
			.put("sId", getSid());
		execute(repMsg);
	}

}
