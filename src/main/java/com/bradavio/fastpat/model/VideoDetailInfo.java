/*
 * Wraps one video detail whose only field is cdn_url. getData is null unless filled, and so is
 * cdn_url.
 */
package com.bradavio.fastpat.model;

public class VideoDetailInfo {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String cdn_url;

        public String getCdn_url() {
            return cdn_url;
        }
    }
}
