/*
 * One delivery address as a set of read-only strings: an id, the contact and mobile number,
 * province, city, district and street address. It is Serializable, so a chosen address can be
 * passed between screens.
 */
package com.calmeto.mpos.money.bean.mall;

import java.io.Serializable;

/**
 * A delivery address.
 */
public class AddressInfo implements Serializable {
    /**
     * The id is the only field that names the address to the server; the others are the text shown
     * to the user.
     */
    private String id;
    private String linkMan;
    private String mobile;
    private String province;
    private String city;
    private String district;
    private String address;

    public String getId() {
        return id;
    }

    public String getLinkMan() {
        return linkMan;
    }

    public String getMobile() {
        return mobile;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }
}
