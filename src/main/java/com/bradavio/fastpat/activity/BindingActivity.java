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

/**
 * Function: 绑定手机号码到阿里百川登陆账户
 */
public class BindingActivity extends NoPasswordLoginActivity {

    private LinearLayout loginLayout;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfigManager.getInstance().setBundleName("com.biyi.magiccoupon");
        LayoutMapping.put(OpenAccountUIService.class, R.layout.ali_sdk_openaccount_no_password_login);

        loginLayout = (LinearLayout) findViewById(R.id.login_linear);
        loginLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

}
