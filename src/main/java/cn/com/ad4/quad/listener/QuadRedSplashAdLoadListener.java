/*
 * Reports a splash ad as ready with its click count, then shown, clicked, or failed with a code
 * and message.
 */
package cn.com.ad4.quad.listener;

import cn.com.ad4.quad.view.QuadRedSplashAd;

/**
 * 红包开屏广告回调
 */
public interface QuadRedSplashAdLoadListener {

    void onAdReady(QuadRedSplashAd splashAd, int clickCount);

    void onAdShowed();

    void onAdClick();

    void onAdFailed(int errorCode, String errorMsg);
}
