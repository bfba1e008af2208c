/*
 * A read-only result for one page of the goods catalogue, with a count kept as text and the goods
 * on this page. Only Goods is Serializable, so a single product can be passed to a detail screen.
 */
package com.calmeto.mpos.money.bean.mall;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the goods catalogue (MALL_GOODS_LIST_QUERY).
 */
public class MallGoods {
    private String count;
    private List<Goods> list;

    public String getCount() {
        return count;
    }

    public List<Goods> getList() {
        return list;
    }

    /**
     * A product on sale; price in yuan, stock a count.
     */
    public static class Goods implements Serializable {
        private String id;
        private String name;
        private String description;
        /**
         * The price and stock stay as text; a caller must parse them before doing any arithmetic
         * or comparing stock with a requested quantity.
         */
        private String price;
        private String stock;
        private String imageURL1;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getPrice() {
            return price;
        }

        public String getStock() {
            return stock;
        }

        public String getImageURL1() {
            return imageURL1;
        }
    }
}
