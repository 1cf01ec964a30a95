/*
 * Shows the coins earned by the latest daily sign-in, read from the int extra "signGold". The
 * value defaults to 0 when the extra is missing, which displays "+0". The back arrow and the OK
 * button both close the screen.
 */
package com.bradavio.fastpat.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavio.fastpat.R;

/**
 * 签到成功页：extra "signGold" 为本次签到得到的金币
 */
public class SignAdActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_ad);
        int signGold = getIntent().getIntExtra("signGold", 0);

        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.sign_ad_title_bar);
        ((TextView) titleBar.findViewById(R.id.title_bar_name)).setText("每日签到");
        titleBar.findViewById(R.id.title_bar_back_image).setOnClickListener(this);

        ((TextView) findViewById(R.id.sign_ad_gold)).setText("+" + signGold);
        findViewById(R.id.sign_ad_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Shared by the back arrow and the OK button.
        finish();
    }
}
