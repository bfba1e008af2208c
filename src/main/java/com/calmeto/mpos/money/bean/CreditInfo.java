/*
 * Serializable container for a list of credit card records passed around as one object.
 * CreditCardInfo is an inner, non-static class, so each record holds a reference to its enclosing
 * CreditInfo. Creating one in code therefore needs an outer instance, as in info.new
 * CreditCardInfo(), and Java serialization of a record also writes that enclosing object.
 */
package com.calmeto.mpos.money.bean;

import java.io.Serializable;
import java.util.List;

public class CreditInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null until set; the getter returns this same list rather than a copy, so changes made
     * through it affect this object.
     */
    private List<CreditCardInfo> creditsCardInfoList;

    public List<CreditCardInfo> getCreditsCardInfoList() {
        return creditsCardInfoList;
    }

    public void setCreditsCardInfoList(List<CreditCardInfo> creditsCardInfoList) {
        this.creditsCardInfoList = creditsCardInfoList;
    }

    /**
     * Declares no serialVersionUID, so Java derives one from the class shape, and changing its
     * members changes that ID.
     */
    public class CreditCardInfo implements Serializable{
        private String id;

        private String customerId;

        private String creditCardNumber;

        private String issuingBank;

        private String bankCode;

        private String cardHolder;

        /**
         * Both day values are kept as plain strings; nothing here parses or validates them.
         */
        private String systemDay;

        private String repaymentDay;

        public String getRepaymentDay() {
            return repaymentDay;
        }

        public void setRepaymentDay(String repaymentDay) {
            this.repaymentDay = repaymentDay;
        }

        public String getSystemDay() {
            return systemDay;
        }

        public void setSystemDay(String systemDay) {
            this.systemDay = systemDay;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCustomerId() {
            return customerId;
        }

        public void setCustomerId(String customerId) {
            this.customerId = customerId;
        }

        public String getCreditCardNumber() {
            return creditCardNumber;
        }

        public void setCreditCardNumber(String creditCardNumber) {
            this.creditCardNumber = creditCardNumber;
        }

        public String getIssuingBank() {
            return issuingBank;
        }

        public void setIssuingBank(String issuingBank) {
            this.issuingBank = issuingBank;
        }

        public String getBankCode() {
            return bankCode;
        }

        public void setBankCode(String bankCode) {
            this.bankCode = bankCode;
        }

        public String getCardHolder() {
            return cardHolder;
        }

        public void setCardHolder(String cardHolder) {
            this.cardHolder = cardHolder;
        }

    }

}
