/*
 * Stand-in for the 360 Torch ad SDK's entry point (the vendor SDK is not served). Plain: hands out a native ad
 * loader that answers "no ad".
 */
package com.ak.torch.shell;

import android.app.Activity;

import com.ak.torch.shell.base.TorchAdLoaderListener;
import com.ak.torch.shell.base.TorchAdSpace;
import com.ak.torch.shell.nati.TorchNativeAd;
import com.ak.torch.shell.nati.TorchNativeAdLoader;

public class TorchAd {

    public static TorchNativeAdLoader getNativeAdLoader(Activity activity,
                                                        TorchAdLoaderListener<TorchNativeAd> listener,
                                                        TorchAdSpace adSpace) {
        return new TorchNativeAdLoader(listener);
    }
}
