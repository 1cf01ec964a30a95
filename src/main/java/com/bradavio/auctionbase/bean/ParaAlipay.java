/*
 * Read-only holder of one url; no setter is defined.
 */
package com.bradavio.auctionbase.bean;

/**
 * alipay（支付页）和 kefu（客服页）的参数：要打开的地址
 */
public class ParaAlipay {

    private String url;

    public String getUrl() {
        return url;
    }
}
