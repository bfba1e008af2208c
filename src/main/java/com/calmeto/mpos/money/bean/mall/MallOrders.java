/*
 * A read-only result for one page of orders. Each order carries its delivery contact, status,
 * time, total amount and its own list of goods lines. Orders and OrderGoods are Serializable, so
 * one order and its lines can be passed to a detail screen together.
 */
package com.calmeto.mpos.money.bean.mall;

import java.io.Serializable;
import java.util.List;

/**
 * One page of orders (MALL_ORDER_LIST_QUERY).
 */
public class MallOrders {
    private String count;
    private List<Orders> list;

    public String getCount() {
        return count;
    }

    public List<Orders> getList() {
        return list;
    }

    /**
     * An order; createTime "yyyy-MM-dd HH:mm:ss", amount in yuan.
     */
    public static class Orders implements Serializable {
        private String orderNo;
        private String linkMan;
        private String mobile;
        private String address;
        private String status;
        private String createTime;
        private String amount;
        /**
         * Each order holds its lines in this nested list, which is null when the reply omits it.
         */
        private List<OrderGoods> list;

        public String getOrderNo() {
            return orderNo;
        }

        public String getLinkMan() {
            return linkMan;
        }

        public String getMobile() {
            return mobile;
        }

        public String getAddress() {
            return address;
        }

        public String getStatus() {
            return status;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getAmount() {
            return amount;
        }

        public List<OrderGoods> getList() {
            return list;
        }
    }

    /**
     * One line of an order.
     */
    public static class OrderGoods implements Serializable {
        private String goodsName;
        private String price;
        /**
         * The line count and price are strings, so a line total has to be computed from parsed
         * numbers; it is not stored here.
         */
        private String count;
        private String imageURL;

        public String getGoodsName() {
            return goodsName;
        }

        public String getPrice() {
            return price;
        }

        public String getCount() {
            return count;
        }

        public String getImageURL() {
            return imageURL;
        }
    }
}
