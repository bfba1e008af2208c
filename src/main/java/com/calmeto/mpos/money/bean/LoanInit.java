package com.calmeto.mpos.money.bean;

/**
 * Merchant contact shown on the loan form (QUERY_MERCHANT_INFO).
 */
public class LoanInit {
    private String name;
    private String tel;

    public String getName() {
        return name;
    }

    public String getTel() {
        return tel;
    }
}
