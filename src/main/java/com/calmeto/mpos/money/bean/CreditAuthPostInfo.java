/*
 * A mutable holder of the five strings a card-binding request sends: holder name, card number,
 * bank code, bound mobile number and ID number. All five start null and are stored as given.
 */
package com.calmeto.mpos.money.bean;

/**
 * Fields of a bank-card binding request (AUTH_BANK_CARD).
 */
public class CreditAuthPostInfo {
    private String name;
    private String bankCardNo;
    private String bankCode;
    /**
     * Nothing here checks that the mobile or ID number is well formed; a caller must do that
     * before sending the request.
     */
    private String bindMobile;
    private String idCardNo;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBankCardNo() {
        return bankCardNo;
    }

    public void setBankCardNo(String bankCardNo) {
        this.bankCardNo = bankCardNo;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getBindMobile() {
        return bindMobile;
    }

    public void setBindMobile(String bindMobile) {
        this.bindMobile = bindMobile;
    }

    public String getIdCardNo() {
        return idCardNo;
    }

    public void setIdCardNo(String idCardNo) {
        this.idCardNo = idCardNo;
    }
}
