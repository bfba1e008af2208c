/*
 * Sends QUERY_REPAY_RECORDS for one page of records, filtered by date range and status, together
 * with the user name, session and customer id.
 */
package unnamed;

/**
 * 流水查询
 */
public class QueryTransactionsTask extends BaseRequestTask {
    public QueryTransactionsTask(TaskCallback listener) {
        super(listener);
    }

    @Override
    protected String getCmd() {
        return "QUERY_REPAY_RECORDS";
    }

    /**
     * @param status    可空
     * @param fromDate  可空
     * @param toDate    可空
     * @param pageIndex 页码
     * @param pageSize  可空
     */
    public void queryTransactions(String fromDate, String toDate, String status, String pageSize, String pageIndex) {

        // Dates are sent as fDate and tDate, and any null filter is sent empty. Arguments run
        // dates, status, then pageSize before pageIndex.
        repMsg
                .put("usrNm", getUsrNm())
                .put("sId", getSid())
                .put("customerId", getCustomerId())
                .put("fDate", fromDate)
                .put("tDate", toDate)
                .put("status", status)
                .put("pageSize", pageSize)
                .put("pageIndex", pageIndex)
        ;

        execute(repMsg);
    }

}
