/*
 * One eagerly built instance is shared through getInstance; loadAd ignores its arguments and does
 * nothing.
 */
package cn.com.ad4.quad.loader;

import android.app.Activity;

import cn.com.ad4.quad.listener.AdListener;

/**
 * 视频开屏广告加载器（本SDK中不加载此类广告）
 */
public class SplashvAdLoader {
    private static SplashvAdLoader instance = new SplashvAdLoader();

    public static SplashvAdLoader getInstance() {
        return instance;
    }

    public void loadAd(AdListener adListener, Activity activity) {
    }
}
