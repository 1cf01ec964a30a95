package com.bradavio.fastpat.model;

import java.util.List;

public class MyFavoriteInfo {

    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String item_id;
        private String title;
        private String subtitle;
        private String cover;
        private String url;
        private String price_text;
        private double price_pre;
        private double price_behind;
        private int is_album;
        private int is_tmall;
        private long deadline;

        public String getItem_id() {
            return item_id;
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getCover() {
            return cover;
        }

        public String getUrl() {
            return url;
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

        public int getIs_album() {
            return is_album;
        }

        public int getIs_tmall() {
            return is_tmall;
        }

        public long getDeadline() {
            return deadline;
        }
    }
}
