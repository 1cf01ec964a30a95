/*
 * Stand-in for the 360 Torch ad SDK's loader callback (the vendor SDK is not served).
 */
package com.ak.torch.shell.base;

import java.util.List;

public interface TorchAdLoaderListener<T> {

    void onAdLoadSuccess(List<T> ads);

    void onAdLoadFailed(int error, String message);
}
