/*
 * Serializable wrapper around one list of OrderDetail records, held as given with no copy; the
 * fixed serialVersionUID of 1 keeps the stream ID unchanged across edits.
 */
package com.calmeto.mpos.money.bean;

import java.io.Serializable;
import java.util.List;

public class OrderDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<OrderDetail> creditsRepaymentDetailsList;

    public List<OrderDetail> getCreditsRepaymentDetailsList() {
        return creditsRepaymentDetailsList;
    }

    public void setCreditsRepaymentDetailsList(List<OrderDetail> creditsRepaymentDetailsList) {
        this.creditsRepaymentDetailsList = creditsRepaymentDetailsList;
    }
}
