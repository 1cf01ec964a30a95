/*
 * Stand-in for the Tencent GDT ad SDK's native ad data (the vendor SDK is not served). Plain: the stand-in
 * NativeAD never loads an ad, so nothing implements this; it holds only the members the ad SDK calls.
 */
package com.qq.e.ads.nativ;

import android.view.View;

public interface NativeADDataRef {

    String getIconUrl();

    String getImgUrl();

    String getTitle();

    String getDesc();

    void onExposured(View view);

    void onClicked(View view);
}
