/*
 * Fetches the label list, puts a 精选 tab in front, and builds one CommodityListFragment per label
 * in a scrollable TabLayout over a ViewPager. labelCallback parses the answer and posts it as a
 * sticky EventBus event before sending handler code 1, which builds the pages and selects the tab
 * given by the intent. Code 2 shows an error view whose tap repeats the same request. The activity
 * also drives the shared gold timer from EventBus events and caches task gold data in
 * SharePreferenceManager.
 */
package com.bradavio.fastpat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavio.fastpat.R;
import com.bradavio.fastpat.adapter.IndexPagerAdapter2;
import com.bradavio.fastpat.fragment.CommodityListFragment;
import com.bradavio.fastpat.http.AuthCallback;
import com.bradavio.fastpat.http.MainThreadCallback;
import com.bradavio.fastpat.manager.SharePreferenceManager;
import com.bradavio.fastpat.model.BrowseCount;
import com.bradavio.fastpat.model.CommitGoldResult;
import com.bradavio.fastpat.model.GoldTimerEvent;
import com.bradavio.fastpat.model.IndexMovingInfo;
import com.bradavio.fastpat.model.IndexMovingSecInfo;
import com.bradavio.fastpat.model.TaskGoldCountInfo;
import com.bradavio.fastpat.utils.AppPrefs;
import com.bradavio.fastpat.utils.DialogUtils;
import com.bradavio.fastpat.utils.JsonUtils;
import com.bradavio.fastpat.utils.LogUtils;
import com.bradavio.fastpat.utils.TabLayoutUtils;
import com.bradavio.fastpat.view.GoldTimerManager;
import com.bradavio.fastpat.api.DataLoader;
import com.bradavio.fastpat.api.JinbiApi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 起始界面首页标签
 */


public class HomeLabelActivity extends BaseActivity {
    private TabLayout tabLayout;                              //标签
    private ViewPager viewPager;                              //页面
    private IndexPagerAdapter2 pagerAdapter;                  //页面管理适配器
    private ImageView backButton;                             //返回键
    private TextView titleView;                               //标题
    private String specialName;                               //标签tag
    /**
     * Set in labelCallback and read by the handler only after code 1, which is sent once it is
     * complete.
     */
    private IndexMovingSecInfo labelInfo;                    //所有标签内容数据实体类
    private LinearLayout loadingLayout;                       //正在加载界面layout
    private LinearLayout errorLayout;                         //加载失败界面layout
    private GoldTimerManager progressView;                    //旋转金币计时器
    private ImageView searchButton;
    private static final String TAG = HomeLabelActivity.class.getSimpleName();
    /**
     * A DataBean carrying only a name, inserted at index 0 so the first tab stands for all
     * content.
     */
    private IndexMovingSecInfo.DataBean allTab;              //精选标签（所有内容）
    /**
     * Tab index taken from the "tag" extra, default 0, which is the 精选 tab.
     */
    private int selectedTab = 0;                            //第几个标签

