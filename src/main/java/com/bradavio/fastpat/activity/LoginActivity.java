/*
 * Runs a phone-number and SMS-code login screen that can also start a WeChat login through the
 * Umeng SDK, where the "type" extra selects plain login (0 or 2) or binding a phone to a WeChat
 * account (1). Taps go through onClick, and the countdown timer and network callbacks report back
 * only by sending numbered messages to the handler, which updates the UI, shows toasts and
 * navigates. A successful login response is written to AppPrefs and SharePreferenceManager before
 * message 2 is sent. An unknown WeChat account sends message 3, which reopens this activity in
 * binding mode carrying the WeChat id, avatar and name. EventBus is registered in onCreate and
 * unregistered in onDestroy, and back navigation posts MainTabEvent(0) before finishing.
 */
package com.bradavio.fastpat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.api.JinbiApi;
import com.bradavio.fastpat.http.AuthCallback;
import com.bradavio.fastpat.manager.SharePreferenceManager;
import com.bradavio.fastpat.model.LoginUserInfo;
import com.bradavio.fastpat.model.MainTabEvent;
import com.bradavio.fastpat.utils.AppPrefs;

import java.io.IOException;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.FormBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
    private EditText                  phoneInput;
    private TextView                  getCodeView;
    private EditText                  codeInput;
    private ImageView                 backButton;
    private Button                    loginButton;
    private TextView                  titleView;
    private LinearLayout              wxLoginLayout;
    /**
     * Gate for the send-code link: false while a countdown runs, so extra taps do nothing, and
     * true again once the handler sees the countdown reach zero.
     */
    private Boolean                   codeSendable  = true;
    /**
     * Seconds left before another code can be requested; the timer thread decrements it and the
     * handler reads and resets it.
     */
    private int                       countdownSeconds = 60;
    private Timer                     countdownTimer   = null;
    /**
     * Screen mode from the "type" extra: 0 or 2 show WeChat login, 1 is phone binding for a WeChat
     * account, and 2 also finishes without opening MainActivity after login.
     */
    private int                       loginType           = 0;
    private long                      timestamp           = 0;
    private String                    wxId;
    private String                    wxName              = "";
    private String                    avatarUrl;
    private LoginUserInfo.DataBean    userInfo           = new LoginUserInfo.DataBean();
    /**
     * Created on the main thread, so its messages run there; what 1 is a countdown tick, 2 is
     * login success and 3 is a WeChat account that still needs a phone number.
     */
    private Handler                   handler            = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                // Values from 1 to 60 are shown as the remaining seconds, and any other nonzero
                // value is ignored.
                if (countdownSeconds > 0 && countdownSeconds <= 60) {
                    getCodeView.setText(countdownSeconds + "秒重发");
                } else if (countdownSeconds == 0) {
                    // Reaching zero stops the timer and resets the gate and counter, so the next
                    // tap on the link can start a fresh 60-second countdown.
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                    }

                    countdownTimer = null;
                    codeSendable = true;

                    getCodeView.setText("获取验证码");
                    countdownSeconds = 60;
                }
            } else if (msg.what == 2) {
                Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_LONG).show();

                // Mode 2 just finishes and goes back to whoever opened the screen, while the other
                // modes open MainActivity first.
                if (loginType != 2) {
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                }

                finish();
            } else if (msg.what == 3) {
                Toast.makeText(LoginActivity.this, "微信登录成功，请绑定您的手机号码", Toast.LENGTH_LONG).show();
                // Starts a second copy of this activity in mode 1 with the WeChat fields this one
                // stored in onComplete; the current copy is not finished.
                Intent intent = new Intent(LoginActivity.this, LoginActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("wx_id", wxId);
                intent.putExtra("avatar", avatarUrl);
                intent.putExtra("name", wxName);
                startActivity(intent);
            }
        }
    };
    /**
     * Receives the result of the WeChat getPlatformInfo call started from the login_wx tap.
     */
    UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Keeps openid, icon URL and name for a possible binding step, then asks the server
            // whether this openid already has an account.
            wxId = data.get("openid");
            avatarUrl = data.get("iconurl");
            wxName = data.get("name");
            AppPrefs.saveValue("avatar", data.get("iconurl"));
            checkWxLogin(data.get("openid"));
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(LoginActivity.this, "失败：" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(LoginActivity.this, "取消了", Toast.LENGTH_LONG).show();
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        EventBus.getDefault()
                .register(this);
        // With no extra the mode is 0, a plain login; mode 1 also reads the WeChat fields that
        // handler message 3 put into the intent.
        loginType = getIntent().getIntExtra("type", 0);
        if (loginType == 1) {
            wxId = getIntent().getStringExtra("wx_id");
            avatarUrl = getIntent().getStringExtra("avatar");
            wxName = getIntent().getStringExtra("name");
        }
        initViews();
    }

    public void initViews() {
        phoneInput = (EditText) findViewById(R.id.login_phone);
        codeInput = (EditText) findViewById(R.id.login_yzm);
        getCodeView = (TextView) findViewById(R.id.login_time);
        backButton = (ImageView) findViewById(R.id.login_back);
        loginButton = (Button) findViewById(R.id.login_btn);
        titleView = (TextView) findViewById(R.id.title_name);
        wxLoginLayout = (LinearLayout) findViewById(R.id.login_wx);

        // Only the plain login modes offer WeChat login; binding mode hides it because a WeChat
        // identity is already attached.
        if (loginType == 0 || loginType == 2) {
            wxLoginLayout.setVisibility(View.VISIBLE);
            titleView.setText("登录");
        } else {
            wxLoginLayout.setVisibility(View.GONE);
            titleView.setText("绑定手机");
        }


        backButton.setOnClickListener(this);
        wxLoginLayout.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_back:
                EventBus.getDefault()
                        .post(new MainTabEvent(0));
                finish();
                break;
            case R.id.login_time:
                // The countdown starts and the gate closes before the SMS request is sent, and the
                // request's result is never checked, so the countdown runs even if sending fails.
                if (codeSendable) {
                    if (isPhoneValid(phoneInput.getText()
                                               .toString())) {
                        countdownSeconds = 60;
                        startCountdown();
                        codeSendable = false;
                        sendSmsCode(phoneInput.getText()
                                              .toString());
                    } else {
                        Toast.makeText(this, "请输入正确的电话号码", Toast.LENGTH_LONG)
                             .show();
                    }
                }
                break;
            case R.id.login_btn:
                // Only emptiness is checked here; the phone format is checked only when requesting
                // a code.
                if (phoneInput.getText()
                              .toString()
                              .equals("") || codeInput.getText()
                                                      .toString()
                                                      .equals("")) {

                    Toast.makeText(this, "电话号码或验证码为空", Toast.LENGTH_LONG)
                         .show();
                } else {
                    login(phoneInput.getText()
                                    .toString(), codeInput.getText()
                                                          .toString());
                }

                break;
            case R.id.login_wx:
                // Opens WeChat authorization; the result arrives in umAuthListener.
                UMShareAPI.get(this)
                          .getPlatformInfo(this, SHARE_MEDIA.WEIXIN, umAuthListener);
                break;
        }
    }

    /**
     * Accepts exactly 11 digits starting with 1 whose second digit is 3, 4, 5, 7 or 8, because
     * matches must cover the whole string: "13812345678" passes, "16812345678" and the 10-digit
     * "1381234567" fail, and null or empty returns false at once.
     */
    public static boolean isPhoneValid(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        String reg = "[1][34578]\\d{9}";

        return phone.matches(reg);
    }

    /**
     * Timer ticks run on a background thread, so each tick only sends message 1 to the handler
     * instead of touching views; with no delay and a 1000 ms period the link shows about 60 down
     * to 1 before the zero tick resets it.
     */
    public void startCountdown() {
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Once the handler has reopened the gate, a tick that fires before cancel takes
                // effect sends nothing.
                if (!codeSendable) {
                    Message message = Message.obtain();
                    message.what = 1;
                    handler.sendMessage(message);
                    countdownSeconds--;
                }
            }
        }, 0, 1000);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    public void sendSmsCode(String phone) {
        // Sends the phone number as a query parameter; both callbacks are empty, so neither
        // success nor failure reaches the user.
        JinbiApi.getByUrl("https://api.example/sendSmsMJ?phone=" + phone, new AuthCallback() {
            @Override
            public void handleResponse(String result, String url) {

            }

            @Override
            public void handleFailure(IOException e, Call call) {

            }
        });
    }

    public void login(String phone, String code) {
        FormBody body;
        // Binding mode also sends the WeChat avatar, id and name; concatenating with "" sends a
        // null field as the text "null".
        if (loginType == 1) {
            body = new FormBody.Builder().add("phone", phone)
                                         .add("yzm", code)
                                         .add("avatar", "" + avatarUrl)
                                         .add("wx_id", "" + wxId)
                                         .add("wx_name", "" + wxName)
                                         .build();
        } else {
            body = new FormBody.Builder().add("phone", phone)
                                         .add("yzm", code)
                                         .build();
        }

        JinbiApi.postRequest("https://api.example/loginMJ", body, new AuthCallback() {
            @Override
            public void handleResponse(String result, String url) {
                // A quick substring test for "200" comes first, and then the parsed JSON must have
                // code 200 and a data object before anything is stored.
                if (result.indexOf("200") != -1) {
                    try {
                        //解析数据
                        JSONObject obj = new JSONObject(result);
                        if (obj.optInt("code") != 200 || obj.optJSONObject("data") == null) {
                            return;
                        }
                        //token
                        AppPrefs.saveToken(obj.optJSONObject("data")
                                              .optString("token"));
                        AppPrefs.saveUserId(obj.optJSONObject("data")
                                               .optString("id"));
                        // The whole data object is stored as JSON text under the user-name slot,
                        // while the name, avatar and mobile values are stored separately.
                        AppPrefs.saveUserName(obj.optJSONObject("data").toString());
                        AppPrefs.saveValue("name", obj.optJSONObject("data")
                                                      .optString("name"));
                        AppPrefs.saveValue("avatar", obj.optJSONObject("data")
                                                        .optString("avatar"));
                        AppPrefs.saveValue("mobile", obj.optJSONObject("data")
                                                        .optString("mobile"));
                        //邀请码
                        SharePreferenceManager.INSTANCE.saveString("inviteCode", obj.optJSONObject("data")
                                                                                    .optString("invited_code"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure returns before message 2, so the user sees no success
                        // toast and stays on this screen.
                        return;
                    }

                    // Sending message 2 to the handler moves the toast and navigation onto the
                    // main thread.
                    Message message = new Message();

                    message.what = 2;

                    handler.sendMessage(message);
                }
            }

            @Override
            public void handleFailure(IOException e, Call call) {

            }
        });
    }

    public void checkWxLogin(String wxId) {
        JinbiApi.getByUrl("https://api.example/checkWXNew?wx_id=" + wxId, new AuthCallback() {
            @Override
            public void handleResponse(String result, String url) {
                if (result.indexOf("200") != -1) {
                    try {
                        //解析数据
                        JSONObject obj = new JSONObject(result);
                        // Because && binds tighter than ||, this returns when code is not 200, or
                        // when status is "1" and data is missing; any other status with code 200
                        // goes on to the binding branch.
                        if (obj.optInt("code") != 200 || obj.optString("status").equals("1") && obj.optJSONObject("data") == null) {
                            return;
                        }

                        // Status "1" means the WeChat id already has an account, so its data is
                        // stored exactly as in login and message 2 finishes the screen.
                        if (obj.optString("status")
                               .equals("1")) {
                            //token
                            AppPrefs.saveToken(obj.optJSONObject("data")
                                                  .optString("token"));
                            AppPrefs.saveUserId(obj.optJSONObject("data")
                                                   .optString("id"));
                            AppPrefs.saveUserName(obj.optJSONObject("data").toString());
                            AppPrefs.saveValue("name", obj.optJSONObject("data")
                                                          .optString("name"));
                            AppPrefs.saveValue("avatar", obj.optJSONObject("data")
                                                            .optString("avatar"));
                            AppPrefs.saveValue("mobile", obj.optJSONObject("data")
                                                            .optString("mobile"));
                            //邀请码
                            SharePreferenceManager.INSTANCE.saveString("inviteCode", obj.optJSONObject("data")
                                                                                        .optString("invited_code"));

                            Message message = new Message();

                            message.what = 2;

                            handler.sendMessage(message);
                        } else {
                            // Any other status sends message 3, which asks the user to bind a
                            // phone number using the WeChat fields stored in onComplete.
                            Message message = new Message();
                            message.what = 3;
                            handler.sendMessage(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void handleFailure(IOException e, Call call) {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key goes through the same event-and-finish path as the on-screen back
        // button instead of the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitToMainTab();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Posts MainTabEvent(0) for other EventBus subscribers and then closes this screen.
     */
    public void exitToMainTab() {
        EventBus.getDefault()
                .post(new MainTabEvent(0));
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MainTabEvent event) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from sending messages after the activity is gone.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        EventBus.getDefault()
                .unregister(this);
    }
}
