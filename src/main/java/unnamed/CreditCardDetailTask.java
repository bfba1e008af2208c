/*
 * Sends the DELETE_CREDIT_CARD command for the given credit card id, with the user name and
 * session id, through BaseRequestTask.
 */
package unnamed;

public class CreditCardDetailTask extends BaseRequestTask {

    public CreditCardDetailTask(TaskCallback listener) {
        super(listener);
    }

    @Override
    protected String getCmd() {
        return "DELETE_CREDIT_CARD";
    }

    public void queryCreditCard(String creditCardId) {
        repMsg.put("usrNm", getUsrNm()).put("sId", getSid()).put("creditCardId", creditCardId);
        execute(repMsg);
    }

}
