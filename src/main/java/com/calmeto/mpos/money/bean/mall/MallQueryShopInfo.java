/*
 * A read-only list of a customer's shops with a count kept as text; the list is null when none
 * come back.
 */
package com.calmeto.mpos.money.bean.mall;

import java.util.List;

/**
 * Shops of a customer (MALL_SHOP_QUERY).
 */
public class MallQueryShopInfo {
    private String count;
    private List<MallShopInfo> list;

    public String getCount() {
        return count;
    }

    public List<MallShopInfo> getList() {
        return list;
    }
}
