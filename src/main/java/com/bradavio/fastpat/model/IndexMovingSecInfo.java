package com.bradavio.fastpat.model;

import java.util.List;

public class IndexMovingSecInfo {

    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String name;
        private List<SecTagsBean> sec_tags;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<SecTagsBean> getSec_tags() {
            return sec_tags;
        }

        public static class SecTagsBean {

            private String cat2;
            private String url;

            public String getCat2() {
                return cat2;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
