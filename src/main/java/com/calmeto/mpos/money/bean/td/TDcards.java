package com.calmeto.mpos.money.bean.td;

import java.util.List;

/**
 * Cards that withdrawals go to (QUERY_TD_CARDS).
 */
public class TDcards {
    private List<Cards> cards;

    public List<Cards> getCards() {
        return cards;
    }

    /**
     * A withdrawal card; card is 3DES-encrypted.
     */
    public static class Cards {
        private String card;
        private String name;
        private String bank;

        public String getCard() {
            return card;
        }

        public String getName() {
            return name;
        }

        public String getBank() {
            return bank;
        }
    }
}
