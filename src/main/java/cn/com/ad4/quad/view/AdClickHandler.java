/*
 * Handles an ad click. A non-empty deeplink that some installed app resolves is launched and its
 * report URLs are pinged in the background. Otherwise the landing URL goes to
 * AdRequestManager.openUrlInBrowser. The listener, which must be non-null, gets exactly one
 * callback per call.
 */
package cn.com.ad4.quad.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cn.com.ad4.quad.base.AdRequestManager;
import cn.com.ad4.quad.listener.AdClickListener;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 广告点击处理：有应用能打开 deeplink 时打开应用并上报，否则打开落地页
 */
public class AdClickHandler {

    public void openAd(Activity activity, final String userAgent, String deeplinkUrl, String landingUrl,
                       final JSONArray deeplinkReport, final String x1, final String y1, final String x2,
                       final String y2, AdClickListener listener) {
        // A null or empty deeplink, or one that no installed app resolves, falls through to the
        // landing page below.
        if (deeplinkUrl != null && !deeplinkUrl.equals("")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplinkUrl));
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
                if (deeplinkReport != null) {
                    for (int i = 0; i < deeplinkReport.length(); i++) {
                        final int index = i;
                        // One thread per report URL, so a slow ping blocks neither the UI nor the
                        // other reports. The index is copied to a final local for use in the inner
                        // class.
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    // Click coordinates replace their placeholders. replaceAll
                                    // reads x1 to y2 as replacement patterns, so a $ or \ in them
                                    // is treated specially. A JSONException drops only this one
                                    // report.
                                    AdRequestManager.pingUrl(deeplinkReport.getString(index).
                                            replaceAll("A_CLK_PNT_DOWN_X", x1).
                                            replaceAll("A_CLK_PNT_DOWN_Y", y1).
                                            replaceAll("A_CLK_PNT_UP_X", x2).
                                            replaceAll("A_CLK_PNT_UP_Y", y2), userAgent);
                                } catch (JSONException e) {
                                }
                            }
                        }.start();
                    }
                }
                // Called as soon as the threads start, without waiting for any ping.
                listener.onSuccess(true);
                return;
            }
        }
        AdRequestManager.openUrlInBrowser(activity, landingUrl);
        listener.onFailure(false);
    }
}
