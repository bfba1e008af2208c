/*
 * A read-only result for one page of credit-card repayments, holding a total count, the server
 * time and the entries on this page. Every field is a String or a list and stays null if the reply
 * omits it.
 */
package com.calmeto.mpos.money.bean;

import java.util.List;

/**
 * One page of credit-card repayments (QUERY_REPAY_RECORDS).
 */
public class PayRecordBean {
    /**
     * The total count is text, so callers must parse it before using it to decide whether more
     * pages exist.
     */
    private String totalCount;
    private String systemTime;
    private List<PayRecord> creditsRepaymentDetailsList;

    public String getTotalCount() {
        return totalCount;
    }

    public String getSystemTime() {
        return systemTime;
    }

    /**
     * This returns null, not an empty list, when the reply carries no entries.
     */
    public List<PayRecord> getCreditsRepaymentDetailsList() {
        return creditsRepaymentDetailsList;
    }

    /**
     * One credit-card repayment; status SUCCESS, INIT or FAIL.
     */
    public static class PayRecord {
        /**
         * PayRecord is not Serializable; to pass one repayment between screens, OrderDetail has
         * the same fields and is Serializable.
         */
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
}
