/*
 * Requests one page of the current customer's mall orders, optionally filtered by shop and date.
 * The caller can give a page size or use the default.
 */
package unnamed;

/**
 * 订单查询
 */
public class QueryOrderListTask extends MallBaseTask {

    public QueryOrderListTask(TaskCallback listener) {
        super(listener);
    }

    @Override
    protected String getCmd() {
        return "MALL_ORDER_LIST_QUERY";
    }

    /**
     * @param shopNo    商家编号，可空
     * @param pageIndex 页码序号，可空
     * @param startDate 开始日期，可空
     * @param endDate   结束日期，可空
     */
    public void queryOrders(String shopNo, int pageIndex, int pageSize, String startDate, String endDate) {

        repMsg
                .put("customerNo", getCustomerId())
                .put("shopNo", shopNo)
                .put("pageIndex", "" + pageIndex)
                .put("startDate", startDate)
                .put("endDate", endDate)
                .put("pageSize", "" + pageSize)
        ;

        execute(repMsg);
    }

    /**
     * Delegates with defaultPageSize, so queryOrders(shop, 2, from, to) sends pageIndex "2" and
     * pageSize "10".
     */
    public void queryOrders(String shopNo, int pageIndex, String startDate, String endDate) {
        queryOrders(shopNo, pageIndex, defaultPageSize, startDate, endDate);
    }
}
