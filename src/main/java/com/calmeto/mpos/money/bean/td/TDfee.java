package com.calmeto.mpos.money.bean.td;

/**
 * Fee of a withdrawal, in yuan.
 */
public class TDfee {
    private String fee;

    public String getFee() {
        return fee;
    }
}
