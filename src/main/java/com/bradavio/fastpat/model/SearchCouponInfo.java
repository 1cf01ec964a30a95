package com.bradavio.fastpat.model;

public class SearchCouponInfo {

    public static class DataBean {

        private String item_id;
        private String title;
        private String cover;
        private String price_text;
        private double price_pre;
        private double price_behind;
        private int volume;

        public String getItem_id() {
            return item_id;
        }

        public String getTitle() {
            return title;
        }

        public String getCover() {
            return cover;
        }

        public String getPrice_text() {
            return price_text;
        }

        public double getPrice_pre() {
            return price_pre;
        }

        public double getPrice_behind() {
            return price_behind;
        }

        public int getVolume() {
            return volume;
        }
    }
}
