package com.calmeto.mpos.money.bean.td;

/**
 * Balance that can be withdrawn, in yuan.
 */
public class TDbalance {
    private String balance;

    public String getBalance() {
        return balance;
    }
}
