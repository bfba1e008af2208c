/*
 * Sends MALL_SHOP_BIZ_QUERY with only the current customer number besides what the base task adds.
 */
package unnamed;

public class QueryShopBizTask extends MallBaseTask {

    public QueryShopBizTask(TaskCallback listener) {
        super(listener);
    }

    @Override
    protected String getCmd() {
        return "MALL_SHOP_BIZ_QUERY";
    }

    public void queryShopBiz() {

        repMsg
                .put("customerNo", getCustomerId())
        ;

        execute(repMsg);
    }
}
