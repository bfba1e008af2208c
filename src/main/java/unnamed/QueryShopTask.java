/*
 * Sends MALL_SHOP_QUERY either for the logged-in customer or for a customer number the caller
 * supplies.
 */
package unnamed;

/**
 * 获取商家信息
 */
public class QueryShopTask extends MallBaseTask {
    public QueryShopTask(TaskCallback listener) {
        super(listener);
    }

    @Override
    protected String getCmd() {
        return "MALL_SHOP_QUERY";
    }

    public void queryShops() {

        repMsg
                .put("customerNo", getCustomerId())
        ;

        execute(repMsg);
    }

    /**
     * A null customerNo is sent as an empty string.
     */
    public void queryShops(String customerNo) {

        repMsg
                .put("customerNo", customerNo)
        ;

        execute(repMsg);
    }
}
