package com.bradavio.fastpat.activity;

import android.os.Bundle;
import android.support.annotation.ae;

public class WelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(@ae Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
