/*
 * Sends QUERY_SETTLE for one page of records between two dates, with the user name and session id.
 * The page number is sent as its decimal text.
 */
package unnamed;

/**
 * 按日期分页查询
 */
public class QueryStatementTask extends BaseRequestTask {

    public QueryStatementTask(TaskCallback listener) {
        super(listener);
    }

    @Override
    protected String getCmd() {
        return "QUERY_SETTLE";
    }

    public void queryStatements(String startDate, String endDate, int page) {

        repMsg
                .put("usrNm", getUsrNm())
                .put("startDate", startDate)
                .put("endDate", endDate)
                .put("sId", getSid())
                .put("page", String.valueOf(page))
        ;

        execute(repMsg);
    }

}
