/*
 * Fetches delivery addresses with a MALL_ADDRESS_QUERY request whose only own field is the current
 * customer number.
 */
package unnamed;

public class QueryAddressTask extends MallBaseTask {

    public QueryAddressTask(TaskCallback listener) {
        super(listener);
    }

    @Override
    protected String getCmd() {
        return "MALL_ADDRESS_QUERY";
    }

    public void queryAddresses() {

        repMsg
                .put("customerNo", getCustomerId())
        ;

        execute(repMsg);
    }
}
