/*
 * Routes on the "login" extra and then finishes, so the splash screen never stays in the back
 * stack. "login" leads to LoginActivity, and "binding" leads to BindingActivity with the taskId
 * extra passed on. Any other value goes through the normal start path.
 */
package com.bradavio.fastpat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bradavio.fastpat.manager.SharePreferenceManager;
import com.bradavio.fastpat.utils.AppPrefs;

/**
 * 启动页：按 extra "login" 分流
 * 无：首次启动选性别（SexSelectionActivity），之后进首页；
 * "login"：去登录，登录后回到原来的页面；
 * "binding"：绑定手机号（任务 taskId）。
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String login = getIntent().getStringExtra("login");
        Intent intent;
        if ("login".equals(login)) {
            intent = new Intent(this, LoginActivity.class);
            // Type 2 is passed unchanged to LoginActivity.
            intent.putExtra("type", 2);
        } else if ("binding".equals(login)) {
            intent = new Intent(this, BindingActivity.class);
            // taskId is forwarded as an int and defaults to 0 when absent.
            intent.putExtra("taskId", getIntent().getIntExtra("taskId", 0));
        } else {
            //每次启动首页弹一次活动消息
            AppPrefs.saveHomeDialogFlag(true);
            // A true is_first_start flag goes straight to MainActivity; false leads to
            // SexSelectionActivity.
            if (SharePreferenceManager.INSTANCE.getBoolean("is_first_start")) {
                intent = new Intent(this, MainActivity.class);
            } else {
                intent = new Intent(this, SexSelectionActivity.class);
            }
        }
        startActivity(intent);
        // finish removes this routing screen, so pressing back from the target does not return to
        // it.
        finish();
    }
}