    private Boolean loaded = false;
    private Boolean enabled = true;

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message codes: 1 means labels parsed, 2 means the request failed or was refused (a
            // code other than 200). Any other code, such as 4 from a null field while parsing,
            // shows a toast.
            if (msg.what == 1) {
                //关掉异常界面
                errorLayout.setVisibility(View.GONE);

                //关掉加载界面
                loadingLayout.setVisibility(View.GONE);

                List<Fragment> fragments = new ArrayList<>();
                // One fragment per label, given its index i and specialName; the count includes
                // the 精选 entry added in labelCallback.
                for (int i = 0; i < labelInfo.getData().size(); i++) {
                    CommodityListFragment fragment = CommodityListFragment.newInstance(i, specialName);
                    fragments.add(fragment);
                }
                FragmentManager manager = getSupportFragmentManager();
                labelInfo.getData().get(0).getName();

                //初始化adapter
                pagerAdapter = new IndexPagerAdapter2(manager, fragments, labelInfo);
                viewPager.setAdapter(pagerAdapter);

                //添加标签
                tabLayout.setupWithViewPager(viewPager);
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

                //标签宽度
                TabLayoutUtils.fitTabWidthsToText(tabLayout, HomeLabelActivity.this);
                //viewPager索引
                viewPager.setCurrentItem(selectedTab);
            } else if (msg.what == 2) {
                //关掉加载界面
                loadingLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                // Each failure sets a new click listener. A tap shows the loading view and sends
                // the request again through labelCallback.
                errorLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingLayout.setVisibility(View.VISIBLE);
                        JinbiApi.getRequest("https://api.shop.example/indexMovingSimple?sex=" + AppPrefs.getSex(), labelCallback);
                    }
                });
            } else {
                Toast.makeText(HomeLabelActivity.this, "服务器请求失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_label_layout);
        EventBus.getDefault().register(this);

        //获取章节名标签tag
        Intent intent = getIntent();
        specialName = intent.getStringExtra("special_name");
        // Here "tag" is the index of the tab to open, not a label name.
        selectedTab = intent.getIntExtra("tag", 0);
        tabLayout = (TabLayout) findViewById(R.id.tab);
        backButton = (ImageView) findViewById(R.id.special_back);
        titleView = (TextView) findViewById(R.id.tab_brand);
        viewPager = (ViewPager) findViewById(R.id.label_viewpager);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        errorLayout = (LinearLayout) findViewById(R.id.error_layout);
        searchButton = (ImageView) findViewById(R.id.label_search);


        titleView.setText(specialName);

        //金币即时计时器初始化
        progressView = GoldTimerManager.getInstance();
        progressView.bindProgressView(this, R.id.donut_progress);

        //请求标签的内容
        JinbiApi.getRequest("https://api.shop.example/indexMovingSimple?sex=" + AppPrefs.getSex(), labelCallback);

        // 发送粘性事件
        EventBus.getDefault().postSticky(1);

        // The coin detail request runs alongside the label request and is independent of it.
        fetchTaskGold();

        //返回键
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //搜索按钮
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeLabelActivity.this, CouponSearchActivity.class);
                startActivity(intent);
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onReceiveMessage(IndexMovingInfo info) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(GoldTimerEvent event) {
        // Only timer events tagged with this activity's TAG change whether its timer runs.
        if (event.tag.equals(TAG)) {
            progressView.setRunning(event.isRunning);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(BrowseCount message) {
        if (message.getCode() == 200) {
            // The count is also stored under browseCount in preferences. At 100 or more the timer
            // is reset, and that check runs whatever the code.
            SharePreferenceManager.INSTANCE.saveInt("browseCount", message.getTimes());
            progressView.setEarnedCount(message.getTimes());
        }
        if (progressView.getEarnedCount() >= 100) {
            progressView.reset();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResponseMsg(CommitGoldResult message) {
        // Only browse rewards tagged with this TAG are handled; the timer resumes either way, and
        // a success reloads the browse count.
        if (message.getDes().equals("browse") && message.getTag().equals(TAG)) {
            Log.i("browse", "===========");
            progressView.setRunning(true);
            if (message.getCode() == 200) {
                DialogUtils.showGetGoldDialog(this, message.getGold(), AppPrefs.getIncomeTypeName(1));
                DataLoader.loadBrowseCount();
            } else {
                Toast.makeText(this, "金币领取失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /*
     * 加载数据回调
     */
    private okhttp3.Callback labelCallback = new AuthCallback() {
        @Override
        public void handleResponse(String respString, String url) {
            try {
                //获得文章标签数据
                labelInfo = JsonUtils.fromJson(respString, IndexMovingSecInfo.class);

                // A non-200 code sends code 2, the tap-to-retry error view.
                if (labelInfo.getCode() == 200) {
                    //初始化‘精选’标签
                    allTab = new IndexMovingSecInfo.DataBean();
                    allTab.setName("精选");
                    // Inserting at 0 moves every server label up by one, so the handler builds one
                    // more page than the server sent.
                    labelInfo.getData().add(0, allTab);

                    // 通知 已获取标签数据: posted sticky before code 1 builds the pages, so each
                    // page gets it, 精选 included, when it registers.
                    EventBus.getDefault().postSticky(labelInfo);

                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                } else {
                    handler.sendEmptyMessage(2);
                }


            } catch (NullPointerException e) {
                Message message = new Message();
                message.what = 4;
                handler.sendMessage(message);
            }
        }

        @Override
        public void handleFailure(IOException e, Call call) {
            Message message = new Message();
            message.what = 2;
            handler.sendMessage(message);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        progressView.setRunning(false);
    }

    /**
     * Requests coin details and saves the whole list as JSON under task_gold. It saves the entries
     * whose name contains "sign" under sign_gold, and a null answer or null data saves nothing.
     */
    private void fetchTaskGold() {
        JinbiApi.getCoinDetail(new MainThreadCallback() {
            @Override
            public void handleResponse(String responseData, String url) {
                TaskGoldCountInfo info = JsonUtils.fromJson(responseData, TaskGoldCountInfo.class);
                LogUtils.debug("jdoe", "Money info:" + responseData);

                if (info != null && info.getData() != null) {
                    List<TaskGoldCountInfo.Money> moneyData = info.getData();
                    SharePreferenceManager.INSTANCE.saveString("task_gold", JsonUtils.toJson(moneyData));
                    List<TaskGoldCountInfo.Money> signData = new ArrayList<>();
                    for (TaskGoldCountInfo.Money money : moneyData) {
                        // Matching is by substring, so any name containing "sign" is kept.
                        if (money.getName().contains("sign")) {
                            signData.add(money);
                        }
                    }
                    LogUtils.debug("jdoe", "sign :" + JsonUtils.toJson(signData));
                    SharePreferenceManager.INSTANCE.saveString("sign_gold", JsonUtils.toJson(signData));
                }
            }
        });
    }
}
