/*
 * Sends a QUERY_AUTH_CARD request with the customer number and session id, under the wallet app id
 * that WalletBaseTask adds.
 */
package unnamed;

public class QueryAuthCardTask extends WalletBaseTask {

    public QueryAuthCardTask(TaskCallback listener) {
        super(listener);
    }

    @Override
    protected String getCmd() {
        return "QUERY_AUTH_CARD";
    }

    public void queryAuthCard() {
        repMsg
                .put("customerNo", getCustomerId())
                .put("sId", getSid())
        ;

        execute(repMsg);
    }
}
