/*
 * Shows the payment URL from the "pay_url" extra in a JavaScript-enabled WebView. Pages whose URL
 * starts with "http" stay inside it, and any other scheme is handed to the system with
 * ACTION_VIEW. Back walks the WebView history before it leaves the screen.
 */
package com.bradavio.auctionbase.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bradavio.auctionbase.R;

/**
 * 支付页：打开页面给的支付地址（extra "pay_url"）；页面跳转到支付宝等应用的地址时交给系统打开
 */
public class PayActivity extends Activity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        mWebView = (WebView) findViewById(R.id.pay_web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The prefix also covers https; returning false lets the WebView load the page
                // itself.
                if (url.startsWith("http")) {
                    return false;
                }
                // No handler check is made, so an unhandled scheme makes startActivity throw.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
        });
        mWebView.loadUrl(getIntent().getStringExtra("pay_url"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When there is no history left, Back closes the Activity as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
