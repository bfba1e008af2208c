package unnamed;

public class AccountInfoTask extends BaseRequestTask {

    public AccountInfoTask(TaskCallback listener) {
        super(listener);
    }

    @Override
    protected String getCmd() {
        return "";
    }

    public void queryAccount() {
        repMsg.put("", getUsrNm()).put("", getSid()).put("customerId", getCustomerId());
        execute(repMsg);
    }

}
