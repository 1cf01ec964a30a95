package cn.com.ad4.quad.listener;

/**
 * 开屏广告加载回调
 */
public interface QuadSplashAdLoadListener {
}
