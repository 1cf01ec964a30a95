/*
 * Claims the hourly red packet as soon as the screen opens and shows the outcome. openRedPacket
 * sends a GoldCommitInfo with cat_id 5 to JinbiApi.coinAdd and turns the reply into a
 * CommitGoldResult tagged with des "red". It posts that result on the default EventBus, and
 * onResponseMsg fills in the gold and tip texts from it on the main thread. Both the back arrow
 * and the OK button just close the screen.
 */
package com.bradavio.fastpat.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavio.fastpat.R;
import com.bradavio.fastpat.api.JinbiApi;
import com.bradavio.fastpat.http.MainThreadCallback;
import com.bradavio.fastpat.model.CommitGoldResult;
import com.bradavio.fastpat.model.GoldCommitInfo;
import com.bradavio.fastpat.utils.AppPrefs;
import com.bradavio.fastpat.utils.JsonUtils;
import com.bradavio.fastpat.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拆红包：打开即领取当前整点时段的红包（红包收益，金币数由服务器定），本时段已领过时服务器返回1003；
 * 结果以 CommitGoldResult（des "red"）发出，任务页据此刷新红包
 */
public class OpenRedPacketActivity extends BaseActivity implements View.OnClickListener {

    private TextView goldText;
    private TextView tipText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_open_red_packet);

        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.open_red_packet_title_bar);
        ((TextView) titleBar.findViewById(R.id.title_bar_name)).setText("整点红包");
        titleBar.findViewById(R.id.title_bar_back_image).setOnClickListener(this);
        goldText = (TextView) findViewById(R.id.open_red_packet_gold);
        tipText = (TextView) findViewById(R.id.open_red_packet_tip);
        findViewById(R.id.open_red_packet_ok).setOnClickListener(this);

        openRedPacket();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void openRedPacket() {
        GoldCommitInfo info = new GoldCommitInfo();
        // Category 5 also selects the stored income-type name that is sent as the description.
        info.setCat_id(5);
        info.setDescribe(AppPrefs.getIncomeTypeName(5));
        JinbiApi.coinAdd(JsonUtils.toJson(info), new MainThreadCallback() {
            @Override
            public void handleResponse(String content, String url) {
                LogUtils.debug("tracker", "red packet:" + content);
                CommitGoldResult result = new CommitGoldResult();
                try {
                    JSONObject answer = new JSONObject(content);
                    // A missing code falls back to 40000, and a body that is not JSON also sets
                    // 40000, so both cases end in the generic failure text instead of throwing.
                    result.setCode(answer.optInt("code", 40000));
                    // optInt yields 0 when money is absent.
                    result.setGold(answer.optInt("money"));
                } catch (JSONException e) {
                    result.setCode(40000);
                }
                // The tag separates this result from other CommitGoldResult posts on the shared
                // bus; onResponseMsg returns early for any other tag.
                result.setDes("red");
                EventBus.getDefault().post(result);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResponseMsg(CommitGoldResult result) {
        if (!"red".equals(result.getDes())) {
            return;
        }
        if (result.getCode() == 200) {
            // The gold line is visible only on success, for example "+30金币" when money is 30.
            goldText.setText("+" + result.getGold() + "金币");
            goldText.setVisibility(View.VISIBLE);
            tipText.setText("恭喜你，红包已存入金币余额");
        } else if (result.getCode() == 1003) {
            tipText.setText("已领取当前时段宝箱金币");
        } else {
            tipText.setText("红包领取失败");
        }
    }

    @Override
    public void onClick(View v) {
        // Both the title back arrow and the OK button are routed here.
        finish();
    }
}
