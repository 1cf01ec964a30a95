/*
 * Holds a user's nickname, openid and head image URL with plain getters and setters. Nothing is
 * checked, so any field stays null until it is set.
 */
package com.bradavio.fastpat.model;

public class WxUserInfo {

    private String nickname;
    private String openid;
    private String headimgurl;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }
}
