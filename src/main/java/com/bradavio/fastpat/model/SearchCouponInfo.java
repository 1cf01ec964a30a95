/*
 * A container for the search results' item class, whose fields all come from the category feed's
 * commodity.
 */
package com.bradavio.fastpat.model;

public class SearchCouponInfo {

    /** A commodity, with the fields of the category feed's. */
    public static class DataBean extends CommodityInfo.DataBeanX.DataBean {
    }
}
