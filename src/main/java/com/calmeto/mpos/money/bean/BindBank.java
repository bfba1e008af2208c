/*
 * Wraps the list of bank cards bound to a merchant, exposed through a getter only; each entry is a
 * BindBankInfo with its holder name, card number, type and bank code.
 */
package com.calmeto.mpos.money.bean;

import java.util.List;

/**
 * Bank cards bound to the merchant (QUERY_AUTH_CARD).
 */
public class BindBank {
    /**
     * The field has no initializer, so getList returns null, not an empty list, when nothing has
     * filled it.
     */
    private List<BindBankInfo> list;

    public List<BindBankInfo> getList() {
        return list;
    }

    /**
     * One bound card; bankCardType "DEBIT" or "CREDIT".
     */
    public class BindBankInfo {
        /**
         * BindBankInfo is an inner class, not a static one, so code outside BindBank can create
         * one only through an enclosing instance (outer.new BindBankInfo()).
         */
        private String name;
        private String bankCardNo;
        private String bankCardType;
        private String bankCode;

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

        public String getBankCardType() {
            return bankCardType;
        }

        public void setBankCardType(String bankCardType) {
            this.bankCardType = bankCardType;
        }

        public String getBankCode() {
            return bankCode;
        }

        public void setBankCode(String bankCode) {
            this.bankCode = bankCode;
        }
    }
}
