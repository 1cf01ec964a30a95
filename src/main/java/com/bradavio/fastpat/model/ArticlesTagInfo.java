/*
 * A response that carries one tag string under data; getData is null unless data was filled.
 */
package com.bradavio.fastpat.model;

public class ArticlesTagInfo {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String tag;

        public String getTag() {
            return tag;
        }
    }
}
