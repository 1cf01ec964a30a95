/*
 * The home-page response. One DataBean carries the article categories with their second-level
 * tags, function icons, slides and three commodity lists (hot, ppyx, today_buy), plus totals for
 * two of those lists. The commodity lists use CommodityBean, a subclass of the category feed's
 * item that adds no fields, so they keep its fields and setters. ArticleCatBean is also the base
 * of IndexMovingSecInfo's entries.
 */
package com.bradavio.fastpat.model;

import java.util.List;

public class IndexMovingInfo {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * hot and ppyx hold items of the same shape.
     */
    public static class DataBean {

        private List<ArticleCatBean> articleCat;
        private List<FuncIconBean> funcIcon;
        private List<SlidesBean> slides;
        private List<CommodityBean> hot;
        private List<CommodityBean> ppyx;
        /**
         * today_buy uses the same item class as hot and ppyx.
         */
        private List<CommodityBean> today_buy;
        /**
         * Both totals are independent of their lists' sizes; a total of 30 can arrive with 6 items
         * in the list.
         */
        private int today_buy_total;
        private int ppyx_total;

        public List<ArticleCatBean> getArticleCat() {
            return articleCat;
        }

        public List<FuncIconBean> getFuncIcon() {
            return funcIcon;
        }

        public List<SlidesBean> getSlides() {
            return slides;
        }

        public List<CommodityBean> getHot() {
            return hot;
        }

        public List<CommodityBean> getPpyx() {
            return ppyx;
        }

        public List<CommodityBean> getToday_buy() {
            return today_buy;
        }

        public int getToday_buy_total() {
            return today_buy_total;
        }

        public int getPpyx_total() {
            return ppyx_total;
        }

        /**
         * Only name has a setter. getSec_tags returns the stored list itself, not a copy, and it
         * is null unless filled.
         */
        public static class ArticleCatBean {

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

            /**
             * Has the same two fields as ClassifyInfo.Classify2, but it is a separate class, so
             * neither one can be passed where the other is expected.
             */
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

        /**
         * All four fields are Strings, including type, so code compares type as text and not as a
         * number.
         */
        public static class FuncIconBean {

            private String type;
            private String obj;
            private String icon;
            private String url;

            public String getType() {
                return type;
            }

            public String getObj() {
                return obj;
            }

            public String getIcon() {
                return icon;
            }

            public String getUrl() {
                return url;
            }
        }

        public static class SlidesBean {

            /**
             * tz_type is an int, unlike FuncIconBean's String type, so code that branches on it
             * compares numbers.
             */
            private int tz_type;
            private String title;
            private String cover;
            /**
             * Kept as an opaque String next to cover and title; nothing in this class reads or
             * parses it.
             */
            private String h5;

            public int getTz_type() {
                return tz_type;
            }

            public String getTitle() {
                return title;
            }

            public String getCover() {
                return cover;
            }

            public String getH5() {
                return h5;
            }
        }

        /** A commodity, with the fields of the category feed's. */
        public static class CommodityBean extends CommodityInfo.DataBeanX.DataBean {
        }
    }
}
