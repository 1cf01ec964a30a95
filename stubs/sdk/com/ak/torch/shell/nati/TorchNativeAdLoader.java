/*
 * Stand-in for the 360 Torch ad SDK's native ad loader (the vendor SDK is not served). Plain: loadAds answers
 * that there is no ad (onAdLoadFailed) on the main thread.
 */
package com.ak.torch.shell.nati;

import android.os.Handler;
import android.os.Looper;

import com.ak.torch.shell.base.TorchAdLoaderListener;

public class TorchNativeAdLoader {
    private TorchAdLoaderListener<TorchNativeAd> listener;

    public TorchNativeAdLoader(TorchAdLoaderListener<TorchNativeAd> listener) {
        this.listener = listener;
    }

    public void loadAds() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Fails at once without any request; the Torch SDK asks its ad server for ads.
                listener.onAdLoadFailed(204, "暂无广告");
            }
        });
    }
}
