/*
 * Opens the Taobao shopping cart through the Alibc trade SDK and finishes at once, so this
 * activity never sets a layout. The cart page is shown by the SDK, and pressing back leads to
 * whatever screen started this one.
 */
package com.bradavio.fastpat.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.AlibcTaokeParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.model.TradeResult;
import com.alibaba.baichuan.android.trade.page.AlibcMyCartsPage;

import java.util.HashMap;
import java.util.Map;

/**
 * 购物车：通过百川打开淘宝购物车
 */
public class ShoppingCartActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // OpenType.Native asks the SDK to open the cart in the native Taobao app.
        AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.Native, false);
        Map<String, String> map = new HashMap<>();
        map.put("isv_code", "appisvcode");
        // Both trade callbacks are empty, so neither success nor failure of the cart page is acted
        // on here.
        AlibcTrade.show(this, new AlibcMyCartsPage(), alibcShowParams, new AlibcTaokeParams("YOUR_TAOKE_PID", null, null), map, new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(TradeResult tradeResult) {
            }

            @Override
            public void onFailure(int i, String s) {
            }
        });
        // Called directly after show, so the activity is already gone by the time the cart is
        // displayed.
        finish();
    }
}
