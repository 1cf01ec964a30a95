/*
 * Holds a channel and an imsi to send back to the page; only setters are defined.
 */
package com.bradavio.auctionbase.bean;

/**
 * identify / get_imsi 回给页面的渠道和设备号
 */
public class Channel {

    private String channel;
    private String imsi;

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }
}
