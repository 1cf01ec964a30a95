/*
 * Keeps the request settings given at construction. Each loadAds call builds a fresh QuadNativeAd
 * for the stored Activity and passes it every setting plus the listener through onCreate. The
 * fields are assigned only in the constructor, so repeated calls reuse the same settings and every
 * result goes to the same listener.
 */
package cn.com.ad4.quad.loader;

import android.app.Activity;

import cn.com.ad4.quad.base.QuadNativeAd;
import cn.com.ad4.quad.listener.QuadNativeAdLoadListener;

/**
 * 原生广告加载器，每次 loadAds 请求一条新的原生广告
 */
public class QuadNativeAdLoader {
    private Activity activity;
    private boolean debugMode;
    private String token100;
    private String gdtId;
    private String appId;
    private String posId;
    private float widthRatio;
    private float heightRatio;
    private int adslot;
    private QuadNativeAdLoadListener listener;

    public QuadNativeAdLoader(Activity activity, boolean debugMode, String token100, String gdtId, String appId,
                              String posId, float widthRatio, float heightRatio, int adslot,
                              QuadNativeAdLoadListener listener) {
        this.activity = activity;
        this.debugMode = debugMode;
        this.token100 = token100;
        this.gdtId = gdtId;
        this.appId = appId;
        this.posId = posId;
        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;
        this.adslot = adslot;
        this.listener = listener;
    }

    /**
     * Each call creates a new ad object; no earlier one is reused or cancelled here.
     */
    public void loadAds() {
        new QuadNativeAd(activity).onCreate(debugMode, token100, gdtId, appId, posId, widthRatio, heightRatio,
                adslot, listener);
    }
}
