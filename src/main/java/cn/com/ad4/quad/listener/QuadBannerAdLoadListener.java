package cn.com.ad4.quad.listener;

/**
 * banner广告加载回调
 */
public interface QuadBannerAdLoadListener {
}
