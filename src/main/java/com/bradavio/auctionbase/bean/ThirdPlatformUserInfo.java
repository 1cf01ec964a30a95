/*
 * Write-only holder of a third-party login result. Uid, name, gender, icon URL, channel, login
 * type and IMEI are set one at a time, and nothing in this class reads them back. Any field not
 * set stays null.
 */
package com.bradavio.auctionbase.bean;

/**
 * 第三方登录（other_login）成功后回给页面的用户信息
 */
public class ThirdPlatformUserInfo {

    private String uid;
    private String name;
    private String gender;
    private String iconurl;
    private String channel;
    private String loginType;
    private String imei;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setIconurl(String iconurl) {
        this.iconurl = iconurl;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }
}
