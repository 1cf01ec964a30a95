package com.bradavio.fastpat.model;

import java.util.List;

public class ArticlesInfo {

    private DataBeanX data;

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX {

        private boolean toEnd;
        private List<DataBean> data;
        private List<RelateBrandBean> relate_brand;

        public boolean isToEnd() {
            return toEnd;
        }

        public List<DataBean> getData() {
            return data;
        }

        public List<RelateBrandBean> getRelate_brand() {
            return relate_brand;
        }

        public static class DataBean {

            private int id;
            private int is_album;
            private String item_id;
            private String cover;
            private int is_tmall;
            private String title;
            private int volume;
            private long deadline;
            private double price_pre;
            private double price_behind;

            public int getId() {
                return id;
            }

            public int getIs_album() {
                return is_album;
            }

            public String getItem_id() {
                return item_id;
            }

            public String getCover() {
                return cover;
            }

            public int getIs_tmall() {
                return is_tmall;
            }

            public String getTitle() {
                return title;
            }

            public int getVolume() {
                return volume;
            }

            public long getDeadline() {
                return deadline;
            }

            public double getPrice_pre() {
                return price_pre;
            }

            public double getPrice_behind() {
                return price_behind;
            }
        }

        public static class RelateBrandBean {

            private String cover;
            private int is_tmall;
            private String title;
            private String subtitle;
            private String price_text;
            private double price_pre;
            private double price_behind;

            public String getCover() {
                return cover;
            }

            public int getIs_tmall() {
                return is_tmall;
            }

            public String getTitle() {
                return title;
            }

            public String getSubtitle() {
                return subtitle;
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
        }
    }
}
