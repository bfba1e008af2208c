/*
 * A cart entry with the same read-only fields as MallGoods.Goods plus nums, the one value that can
 * be changed after the entry is filled.
 */
package com.calmeto.mpos.money.bean.mall;

/**
 * A product in the shopping cart: the goods fields plus the number ordered.
 */
public class CartGoods {
    private String id;
    private String name;
    private String description;
    private String price;
    private String stock;
    private String imageURL1;
    /**
     * The quantity is kept as a String, so increasing or decreasing it means parsing the text,
     * changing the number and writing it back with setNums.
     */
    private String nums;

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

    public String getNums() {
        return nums;
    }

    public void setNums(String nums) {
        this.nums = nums;
    }
}
