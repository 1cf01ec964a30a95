/*
 * Stand-in for the Tencent GDT ad SDK's native ad loader (the vendor SDK is not served). Plain: loadAD answers
 * that there is no ad (onNoAD) on the main thread.
 */
package com.qq.e.ads.nativ;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

import java.util.List;

public class NativeAD {
    private NativeAdListener listener;

    /**
     * The activity, appId and posId are ignored here, whereas the SDK uses them to request ads for
     * that placement.
     */
    public NativeAD(Activity activity, String appId, String posId, NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAD(int count) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(new AdError(204, "暂无广告"));
            }
        });
    }

    public interface NativeAdListener {

        void onADLoaded(List<NativeADDataRef> adList);

        void onNoAD(AdError error);

        void onADStatusChanged(NativeADDataRef ad);

        void onADError(NativeADDataRef ad, AdError error);
    }
}
