/*
 * A read-only result for one page of daily settlement sums: a count kept as text and the per-day
 * records, each field null when the reply lacks it.
 */
package com.calmeto.mpos.money.bean;

import java.util.List;

/**
 * One page of settlement sums (QUERY_SETTLE).
 */
public class SettleQueryBean {
    private String count;
    private List<SettleRecord> result;

    public String getCount() {
        return count;
    }

    public List<SettleRecord> getResult() {
        return result;
    }

    /**
     * Settled sum of one day.
     */
    public static class SettleRecord {
        /**
         * The date and amount stay as server text; no format is enforced here.
         */
        private String date;
        private String amount;

        public String getDate() {
            return date;
        }

        public String getAmount() {
            return amount;
        }
    }
}
