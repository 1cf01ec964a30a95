/*
 * Stand-in for the 360 Torch ad SDK's native ad (the vendor SDK is not served). Plain: the stand-in loader
 * never loads an ad, so nothing implements this; it holds only the members the ad SDK calls.
 */
package com.ak.torch.shell.nati;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

import org.json.JSONObject;

public interface TorchNativeAd {

    JSONObject getContent();

    void onAdShowed(View view);

    void onAdClick(Activity activity, View view, Point down, Point up);
}
