/*
 * Read-only holder of the logged-in user's uid.
 */
package com.bradavio.auctionbase.bean;

/**
 * user_identify 的参数：登录用户的 uid（推送别名）
 */
public class ParaUid {

    private String uid;

    public String getUid() {
        return uid;
    }
}
