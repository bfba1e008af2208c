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
        return "";
    }

    public void queryStatements(String startDate, String endDate, int page) {

        repMsg
                .put("", getUsrNm())
                .put("startDate", startDate)
                .put("endDate", endDate)
                .put("", getSid())
                .put("page", String.valueOf(page))
        ;

        execute(repMsg);
    }

}
