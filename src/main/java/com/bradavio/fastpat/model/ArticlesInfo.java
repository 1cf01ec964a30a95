/*
 * One page of the article feed. DataBeanX wraps the commodity rows, a flag for the last page and a
 * list of related brand entries. The rows subclass the category feed's item without adding fields,
 * so they can be passed anywhere a CommodityInfo.DataBeanX.DataBean is expected.
 */
package com.bradavio.fastpat.model;

import java.util.List;

public class ArticlesInfo {

    private DataBeanX data;

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX {

        /**
         * Defaults to false, so a page whose flag was never filled is treated as not the last.
         */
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

        /** A commodity, with the fields of the category feed's. */
        public static class DataBean extends CommodityInfo.DataBeanX.DataBean {
        }

        /**
         * A brand entry with its own title, cover and price pair; unlike the commodity rows it has
         * no id and no link field.
         */
        public static class RelateBrandBean {

            private String cover;
            /**
             * is_tmall is an int, not a boolean, so code tests it against a number.
             */
            private int is_tmall;
            private String title;
            private String subtitle;
            private String price_text;
            /**
             * Both prices are doubles, which hold values such as 19.9 only approximately, so
             * format them for display and don't compare them with ==.
             */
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
