/*
 * The detail-page response for one commodity: a status code, then a DataBean holding the
 * ArticleBean record, a collect value, a list of image urls, one more image url and a share
 * string. No field has a setter, so each value stays at its Java default (0, 0.0, false or null)
 * unless it was filled.
 */
package com.bradavio.fastpat.model;

import java.util.List;

public class CommodityDetailsInfo {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private ArticleBean article;
        /**
         * An int, not a boolean, so callers compare it against numbers.
         */
        private int collect;
        /**
         * img holds several urls while imgurl is a single String; they are separate fields, and
         * neither is derived from the other.
         */
        private List<String> img;
        private String imgurl;
        private String share;

        public ArticleBean getArticle() {
            return article;
        }

        public int getCollect() {
            return collect;
        }

        public List<String> getImg() {
            return img;
        }

        public String getImgurl() {
            return imgurl;
        }

        public String getShare() {
            return share;
        }

        public static class ArticleBean {

            /**
             * An int id; the category feed's item also carries a separate String item_id, so don't
             * mix the two.
             */
            private int id;
            private String title;
            private String subtitle;
            private String cover;
            /**
             * cover and cover1 are two independent Strings, and nothing in this class chooses
             * between them.
             */
            private String cover1;
            private String shop_name;
            private String shop_pic;
            private int is_tmall;
            /**
             * Held as a long, so values above Integer.MAX_VALUE (2147483647) fit; this class does
             * no unit conversion.
             */
            private long deadline;
            /**
             * Both prices are doubles, so a value like 19.9 is stored approximately; format it for
             * display rather than comparing it with ==.
             */
            private double price_pre;
            private double price_behind;
            private int volume;
            /**
             * Two separate url Strings; each one is null unless it was filled.
             */
            private String url_quan;
            private String url_item;

            public int getId() {
                return id;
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

            public String getCover1() {
                return cover1;
            }

            public String getShop_name() {
                return shop_name;
            }

            public String getShop_pic() {
                return shop_pic;
            }

            public int getIs_tmall() {
                return is_tmall;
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

            public int getVolume() {
                return volume;
            }

            public String getUrl_quan() {
                return url_quan;
            }

            public String getUrl_item() {
                return url_item;
            }
        }
    }
}
