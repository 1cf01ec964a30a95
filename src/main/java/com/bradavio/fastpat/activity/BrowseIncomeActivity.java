/*
 * Shows how long the user browsed today and yesterday and the coins earned, plus one native ad
 * from the QUAD SDK. loadIncome fetches two days of counts through JinbiApi and re-posts the
 * parsed result on the EventBus to onReceiveMsg, which turns counts of 30-second units into
 * minutes and seconds. loadAd's listener stores the ad's image URL and title and sends message 1,
 * or 2 on failure, to handler, which shows or hides the ad area, loads the image with Glide,
 * reports the impression and sets up click reporting.
 */
package com.bradavio.fastpat.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ad4.quad.base.QuadNativeAd;
import cn.com.ad4.quad.listener.QuadNativeAdLoadListener;
import cn.com.ad4.quad.loader.QuadNativeAdLoader;
import cn.com.ad4.quad.sqyhq.QUAD;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.api.JinbiApi;
import com.bradavio.fastpat.http.MainThreadCallback;
import com.bradavio.fastpat.manager.SharePreferenceManager;
import com.bradavio.fastpat.model.BrowseIncomeInfo;
import com.bradavio.fastpat.utils.DateUtils;
import com.bradavio.fastpat.utils.DeviceUtils;
import com.bradavio.fastpat.utils.JsonUtils;
import com.bradavio.fastpat.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

/**
 * Function: 浏览收益
 */

