/*
 * A read-only list of a customer's delivery addresses with a count kept as text; the list is null
 * when the reply has none.
 */
package com.calmeto.mpos.money.bean.mall;

import java.util.List;

/**
 * Delivery addresses of a customer (MALL_ADDRESS_QUERY).
 */
public class AddressResult {
    private String count;
    private List<AddressInfo> list;

    public String getCount() {
        return count;
    }

    public List<AddressInfo> getList() {
        return list;
    }
}
