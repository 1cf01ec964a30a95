/*
 * A response that lists category entries under data, each with a settable name and a read-only
 * sec_tags list inherited from ArticleCatBean.
 */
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

    /** A category and its second-level tags, as the home page's article categories have them. */
    public static class DataBean extends IndexMovingInfo.DataBean.ArticleCatBean {
    }
}
