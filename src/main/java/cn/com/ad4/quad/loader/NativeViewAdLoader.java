/*
 * The constructor ignores every argument and keeps no state, so nothing loads and the listener is
 * never called.
 */
package cn.com.ad4.quad.loader;

import android.app.Activity;

import cn.com.ad4.quad.listener.AdClickListener;

/**
 * 原生样式广告加载器（本SDK中不加载此类广告）
 */
public class NativeViewAdLoader {

    public NativeViewAdLoader(Activity activity, boolean debugMode, String token100, String gdtId, String appId, String posId,
            float widthRatio, float heightRatio, int adslot, AdClickListener listener) {
    }
}