public class BrowseIncomeActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = BrowseIncomeActivity.class.getSimpleName();
    private TextView todayText;
    private TextView yesterdayText;
    private RelativeLayout titleBar;
    private ImageView adImage;
    private TextView adName;
    private String adImageUrl = "";
    private QuadNativeAdLoader adLoader;
    private QuadNativeAd nativeAd;
    /**
     * The four fields below hold the view-relative coordinates of the last down and up touch on
     * the ad image, sent together with each click report.
     */
    private int upX = 0;
    private int upY = 0;
    private int downX = 0;
    private int downY = 0;
    private String type = "";
    private RelativeLayout adLayout;
    private String adTitle;
    private TextView titleText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_balance);
        EventBus.getDefault().register(this);
        initViews();
    }

    private void initViews() {
        String title = getIntent().getStringExtra("title");
        type = getIntent().getStringExtra("type");
        titleBar = (RelativeLayout) findViewById(R.id.browse_balance_title_bar);
        adImage = (ImageView) findViewById(R.id.ad_img);
        adName = (TextView) findViewById(R.id.ad_name);
        titleText = (TextView) findViewById(R.id.title_wd);

        adLayout = (RelativeLayout) findViewById(R.id.ad_relative);
        TextView titleBarName = (TextView) titleBar.findViewById(R.id.title_bar_name);
        titleBarName.setText(title);
        ImageView backBtn = (ImageView) titleBar.findViewById(R.id.title_bar_back_image);
        backBtn.setOnClickListener(this);
        titleText.setText("浏览每30秒，即可获得最高80金币奖励");
        todayText = (TextView) findViewById(R.id.browse_income_today);
        yesterdayText = (TextView) findViewById(R.id.browse_income_yesterday);
        loadIncome();
        loadAd();
    }


    /**
     * Function:页面按钮触发事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back_image:
                finish();
                break;
        }
    }

    /**
     * Function:加载浏览收益数据
     */
    private void loadIncome() {
        JinbiApi.getUserTwodaysRead(new MainThreadCallback() {
            @Override
            public void handleResponse(final String response, String url) {
                LogUtils.debug("harris", "browse income :" + response);
                // When the response can't be parsed, an empty BrowseIncomeInfo is posted instead,
                // so the subscriber still runs.
                BrowseIncomeInfo result = JsonUtils.fromJson(response, BrowseIncomeInfo.class);
                if (result == null) {
                    result = new BrowseIncomeInfo();
                }
                EventBus.getDefault().post(result);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(BrowseIncomeInfo result) {
        if (result != null && result.getData() != null) {
            BrowseIncomeInfo.BrowseIncome data = result.getData();
            // Stores today's count under "browseCount" in shared preferences before it is
            // formatted.
            SharePreferenceManager.INSTANCE.saveInt("browseCount", data.getToday_count());
            // Each count is one 30-second unit: a count of 7 gives 210 seconds, shown as "3分30秒".
            String todayMin = data.getToday_count() * 30 / 60 + "分" + data.getToday_count() * 30 % 60 + "秒";
            String yesterdayMin = data.getYesterday_count() * 30 / 60 + "分" + data.getYesterday_count() * 30 % 60 + "秒";
            String todayMsg = "浏览" + todayMin + "，获得" + data.getToday() + "金币";
            String yesterdayMsg = "浏览" + yesterdayMin + "，获得" + data.getYesterday() + "金币";
            todayText.setText(todayMsg);
            yesterdayText.setText(yesterdayMsg);
        } else {
            todayText.setText("");
            yesterdayText.setText("");
            Toast.makeText(this, R.string.refresh_failed, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Function:加载广告
     */
    public void loadAd() {
        String placementId = "YOUR_QUAD_PLACEMENT_ID";
        // The listener only stores the ad data and sends a message; all view changes happen in
        // handler, which was created on the main thread when this activity was built.
        adLoader = QUAD.getNativeAdLoader(this, placementId, new QuadNativeAdLoadListener() {
            @Override
            public void onAdLoadSuccess(QuadNativeAd quadAd) {

                //获取到流量方返回的广告对象
                nativeAd = quadAd;


                try {
                    // Takes the first entry of the "contentimg" array; if the array is missing,
                    // the JSONException is only printed and no message is sent, so the ad area
                    // keeps the visibility set in the layout.
                    adImageUrl = quadAd.getContent().getJSONArray("contentimg").getString(0); //广告的图片URL
                    adTitle = quadAd.getContent().optString("title");
                    Message aMessage = new Message();
                    aMessage.what = 1;
                    handler.sendMessage(aMessage);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onAdLoadFailed(int errorCode, String errorMessage) {
                //广告请求失败的时候回调


                Message aMessage = new Message();
                // Message 2 hides the ad area.
                aMessage.what = 2;
                handler.sendMessage(aMessage);
            }
        });


        if (adLoader != null) {
            // Ads are requested only when DateUtils.isExpiredOverThreeDays() returns true;
            // otherwise the loader is built but never asked for ads.
            if (DateUtils.isExpiredOverThreeDays()) {
                adLoader.loadAds();
            }

        }
    }


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Message 1 shows the ad area. An empty image URL skips the image load and the
            // impression report but still attaches the click listener.
            if (message.what == 1) {
                adLayout.setVisibility(View.VISIBLE);
                if (!adImageUrl.equals("")) {


                    RequestOptions options = new RequestOptions();
                    double phoneDensity = Double.parseDouble(DeviceUtils.getDensity(BrowseIncomeActivity.this));
                    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    int width = wm.getDefaultDisplay().getWidth();

                    // Screen width minus 30 density units in pixels: density 3.0 on a
                    // 1080-pixel-wide screen gives 1080 - 90 = 990.
                    double showWidth = width - phoneDensity * 5 * 6;

                    double showHeight = showWidth * 0.0;

                    options.fitCenter().placeholder(R.mipmap.banner_zwt).error(R.mipmap.banner_zwt).override((int) showWidth, (int) showHeight);
                    Glide.with(getApplicationContext()).load(adImageUrl).apply(options).into(adImage);
                    adName.setText(adTitle);

                    try {
                        // The impression is reported right after the Glide load has been started.
                        nativeAd.onAdShowed(adImage);//上报广告被展示
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                adImage.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Down records the start point and up reports the click with both points
                        // as strings; returning true consumes the down event, which is what makes
                        // the view receive the matching up event.
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                downX = (int) event.getX();//获取相对View的坐标，即以此View左上角为原点
                                downY = (int) event.getY();
                                break;

                            case MotionEvent.ACTION_UP:
                                upX = (int) event.getX();
                                upY = (int) event.getY();
                                if (nativeAd != null) {
                                    nativeAd.onAdClick(BrowseIncomeActivity.this, adImage,
                                            downX + "", downY + "",
                                            upX + "", upY + ""); //广告点击对象上报，downX downY upX upY 为坐标值
                                }
                                break;

                            default:

                                break;
                        }
                        return true;
                    }
                });
            } else if (message.what == 2) {
                adLayout.setVisibility(View.GONE);
            }
        }
    };


}
