/*
 * Receives the loaded QuadNativeAd, or an error code and message on failure.
 */
package cn.com.ad4.quad.listener;

import cn.com.ad4.quad.base.QuadNativeAd;

/**
 * 原生广告加载回调
 */
public interface QuadNativeAdLoadListener {

    void onAdLoadSuccess(QuadNativeAd nativeAd);

    void onAdLoadFailed(int errorCode, String errorMsg);
}
