package unnamed;

/**
 * 按名称查询
 */
public class QueryByAccountTask extends BaseRequestTask {
    public QueryByAccountTask(TaskCallback listener) {
        super(listener);
    }

    @Override
    protected String getCmd() {
        return "";
    }

    public void queryByAccount(String loginName) {

        repMsg
                .put("", loginName)
                .put("", getSid())
                .put("", getUsrNm());
        execute(repMsg);
    }
}
