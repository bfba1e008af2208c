package com.calmeto.mpos.money.bean.mall;

/**
 * One line of an order request: goods id and count.
 */
public class OrderReq {
    private String goodsId;
    private String count;

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
