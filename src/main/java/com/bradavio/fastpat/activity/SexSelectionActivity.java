/*
 * Lets the user pick female or male, sends the choice to the server, and on success saves it
 * locally and leaves the screen. Taps on the two sex buttons only change the `sex` field and the
 * button styling; the submit button posts that value with `updateSex`. The HTTP callback sends a
 * `Message` to `loginHandler`, which does all UI work and navigation. The activity registers with
 * EventBus in `onCreate` and unregisters in `onDestroy`, so it receives sticky `ActivityMsgInfo`
 * events only while it exists.
 */
package com.bradavio.fastpat.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.bradavio.fastpat.R;
import com.bradavio.fastpat.api.JinbiApi;
import com.bradavio.fastpat.manager.SharePreferenceManager;
import com.bradavio.fastpat.model.ActivityMsgInfo;
import com.bradavio.fastpat.model.UserInfo;
import com.bradavio.fastpat.utils.AppPrefs;
import com.bradavio.fastpat.utils.LogUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class SexSelectionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the last sticky event received, and is replaced by a fresh code-201 event on a
     * successful update.
     */
    private ActivityMsgInfo activityMsg;
    private Button femaleButton;
    private Button boyButton;
    private Button submitButton;
    /**
     * Defaults to "0", so submitting without tapping either button sends female.
     */
    private String sex="0";//性别，0女；1男
    private UserInfo userInfo;
    private String accountId;
    private String accountToken;
    private String accountName;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sexselection_layout);
        // Registering before `initViews` lets a pending sticky event be delivered to
        // `onReceiveMessage` right away.
        EventBus.getDefault().register(this);
        initViews();

    }

    protected void initViews() {
        femaleButton= (Button) findViewById(R.id.sex_female);
        boyButton= (Button) findViewById(R.id.sex_boy);
        submitButton= (Button) findViewById(R.id.sex_get);

        femaleButton.setOnClickListener(this);
        boyButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Selecting a sex only updates the field and swaps the red and white backgrounds and text
        // colours between the two buttons; nothing is sent until the submit button is tapped.
        switch (v.getId()){
            case R.id.sex_female:
                sex="0";
                femaleButton.setBackgroundResource(R.drawable.sex_bg_red);
                boyButton.setBackgroundResource(R.drawable.sex_bg_whith);
                boyButton.setTextColor(Color.BLACK);
                femaleButton.setTextColor(Color.WHITE);
                break;
            case R.id.sex_boy:
                sex="1";
                boyButton.setBackgroundResource(R.drawable.sex_bg_red);
                femaleButton.setBackgroundResource(R.drawable.sex_bg_whith);
                femaleButton.setTextColor(Color.BLACK);
                boyButton.setTextColor(Color.WHITE);
                break;
            case R.id.sex_get:
                updateSex(sex);
                break;
            default:
                break;
        }
    }

    /**
     * Created with the no-argument constructor on the main thread, so `handleMessage` runs on the
     * main looper even though OkHttp calls `updateSexCallback` on a background thread. `what == 1`
     * means the server returned code 200, and any other value means failure.
     */
    private Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Reads the field rather than the value sent, so a selection changed after
                // submitting is what gets saved.
                AppPrefs.saveSex(sex);
                Toast.makeText(SexSelectionActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                SharePreferenceManager.INSTANCE.saveBoolean("is_first_start", true);
                // `finish` runs first. Then either `MainActivity` is started for a user not logged
                // in, or a code-201 event tells other subscribers to continue.
                finish();
                if (!AppPrefs.isLogin()) {
                    Intent intent=new Intent(SexSelectionActivity.this, MainActivity.class);
                    startActivity(intent);
                }else{
                    activityMsg=new ActivityMsgInfo();
                    activityMsg.setCode(201);
                    EventBus.getDefault().post(activityMsg);
                }

            } else {
                Toast.makeText(SexSelectionActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * The parameter shadows the `sex` field. The request carries a single form field, `sex`, and
     * its result comes back only through `updateSexCallback`.
     */
    public void updateSex(String sex){
        JinbiApi.postWithHeaders("https://api.example/jinbi/updateUserMsg",
                //新建FormBody.Builder添加参数
                new FormBody.Builder()
                        .add("sex", sex)
                        .build(),updateSexCallback);
    }
    private Callback updateSexCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            // A network failure is only logged; no message reaches `loginHandler`, so the user
            // sees no toast.
            LogUtils.error("user", e.getMessage());
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            String responseData = response.body().string();

            JSONObject jObject = null;
            try {
                jObject = new JSONObject(responseData);
                // The code value is compared as a string, so both a numeric 200 and "200" count as
                // success. If the body is not JSON or lacks "code", the `JSONException` is caught
                // and no message is sent.
                if (jObject.get("code").toString().equals("200")) {
                    Message message = new Message();
                    message.what = 1;
                    loginHandler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = 2;
                    loginHandler.sendMessage(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Sticky delivery means an event posted before this activity registered is still handed to it
     * on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onReceiveMessage(ActivityMsgInfo msg) {
        activityMsg=msg;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
