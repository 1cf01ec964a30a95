/*
 * The favorites response: a status code and a list of commodity rows. The row class adds nothing
 * to the category feed's item, so a row can be passed wherever that item is expected.
 */
package com.bradavio.fastpat.model;

import java.util.List;

public class MyFavoriteInfo {

    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    /** A commodity, with the fields of the category feed's. */
    public static class DataBean extends CommodityInfo.DataBeanX.DataBean {
    }
}
