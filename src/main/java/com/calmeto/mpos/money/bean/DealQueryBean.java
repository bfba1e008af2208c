/*
 * A read-only result for one page of card transactions: the server's date, a total count, and the
 * records on this page. It has only getters, so every value comes from whatever fills the private
 * fields, and each field stays null if the reply omits it.
 */
package com.calmeto.mpos.money.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the merchant's card transactions (TRX_QUERY); serverDate "yyyyMMdd".
 */
public class DealQueryBean {
    private String serverDate;
    /**
     * The count is a String, so callers must parse it before comparing it with the size of the
     * result list.
     */
    private String count;
    /**
     * This may be null, not empty, when a page has no records.
     */
    private List<TradeRecord> result;

    public String getServerDate() {
        return serverDate;
    }

    public String getCount() {
        return count;
    }

    public List<TradeRecord> getResult() {
        return result;
    }

    /**
     * One card transaction; date "yyyy-MM-dd HH:mm:ss", amount in yuan, externalId the reference number.
     */
    public static class TradeRecord implements Serializable {
        /**
         * Only TradeRecord is Serializable, so a single record can travel in an Intent or Bundle
         * while the page bean cannot.
         */
        private String date;
        private String status;
        /**
         * The amount stays as the server's text; converting it to a number is left to the caller.
         */
        private String amount;
        private String cardType;
        private String cardNo;
        private String externalId;
        private String authNo;
        private String batch;
        private String requestId;
        private String orderNo;
        private String cati;
        private String bankName;

        public String getDate() {
            return date;
        }

        public String getStatus() {
            return status;
        }

        public String getAmount() {
            return amount;
        }

        public String getCardType() {
            return cardType;
        }

        public String getCardNo() {
            return cardNo;
        }

        public String getExternalId() {
            return externalId;
        }

        public String getAuthNo() {
            return authNo;
        }

        public String getBatch() {
            return batch;
        }

        public String getRequestId() {
            return requestId;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public String getCati() {
            return cati;
        }

        public String getBankName() {
            return bankName;
        }
    }
}
