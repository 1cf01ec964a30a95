package com.alibaba.sdk.android.openaccount.ui.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.sdk.android.openaccount.ui.LayoutMapping;
import com.alibaba.sdk.android.openaccount.ui.OpenAccountUIService;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the Alibaba OpenAccount SDK's password-free sign-in screen (not served by any
 * registry): shows the layout mapped for OpenAccountUIService. No sign-in service is reached: the
 * mapped layout holds the phone field open_account_mobile and the button open_account_login; a tap
 * signs in the phone entered (an empty one is refused) with an open account id made up for that
 * phone (the same phone, the same id) and a new token, hands both to onLoginSuccess and closes the
 * screen. onKeyDown is Activity's own.
 */
public class NoPasswordLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Integer layoutId = LayoutMapping.get(OpenAccountUIService.class);
        if (layoutId != null) {
            setContentView(layoutId);
            final EditText mobile = (EditText) findViewById(viewId("open_account_mobile"));
            findViewById(viewId("open_account_login")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String phone = mobile.getText().toString().trim();
                    if (TextUtils.isEmpty(phone)) {
                        Toast.makeText(NoPasswordLoginActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String openAccountId = UUID.nameUUIDFromBytes(phone.getBytes(StandardCharsets.UTF_8))
                            .toString().replace("-", "");
                    onLoginSuccess(openAccountId, UUID.randomUUID().toString().replace("-", ""));
                }
            });
        }
    }

    /**
     * Called after a sign-in with the account's id and token; closes the screen.
     */
    protected void onLoginSuccess(String openAccountId, String token) {
        finish();
    }

    private int viewId(String name) {
        return getResources().getIdentifier(name, "id", getPackageName());
    }
}
