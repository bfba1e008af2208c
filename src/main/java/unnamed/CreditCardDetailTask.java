package unnamed;

public class CreditCardDetailTask extends BaseRequestTask {

    public CreditCardDetailTask(TaskCallback listener) {
        super(listener);
    }

    @Override
    protected String getCmd() {
        return "";
    }

    public void queryCreditCard(String creditCardId) {
        repMsg.put("", getUsrNm()).put("", getSid()).put("creditCardId", creditCardId);
        execute(repMsg);
    }

}
