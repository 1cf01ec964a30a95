/*
 * Shows a campaign web page with the user's token added to its URL, reloading it on every resume.
 * When a page whose URL contains "login=1" starts loading, handler marks the login state, clears
 * the token and restarts SplashActivity with a "login" extra. On the next resume with a token
 * present, the page is loaded again with is_finish=1 and returnToMain is set. From then on,
 * leaving through the back key or a page ending in "#back" opens MainActivity first.
 */
package com.bradavio.fastpat.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavio.fastpat.MagicCouponApplication;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.model.ActivityMsgInfo;
import com.bradavio.fastpat.utils.AppPrefs;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CampaignWebActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;
    private RelativeLayout titleBar;
    private TextView titleText;
    private String title;
    private String url;
    private String baseUrl = "";
    /**
     * 0 until a "login=1" page has been seen, then 1, which makes onResume load the finishing URL.
     */
    private int loginState = 0;
    private ActivityMsgInfo messageInfo;
    /**
     * Once true, every way out of this screen starts MainActivity before finishing.
     */
    private Boolean returnToMain = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_message);
        initViews();
    }

    private void initViews() {
        loginState = 0;
        returnToMain = false;
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        titleBar = (RelativeLayout) findViewById(R.id.my_message_title_bar);
        titleText = (TextView) titleBar.findViewById(R.id.title_bar_name);
        titleText.setText(title);
        ImageView backBtn = (ImageView) titleBar.findViewById(R.id.title_bar_back_image);
        backBtn.setOnClickListener(this);

        webView = (WebView) findViewById(R.id.my_message_web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setAppCacheEnabled(true);
        webView.setWebViewClient(new CampaignWebViewClient());
        // Keeps the intent's URL for the finishing load in onResume.
        baseUrl = url;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back_image:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The URL becomes the base URL, then "?token=", the token and "&is_finish=1". Because "?"
        // is always added, the intent URL is expected to carry no query of its own.
        if (loginState == 1 && !AppPrefs.getToken().equals("")) {
            returnToMain = true;
            String url = baseUrl + "?token=" + AppPrefs.getToken() + "&is_finish=1";
            webView.loadUrl(url);
        } else {
            String tokenUrl = url + "?token=" + AppPrefs.getToken();
            webView.loadUrl(TextUtils.isEmpty(tokenUrl) ? "" : tokenUrl);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here only when the WebView has history, and then it closes the screen
        // rather than going back a page, opening MainActivity first if returnToMain is set; with
        // no history the default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            if (returnToMain) {
                Intent intent = new Intent(CampaignWebActivity.this, MainActivity.class);
                startActivity(intent);
            }
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    /**
     * Function:重新启动
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            AppPrefs.saveLogin(true);
            AppPrefs.clearToken();
            loginState = 1;
            Intent intent = new Intent(MagicCouponApplication.getAppContext(), SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.putExtra("login", "login");
            MagicCouponApplication.getAppContext().startActivity(intent);
        }
    };

    /**
     * Sticky subscriber, so a message posted earlier is also delivered when registering; it keeps
     * the message and saves login as false.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onReceiveMessage(ActivityMsgInfo msgInfo) {
        messageInfo = msgInfo;
        AppPrefs.saveLogin(false);
    }


    private class CampaignWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("wmurl2", url);
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.i("wmurl", url);
            // Plain substring match, so "login=1" anywhere in the URL, query or fragment, triggers
            // the restart.
            if (url.indexOf("login=1") != -1) {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // A finished page whose URL contains "#back" leaves the screen the same way the back
            // key does.
            if (url.indexOf("#back") != -1) {
                if (returnToMain) {
                    Intent intent = new Intent(CampaignWebActivity.this, MainActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        }


        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
    }
}
