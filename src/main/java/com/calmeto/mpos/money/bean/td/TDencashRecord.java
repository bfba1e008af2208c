/*
 * A read-only result for one page of withdrawals, with a count kept as text and the withdrawal
 * records on this page; the list is null when the reply lacks it.
 */
package com.calmeto.mpos.money.bean.td;

import java.util.List;

/**
 * One page of withdrawals (QUERY_TD_RECORDS).
 */
public class TDencashRecord {
    private String count;
    private List<Record> records;

    public String getCount() {
        return count;
    }

    public List<Record> getRecords() {
        return records;
    }

    /**
     * One withdrawal; card holds the tail of the card number.
     */
    public static class Record {
        /**
         * Every field of a withdrawal, including the date, amount and fee, is kept as server text
         * with no parsing or checking.
         */
        private String tradeDate;
        private String amount;
        private String status;
        private String fee;
        private String msg;
        private String bank;
        /**
         * Only the tail of the card number is kept here, so it cannot be used to look up the full
         * card.
         */
        private String card;

        public String getTradeDate() {
            return tradeDate;
        }

        public String getAmount() {
            return amount;
        }

        public String getStatus() {
            return status;
        }

        public String getFee() {
            return fee;
        }

        public String getMsg() {
            return msg;
        }

        public String getBank() {
            return bank;
        }

        public String getCard() {
            return card;
        }
    }
}
