/*
 * A serializable snapshot of the real-name form, which a screen can save and restore as one
 * object. It holds the applicant's name, ID and card numbers, a device serial, and bank, branch
 * and address selections, each kept as a code plus a text to show. It also holds four ints that
 * record which photos were taken. The class keeps no rules of its own: every setter stores its
 * argument as given, and nothing checks formats or links fields together.
 */
package com.calmeto.mpos.money.bean;

import java.io.Serializable;

/**
 * What the user has filled in on the real-name form, kept across a restart of the screen; pic_bit_N is the request code of a photo taken, 0 if none.
 */
public class AuthInfo implements Serializable {
    /**
     * Every field is a String or an int, so default Java serialization writes the whole object; a
     * field of any other type added later must also be serializable.
     */
    private String name;
    private String idNo;
    private String cardNo;
    /**
     * The device serial is kept with the form, though no other field here refers to it.
     */
    private String devicesn;
    /**
     * Each code field from here down to the county has a _show twin; nothing in this class keeps
     * the two in step, so a caller that sets one must also set the other.
     */
    private String bank_code;
    private String bank_code_show;
    private String branch_code;
    private String branch_code_show;
    private String province_code;
    private String province_code_show;
    private String city_code;
    private String city_code_show;
    private String county_code;
    private String county_code_show;
    /**
     * The address is free text, with no code or _show pair.
     */
    private String opeAddress;
    /**
     * Ints default to 0, so a new instance starts with all four photos marked as not taken.
     */
    private int pic_bit_1;
    private int pic_bit_2;
    private int pic_bit_3;
    private int pic_bit_4;

    /**
     * None of the accessors below validates or copies its value, and each String getter returns
     * null until its setter has been called.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getDevicesn() {
        return devicesn;
    }

    public void setDevicesn(String devicesn) {
        this.devicesn = devicesn;
    }

    public String getBank_code() {
        return bank_code;
    }

    public void setBank_code(String bank_code) {
        this.bank_code = bank_code;
    }

    public String getBank_code_show() {
        return bank_code_show;
    }

    public void setBank_code_show(String bank_code_show) {
        this.bank_code_show = bank_code_show;
    }

    public String getBranch_code() {
        return branch_code;
    }

    public void setBranch_code(String branch_code) {
        this.branch_code = branch_code;
    }

    public String getBranch_code_show() {
        return branch_code_show;
    }

    public void setBranch_code_show(String branch_code_show) {
        this.branch_code_show = branch_code_show;
    }

    public String getProvince_code() {
        return province_code;
    }

    public void setProvince_code(String province_code) {
        this.province_code = province_code;
    }

    public String getProvince_code_show() {
        return province_code_show;
    }

    public void setProvince_code_show(String province_code_show) {
        this.province_code_show = province_code_show;
    }

    public String getCity_code() {
        return city_code;
    }

    public void setCity_code(String city_code) {
        this.city_code = city_code;
    }

    public String getCity_code_show() {
        return city_code_show;
    }

    public void setCity_code_show(String city_code_show) {
        this.city_code_show = city_code_show;
    }

    public String getCounty_code() {
        return county_code;
    }

    public void setCounty_code(String county_code) {
        this.county_code = county_code;
    }

    public String getCounty_code_show() {
        return county_code_show;
    }

    public void setCounty_code_show(String county_code_show) {
        this.county_code_show = county_code_show;
    }

    public String getOpeAddress() {
        return opeAddress;
    }

    public void setOpeAddress(String opeAddress) {
        this.opeAddress = opeAddress;
    }

    /**
     * Each of these returns 0 or a request code, so a non-zero test tells whether that photo slot
     * has been filled.
     */
    public int getPic_bit_1() {
        return pic_bit_1;
    }

    public void setPic_bit_1(int pic_bit_1) {
        this.pic_bit_1 = pic_bit_1;
    }

    public int getPic_bit_2() {
        return pic_bit_2;
    }

    public void setPic_bit_2(int pic_bit_2) {
        this.pic_bit_2 = pic_bit_2;
    }

    public int getPic_bit_3() {
        return pic_bit_3;
    }

    public void setPic_bit_3(int pic_bit_3) {
        this.pic_bit_3 = pic_bit_3;
    }

    public int getPic_bit_4() {
        return pic_bit_4;
    }

    public void setPic_bit_4(int pic_bit_4) {
        this.pic_bit_4 = pic_bit_4;
    }
}
