package com.bradavio.auctionbase.base;

/**
 * 打包配置
 */
public class AppConfig {

    /** 0 省钱版，1 夺宝版（状态栏颜色） */
    public static final int APP_ID = 0;
}
