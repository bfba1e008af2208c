/*
 * Requests one page of mall goods for a customer number the caller supplies, with optional shop
 * and date filters.
 */
package unnamed;

/**
 * 查询商品列表
 */
public class QueryGoodsListTask extends MallBaseTask {

    public QueryGoodsListTask(TaskCallback listener) {
        super(listener);
    }

    @Override
    protected String getCmd() {
        return "MALL_GOODS_LIST_QUERY";
    }

    /**
     * @param shopNo    商家编号，可空
     * @param pageIndex 页码序号，可空
     * @param startDate 开始日期，可空
     * @param endDate   结束日期，可空
     */
    public void queryGoods(String customerNo, String shopNo, int pageIndex, String startDate, String endDate) {

        // pageIndex is sent as its decimal text and the page size is fixed at defaultPageSize,
        // which is 10. Null filters are sent as empty strings.
        repMsg
                .put("customerNo", customerNo)
                .put("shopNo", shopNo)
                .put("pageIndex", "" + pageIndex)
                .put("startDate", startDate)
                .put("endDate", endDate)
                .put("pageSize", "" + defaultPageSize)
        ;

        execute(repMsg);
    }
}
