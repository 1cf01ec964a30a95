package cn.com.ad4.quad.listener;

/**
 * 开屏广告回调
 */
public interface AdListener {
}
