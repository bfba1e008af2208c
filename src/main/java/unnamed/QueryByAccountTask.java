/*
 * Sends CHECK_OLD_PASSWORD with the session and user name; the loginName argument is sent as the
 * loginPwd value.
 */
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
        return "CHECK_OLD_PASSWORD";
    }

    public void queryByAccount(String loginName) {

        repMsg
                .put("loginPwd", loginName)
                .put("sId", getSid())
                .put("usrNm", getUsrNm());
        execute(repMsg);
    }
}
