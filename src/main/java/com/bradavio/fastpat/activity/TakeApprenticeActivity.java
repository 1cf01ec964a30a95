/*
 * Invite screen. A web view shows the invitation campaign, the invite text loads in the
 * background, and three buttons lead to the apprentice lists and contact invitations.
 * inviteContent is the state shared between loadInviteContent and the contacts button. It stays an
 * empty string until a successful reply arrives, and whatever it holds at tap time is passed to
 * ContactsActivity as "doc".
 */
package com.bradavio.fastpat.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavio.fastpat.R;
import com.bradavio.fastpat.api.JinbiApi;
import com.bradavio.fastpat.d.ListCallback;
import com.bradavio.fastpat.http.AuthCallback;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请收徒页：extra "title" 为标题，"url" 为邀请活动页（为空时打开默认邀请页）；
 * 下方进入我的徒弟、徒弟贡献（ApprenticeActivity 的 count / gold 列表）和通讯录邀请（短信内容为邀请文案）
 */
public class TakeApprenticeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Loaded when the "url" extra is null or empty.
     */
    private static final String INVITE_URL = "http://api.example/h5_sqsc/invite/index.html";

    /**
     * Starts empty and is overwritten only on a code "200" reply; a tap on contacts before then
     * passes an empty text along.
     */
    private String inviteContent = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_apprentice);
        String url = getIntent().getStringExtra("url");

        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.take_apprentice_title_bar);
        ((TextView) titleBar.findViewById(R.id.title_bar_name)).setText(getIntent().getStringExtra("title"));
        titleBar.findViewById(R.id.title_bar_back_image).setOnClickListener(this);

        WebView webView = (WebView) findViewById(R.id.take_apprentice_web);
        // JavaScript is enabled for the campaign page, and the plain WebViewClient keeps link
        // navigation inside this WebView instead of handing it to a browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(TextUtils.isEmpty(url) ? INVITE_URL : url);

        findViewById(R.id.take_apprentice_count).setOnClickListener(this);
        findViewById(R.id.take_apprentice_gold).setOnClickListener(this);
        findViewById(R.id.take_apprentice_contacts).setOnClickListener(this);

        loadInviteContent();
    }

    // 邀请文案，通讯录邀请时作为短信内容
    private void loadInviteContent() {
        // Failures reach the empty handleFailure, which leaves inviteContent empty.
        JinbiApi.getByUrl("https://api.example/invited/doc?platform=2",
                new AuthCallback() {
                    @Override
                    public void handleResponse(String content, String url) {
                        try {
                            JSONObject object = new JSONObject(content);
                            // The code is compared as a string; optString also turns a numeric 200
                            // into "200", so either form matches.
                            if (object.optString("code").equals("200")) {
                                inviteContent = object.optString("content");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void handleFailure(IOException exception, Call call) {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back_image:
                finish();
                break;
            case R.id.take_apprentice_count:
                // Both apprentice buttons open ApprenticeActivity and differ only in title and
                // type, "count" here and "gold" below.
                Intent countIntent = new Intent(this, ApprenticeActivity.class);
                countIntent.putExtra("title", "我的徒弟");
                countIntent.putExtra("type", "count");
                startActivity(countIntent);
                break;
            case R.id.take_apprentice_gold:
                Intent goldIntent = new Intent(this, ApprenticeActivity.class);
                goldIntent.putExtra("title", "徒弟贡献");
                goldIntent.putExtra("type", "gold");
                startActivity(goldIntent);
                break;
            case R.id.take_apprentice_contacts:
                // 读通讯录、发短信的权限给了才进入通讯录邀请，拒绝则留在本页
                checkAndRequestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS}, new ListCallback() {
                    @Override
                    public void onStart() {
                        // ContactsActivity is started from the onStart callback of the permission
                        // request; onSuccess and onFailure do nothing.
                        Intent contactsIntent = new Intent(TakeApprenticeActivity.this, ContactsActivity.class);
                        contactsIntent.putExtra("doc", inviteContent);
                        startActivity(contactsIntent);
                    }

                    @Override
                    public void onSuccess(List<String> list) {
                    }

                    @Override
                    public void onFailure(List<String> list) {
                    }
                });
                break;
        }
    }
}
