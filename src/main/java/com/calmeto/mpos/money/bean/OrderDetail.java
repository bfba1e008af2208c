/*
 * Holds the same five string fields as PayRecordBean.PayRecord but implements Serializable, so a
 * single repayment can be passed to another screen; it has getters only.
 */
package com.calmeto.mpos.money.bean;

import java.io.Serializable;

/**
 * One repayment detail held by OrderDetails.
 */
public class OrderDetail implements Serializable {
    private String createTime;
    private String issuingBank;
    private String creditCardNumber;
    private String status;
    private String amount;

    public String getCreateTime() {
        return createTime;
    }

    public String getIssuingBank() {
        return issuingBank;
    }

    public String getCreditCardNumber() {
        return creditCardNumber;
    }

    public String getStatus() {
        return status;
    }

    public String getAmount() {
        return amount;
    }
}
