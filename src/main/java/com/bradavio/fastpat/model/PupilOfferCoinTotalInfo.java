/*
 * A response with two ints under data. invite_total and coin_total are independent counts that
 * default to 0, and getData is null unless filled.
 */
package com.bradavio.fastpat.model;

public class PupilOfferCoinTotalInfo {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private int invite_total;
        private int coin_total;

        public int getInvite_total() {
            return invite_total;
        }

        public int getCoin_total() {
            return coin_total;
        }
    }
}
