package com.alibaba.sdk.android.openaccount.ui.ui;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.sdk.android.openaccount.ui.LayoutMapping;
import com.alibaba.sdk.android.openaccount.ui.OpenAccountUIService;

/**
 * Stand-in for the Alibaba OpenAccount SDK's password-free sign-in screen (not served by any
 * registry): shows the layout mapped for OpenAccountUIService when there is one; no sign-in flow
 * yet. onKeyDown is Activity's own.
 */
public class NoPasswordLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Integer layoutId = LayoutMapping.get(OpenAccountUIService.class);
        if (layoutId != null) {
            setContentView(layoutId);
        }
    }
}
