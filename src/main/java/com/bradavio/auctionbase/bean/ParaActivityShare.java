/*
 * Adds a uid to the share fields inherited from ParaShare.
 */
package com.bradavio.auctionbase.bean;

/**
 * new_share（活动分享）的参数：同 share，另有活动的 uid，分享成功后报给服务器
 */
public class ParaActivityShare extends ParaShare {

    private String uid;

    public String getUid() {
        return uid;
    }
}
