/*
 * Withdraws coin balance as money. The stored balance comes from AppPrefs.getGoldBalance and is
 * shown with two decimals plus "元", so 1.5 reads "1.50元". The typed amount is sent to
 * JinbiApi.coinExchange, and the server's message is shown as a toast; the screen closes on
 * success. Below that, a ViewPager with OrderPagerAdapter is linked to a TabLayout to list
 * withdrawal records. No EventBus is involved; the reply is handled directly in the callback.
 */
package com.bradavio.fastpat.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavio.fastpat.R;
import com.bradavio.fastpat.adapter.OrderPagerAdapter;
import com.bradavio.fastpat.api.JinbiApi;
import com.bradavio.fastpat.http.MainThreadCallback;
import com.bradavio.fastpat.model.ResponseState;
import com.bradavio.fastpat.utils.AppPrefs;
import com.bradavio.fastpat.utils.JsonUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 提现：账户余额（我的页存下的 allGold，10000金币=1元），输入提现金额（元）兑换到支付宝；
 * 下面是提现记录（正在处理 / 全部订单）
 */
public class ShopChangeActivity extends BaseActivity implements View.OnClickListener {
    private EditText moneyEdit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_change);
        initViews();
    }

    private void initViews() {
        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.shop_change_title_bar);
        TextView titleText = (TextView) titleBar.findViewById(R.id.title_bar_name);
        titleText.setText(getIntent().getStringExtra("title"));
        ImageView backBtn = (ImageView) titleBar.findViewById(R.id.title_bar_back_image);
        backBtn.setOnClickListener(this);
        ((TextView) findViewById(R.id.shop_change_balance)).setText(new DecimalFormat("0.00").format(AppPrefs.getGoldBalance()) + "元");
        moneyEdit = (EditText) findViewById(R.id.shop_change_money);
        findViewById(R.id.shop_change_commit).setOnClickListener(this);

        ViewPager pager = (ViewPager) findViewById(R.id.shop_change_pager);
        // setupWithViewPager creates one tab per page of OrderPagerAdapter, using its page titles.
        pager.setAdapter(new OrderPagerAdapter(getSupportFragmentManager()));
        ((TabLayout) findViewById(R.id.shop_change_tabs)).setupWithViewPager(pager);
    }

    /**
     * 金币兑换：money 为提现金额（元）
     */
    private void exchange() {
        Map<String, String> map = new HashMap<>();
        // The amount is sent as trimmed text with no local check, so empty or non-numeric input is
        // left to the server, whose message is then toasted.
        map.put("money", moneyEdit.getText().toString().trim());
        JinbiApi.coinExchange(JsonUtils.toJson(map), new MainThreadCallback() {
            @Override
            public void handleResponse(String result, String url) {
                final ResponseState state = JsonUtils.fromJson(result, ResponseState.class);
                // The UI work is wrapped in runOnUiThread, so the toasts and finish run on the UI
                // thread whatever thread calls handleResponse.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A reply that cannot be parsed shows the generic failure toast and keeps
                        // the screen open.
                        if (state == null) {
                            Toast.makeText(ShopChangeActivity.this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toast.makeText(ShopChangeActivity.this, state.getMsg(), Toast.LENGTH_SHORT).show();
                        // Only code 200 closes the screen; any other code shows the server's
                        // message and keeps the entered amount so the user can try again.
                        if (state.getCode() == 200) {
                            finish();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back_image:
                finish();
                break;
            case R.id.shop_change_commit:
                exchange();
                break;
        }
    }
}
