package com.alibaba.baichuan.android.trade.page;

/**
 * Stand-in for the Alibaba Baichuan trade SDK (not served by any registry): the user's shop cart
 * page. No shop is reached: its URL is a placeholder that AlibcTrade.show hands on like any page's.
 */
public class AlibcMyCartsPage extends AlibcPage {

    public AlibcMyCartsPage() {
        super("http://item.example/cart");
    }
}
