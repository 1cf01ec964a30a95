package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.AlibcTaokeParams;
import com.alibaba.baichuan.android.trade.model.TradeResult;
import com.alibaba.baichuan.android.trade.page.AlibcPage;

import java.util.Map;

/**
 * Stand-in for the Alibaba Baichuan trade SDK's entry point (not served by any registry): no shop
 * app or trade service is reached. show hands the page's URL to the system (ACTION_VIEW, e.g. a
 * browser), answers onTradeSuccess and returns 0.
 */
public class AlibcTrade {

    public static int show(Activity activity, AlibcPage page, AlibcShowParams showParams,
                           AlibcTaokeParams taokeParams, Map<String, String> trackParams,
                           AlibcTradeCallback callback) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(page.getUrl())));
        // Reports success at once, before any trade; Baichuan reports only once the shop page's
        // trade succeeds or fails.
        callback.onTradeSuccess(new TradeResult());
        return 0;
    }
}
