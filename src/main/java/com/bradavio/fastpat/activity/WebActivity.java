/*
 * Shows a web page in a WebView, taking its title, URL and page type from the intent extras
 * "title", "url" and "type". When the type is "activity", the shared GoldTimerManager timer runs
 * while the page is shown. Browse-count and gold-commit results arrive over EventBus; they update
 * the timer's earned count and show the reward dialogs. The activity registers with EventBus in
 * onCreate and unregisters in onDestroy. PageWebViewClient hides the title bar on "withhead" URLs
 * and closes the screen once a questionnaire URL with a fragment finishes loading.
 */
package com.bradavio.fastpat.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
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
import android.widget.Toast;

import com.bradavio.fastpat.R;
import com.bradavio.fastpat.api.DataLoader;
import com.bradavio.fastpat.model.BrowseCount;
import com.bradavio.fastpat.model.CommitGoldResult;
import com.bradavio.fastpat.utils.AppPrefs;
import com.bradavio.fastpat.utils.DialogUtils;
import com.bradavio.fastpat.view.GoldTimerManager;
import com.bradavio.fastpat.view.ScrollWebView;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WebActivity extends BaseActivity implements View.OnClickListener {
    private String title;

    private TextView titleText;
    private TextView rightText;

    private RelativeLayout titleBar;

    private ScrollWebView webView;
    private GoldTimerManager progressController;
    private View goldTimerView;
    private static final String TAG = WebActivity.class.getSimpleName();

    /**
     * Compared with equals("activity") in several places, so it must never be null; initView keeps
     * it non-null by appending "" to the extra, which turns a missing extra into the text "null".
     */
    private String pageType = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_message);
        // Registering before initView means BrowseCount and CommitGoldResult events can reach this
        // screen from the moment it starts loading.
        EventBus.getDefault().register(this);
        initView();
    }

    private void initView() {
        title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        pageType = getIntent().getStringExtra("type") + "";
        titleBar = (RelativeLayout) findViewById(R.id.my_message_title_bar);
        titleText = (TextView) titleBar.findViewById(R.id.title_bar_name);
        rightText = (TextView) findViewById(R.id.title_bar_right);
        rightText.setText("关闭");
        rightText.setVisibility(View.VISIBLE);
        goldTimerView = findViewById(R.id.gold_timer);
        titleText.setText(title);
        ImageView backImage = (ImageView) titleBar.findViewById(R.id.title_bar_back_image);
        // GoldTimerManager.getInstance returns one shared instance, so bindProgressView points it
        // at this screen's donut view, and every setRunning call here affects that shared timer.
        progressController = GoldTimerManager.getInstance();
        progressController.bindProgressView(this, R.id.donut_progress);
        backImage.setOnClickListener(this);
        webView = (ScrollWebView) findViewById(R.id.my_message_web);
        webView.getSettings().setJavaScriptEnabled(true);//开启js解析
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setAppCacheEnabled(true);
        webView.setWebViewClient(new PageWebViewClient());
        // Questionnaire pages get the stored token appended directly to the end of the URL, so
        // their "url" extra must end where the token belongs; this also needs the "title" extra to
        // be present.
        if (title.contains("问卷调查")) {
            url = url + AppPrefs.getToken();
        }
        // TextUtils.isEmpty treats both null and "" as empty, so a missing "url" extra loads ""
        // instead of passing null to loadUrl.
        webView.loadUrl(TextUtils.isEmpty(url) ? "" : url);//加载url

        // Only "activity" pages show the gold timer and start it running; any other type,
        // including the "null" text from a missing extra, hides it and stops it.
        if (pageType.equals("activity")) {
            progressController.setRunning(true);
            goldTimerView.setVisibility(View.VISIBLE);
        } else {
            progressController.setRunning(false);
            goldTimerView.setVisibility(View.GONE);
        }
        webView.setOnScrollChangeListener(new ScrollWebView.ScrollListener() {
            @Override
            public void onTopReached(int l, int t, int oldl, int oldt) {
            }

            @Override
            public void onBottomReached(int l, int t, int oldl, int oldt) {
            }

            @Override
            public void onMiddleScroll(int l, int t, int oldl, int oldt) {
                // Each scroll that is neither at the top nor at the bottom sets the timer running
                // again on "activity" pages, while other pages keep it stopped; the top and bottom
                // callbacks leave the timer unchanged.
                progressController.setRunning(pageType.equals("activity"));
            }
        });
        rightText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back arrow walks back through WebView history first and only closes the screen when
        // there is no page left; the right-hand "关闭" text always closes at once.
        switch (v.getId()) {
            case R.id.title_bar_back_image:
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.title_bar_right:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//设置返回键拦截，若有上一个网页，则返回上一个网页而不是退出当前网页
        //  TODO 同样的,如果你还需要进行判断是否要关闭当前页面,可以在else中判断.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private class PageWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only logs; returning the superclass result keeps the WebView loading every link
            // itself instead of handing it to another app.
            Log.e("marlow", "shouldOverrideUrlLoading:" + url);
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.e("marlow", "onPageStarted:" + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Order matters: a "withhead" URL hides the title bar even if it is also a
            // questionnaire URL. A questionnaire counts as done only when its URL contains both
            // "wenjuan" and "#"; the flag is then saved, a "提交成功" toast shows and the screen
            // closes. Every other URL shows the title bar again.
            if (url.indexOf("withhead") != -1) {
                titleBar.setVisibility(View.GONE);
            } else if (url.indexOf("wenjuan") != -1 && url.indexOf("#") != -1) {
                AppPrefs.saveWenjuanFlag(true);
                Toast.makeText(WebActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                titleBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The shared GoldTimerManager keeps whatever state was last set on it, so returning to
        // this screen applies this page's running state again.
        progressController.setRunning(pageType.equals("activity"));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(BrowseCount count) {
        // Only a code of 200 copies the server's times into the timer. The 100 check runs either
        // way against the current earned count, so a count of 100 or more, say 100, resets the
        // timer.
        if (count.getCode() == 200)
            progressController.setEarnedCount(count.getTimes());
        if (progressController.getEarnedCount() >= 100) {
            progressController.reset();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResponseMsg(CommitGoldResult result) {
        // A successful "native4" result shows the coin amount stored in AppPrefs as a reward with
        // income-type 2. It then reloads the browse count, whose BrowseCount event comes back to
        // onReceiveMsg.
        if (result.getCode() == 200 && result.getDes().equals("native4")) {
            DialogUtils.showGetGoldDialog(WebActivity.this, Integer.valueOf(AppPrefs.getCoin()), AppPrefs.getIncomeTypeName(2));
            DataLoader.loadBrowseCount();
        }
        // Browse results are handled only when their tag equals this class's TAG, so results meant
        // for other screens are ignored. The timer is set running again whether the claim
        // succeeded or failed; only success shows the dialog with the returned gold and reloads
        // the browse count.
        if (result.getDes().equals("browse") && result.getTag().equals(TAG)) {
            progressController.setRunning(true);
            if (result.getCode() == 200) {
                DialogUtils.showGetGoldDialog(WebActivity.this, result.getGold(), AppPrefs.getIncomeTypeName(1));
                DataLoader.loadBrowseCount();
            } else {
                Toast.makeText(this, "金币领取失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering matches the register call in onCreate, so events stop arriving once the
        // screen is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
