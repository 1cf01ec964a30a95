/*
 * Read-only share parameters: url, title, comment and the target platform in fun.
 * ParaActivityShare extends this class, so a change here reaches it too.
 */
package com.bradavio.auctionbase.bean;

/**
 * share 的参数：链接、标题、描述，fun 是平台（qq_friend, qq_zone, weixin_friend, weixin_circle, weibo）
 */
public class ParaShare {

    private String url;
    private String title;
    private String comment;
    private String fun;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getComment() {
        return comment;
    }

    public String getFun() {
        return fun;
    }
}
