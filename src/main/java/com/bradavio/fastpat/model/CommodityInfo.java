/*
 * The category-feed response and the shared commodity record. DataBean here is the base class that
 * the item classes of ArticlesInfo, IndexMovingInfo, MyFavoriteInfo and SearchCouponInfo extend
 * without adding fields, so changing a field here changes all of them. DataBeanX wraps one page:
 * the main list, two extra lists, a total for one of them and a last-page flag.
 */
package com.bradavio.fastpat.model;

import java.util.List;

public class CommodityInfo {

    private int code;
    private DataBeanX data;

    public int getCode() {
        return code;
    }

    public DataBeanX getData() {
        return data;
    }

    /**
     * ranking_data and free_shipping_data hold the same item objects as data.
     */
    public static class DataBeanX {

        /**
         * Defaults to false, so a page whose flag was never filled is not treated as the last.
         */
        private boolean toEnd;
        private List<DataBean> data;
        private List<DataBean> ranking_data;
        private List<DataBean> free_shipping_data;
        /**
         * A separate count, not the size of free_shipping_data; for example a total of 50 can
         * arrive alongside 10 items in this page.
         */
        private int free_shipping_total;

        public boolean isToEnd() {
            return toEnd;
        }

        public List<DataBean> getData() {
            return data;
        }

        public List<DataBean> getRanking_data() {
            return ranking_data;
        }

        public List<DataBean> getFree_shipping_data() {
            return free_shipping_data;
        }

        public int getFree_shipping_total() {
            return free_shipping_total;
        }

        /**
         * id, is_album, title, subtitle, url and is_expired have setters, so code can rewrite them
         * after the object is filled; every other field is read-only.
         */
        public static class DataBean {

            private int id;
            /**
             * An int rather than a boolean, so code tests it against a number.
             */
            private int is_album;
            /**
             * A String id that is kept apart from the int id above; the two are not converted into
             * each other.
             */
            private String item_id;
            private String title;
            private String subtitle;
            private String url;
            private String cover;
            /**
             * price_text is stored next to the two numeric prices, and nothing here formats one
             * from the other.
             */
            private String price_text;
            private double price_pre;
            private double price_behind;
            private int is_tmall;
            private int volume;
            private long deadline;
            /**
             * is_expired is stored, not computed from deadline, so setting one leaves the other
             * unchanged.
             */
            private boolean is_expired;
            /**
             * Holds PpzcBean items, which are DataBeans themselves, so each one can carry its own
             * ppzc list; the type allows nesting to any depth.
             */
            private List<PpzcBean> ppzc;
            /**
             * Independent of ppzc's size; a total of 8 can arrive with 3 items in the list.
             */
            private int ppzc_total;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getIs_album() {
                return is_album;
            }

            public void setIs_album(int is_album) {
                this.is_album = is_album;
            }

            public String getItem_id() {
                return item_id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getSubtitle() {
                return subtitle;
            }

            public void setSubtitle(String subtitle) {
                this.subtitle = subtitle;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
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

            public int getIs_tmall() {
                return is_tmall;
            }

            public int getVolume() {
                return volume;
            }

            public long getDeadline() {
                return deadline;
            }

            public boolean isIs_expired() {
                return is_expired;
            }

            public void setIs_expired(boolean is_expired) {
                this.is_expired = is_expired;
            }

            public List<PpzcBean> getPpzc() {
                return ppzc;
            }

            public int getPpzc_total() {
                return ppzc_total;
            }

            /** A product of the brand, with the fields of the feed's other commodities. */
            public static class PpzcBean extends DataBean {
            }
        }
    }
}
