/*
 * Reuses the open account SDK's password-free login screen, with a custom layout and its
 * login_linear section hidden, to bind a phone number to the account. On a successful login it
 * posts a BindingInfo carrying the account id, the "taskId" extra and the token on the EventBus
 * before letting the parent finish its own handling. The back key simply closes the screen.
 */
package com.bradavio.fastpat.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.sdk.android.openaccount.ConfigManager;
import com.alibaba.sdk.android.openaccount.ui.LayoutMapping;
import com.alibaba.sdk.android.openaccount.ui.OpenAccountUIService;
import com.alibaba.sdk.android.openaccount.ui.ui.NoPasswordLoginActivity;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.model.BindingInfo;

import org.greenrobot.eventbus.EventBus;

/**
 * Function: 绑定手机号码到阿里百川登陆账户
 */
public class BindingActivity extends NoPasswordLoginActivity {

    private LinearLayout loginLayout;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Mapped before super.onCreate so the custom layout is in place when the parent screen
        // builds its views.
        LayoutMapping.put(OpenAccountUIService.class, R.layout.ali_sdk_openaccount_no_password_login);
        super.onCreate(savedInstanceState);
        ConfigManager.getInstance().setBundleName("com.biyi.magiccoupon");

        loginLayout = (LinearLayout) findViewById(R.id.login_linear);
        loginLayout.setVisibility(View.GONE);
    }

    /**
     * 绑定成功：把账户id、token和任务id交给任务中心提交任务
     */
    @Override
    protected void onLoginSuccess(String openAccountId, String token) {
        // Posted before the parent's success handling runs; taskId is 0 when the intent has no
        // such extra.
        EventBus.getDefault().post(new BindingInfo(openAccountId, getIntent().getIntExtra("taskId", 0), token));
        super.onLoginSuccess(openAccountId, token);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen and returns false, while every other key goes to the parent.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

}
