/*
 * Keeps the request settings given at construction. Each loadAds call builds a fresh
 * QuadRedSplashAd for the stored Activity and passes it every setting plus the listener through
 * onCreate. The fields are assigned only in the constructor, so repeated calls reuse the same
 * settings and every result goes to the same listener.
 */
package cn.com.ad4.quad.loader;

import android.app.Activity;

import cn.com.ad4.quad.listener.QuadRedSplashAdLoadListener;
import cn.com.ad4.quad.view.QuadRedSplashAd;

/**
 * 红包广告 专用开屏广告加载器，每次 loadAds 请求一条新的红包开屏广告，就绪后由 onAdReady 交给调用方
 */
public class QuadRedSplashAdLoader {
    private Activity activity;
    private boolean debugMode;
    private String token100;
    private String gdtId;
    private String appId;
    private String posId;
    private float widthRatio;
    private float heightRatio;
    private int adslot;
    private QuadRedSplashAdLoadListener listener;

    public QuadRedSplashAdLoader(Activity activity, boolean debugMode, String token100, String gdtId, String appId,
                              String posId, float widthRatio, float heightRatio, int adslot,
                              QuadRedSplashAdLoadListener listener) {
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
     * Each call creates a new splash ad object; no earlier one is reused or cancelled here.
     */
    public void loadAds() {
        new QuadRedSplashAd(activity).onCreate(debugMode, token100, gdtId, appId, posId, widthRatio, heightRatio,
                adslot, listener);
    }
}
