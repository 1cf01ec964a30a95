package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng share SDK (not served by any registry): the platforms the app shares to
 * and signs in with.
 */
public enum SHARE_MEDIA {
    /**
     * Only five platforms are listed, far fewer than Umeng's enum.
     */
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE,
    SINA
}
