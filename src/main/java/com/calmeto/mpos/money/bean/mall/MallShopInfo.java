/*
 * A shop of the mall, Serializable so it can be passed between screens. Only its number and name
 * have setters; the image URL and remark can only come from the parsed reply.
 */
package com.calmeto.mpos.money.bean.mall;

import java.io.Serializable;

/**
 * A shop of the mall.
 */
public class MallShopInfo implements Serializable {
    private String shopNo;
    private String shopName;
    private String imageURL;
    private String remark;

    public String getShopNo() {
        return shopNo;
    }

    public void setShopNo(String shopNo) {
        this.shopNo = shopNo;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getRemark() {
        return remark;
    }
}
