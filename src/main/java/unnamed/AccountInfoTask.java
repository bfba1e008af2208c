/*
 * Sends the QUERY_CREDIT_CARDS command with the logged-in user name, session id and merchant id
 * through the shared BaseRequestTask request path.
 */
package unnamed;

public class AccountInfoTask extends BaseRequestTask {

    public AccountInfoTask(TaskCallback listener) {
        super(listener);
    }

    @Override
    protected String getCmd() {
        return "QUERY_CREDIT_CARDS";
    }

    public void queryAccount() {
        repMsg.put("usrNm", getUsrNm()).put("sId", getSid()).put("customerId", getCustomerId());
        execute(repMsg);
    }

}
