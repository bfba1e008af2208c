package com.calmeto.mpos.money.bean;

/**
 * Settlement account of the merchant (T0019).
 */
public class BankInfo {
    private String bankName;
    private String accountNumber;

    public String getBankName() {
        return bankName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }
}
