/*
 * Wraps one DataBean of three Strings, all read-only and null until filled.
 */
package com.bradavio.fastpat.model;

/**
 * Activity message from the server: {code, data{title, img, url}}; CampaignDialog shows it.
 */
public class MsgInfo {

    /**
     * getData returns null unless data was filled, so check it before reading title, img or url.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String title;
        private String img;
        private String url;

        public String getTitle() {
            return title;
        }

        public String getImg() {
            return img;
        }

        public String getUrl() {
            return url;
        }
    }
}
