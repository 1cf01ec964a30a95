package com.alibaba.baichuan.android.trade.model;

/**
 * Stand-in for the Alibaba Baichuan trade SDK (not served by any registry): the affiliate (taoke)
 * ids of a trade. The stand-in's AlibcTrade.show does not read them.
 */
public class AlibcTaokeParams {

    public AlibcTaokeParams(String pid, String unionId, String subPid) {
    }
}
