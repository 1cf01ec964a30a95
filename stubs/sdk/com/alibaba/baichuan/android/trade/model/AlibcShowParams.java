package com.alibaba.baichuan.android.trade.model;

/**
 * Stand-in for the Alibaba Baichuan trade SDK (not served by any registry): how to show a shop
 * page. The stand-in's AlibcTrade.show does not read it.
 */
public class AlibcShowParams {

    public AlibcShowParams(OpenType openType, boolean backToAlibc) {
    }
}
