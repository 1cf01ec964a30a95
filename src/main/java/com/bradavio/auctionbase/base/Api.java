/*
 * Server endpoints, each built by appending a path to BASE_URL, so changing BASE_URL moves them
 * all.
 */
package com.bradavio.auctionbase.base;

/**
 * 服务器地址
 */
public class Api {

    /** H5 首页；页面给的相对地址接在它后面 */
    public static final String BASE_URL = "http://auction.example/";
    /** 设备统计：imei, phone_type, source */
    public static final String TONGJI_URL = BASE_URL + "app/tongji";
    /** 是否提示打开通知 */
    public static final String ISPUSH_URL = BASE_URL + "app/isPush";
    /** 头像上传：uid, headico */
    public static final String UPLOAD_URL = BASE_URL + "app/uploadHeadIco";
    /** 晒单图片上传：sun_pic */
    public static final String SHOW_ORDER_URL = BASE_URL + "app/uploadSunPic";
    /** 是否已绑定手机：sid */
    public static final String BINDPHONE_URL = BASE_URL + "app/isBindPhone";
    /** 活动分享成功：id */
    public static final String ACTIVITYSHARE_URL = BASE_URL + "app/activityShare";

    /**
     * Authority passed to FileProvider.getUriForFile; it must equal the one declared for the
     * provider, or the call throws.
     */
    public static final String FILE_PROVIDER = "com.bradavio.auctionbase.fileprovider";
}
