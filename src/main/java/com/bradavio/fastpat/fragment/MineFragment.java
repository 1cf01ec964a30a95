/*
 * Shows the signed-in user's profile, coin totals and a native ad banner, and sends taps to the
 * account screens. Requests go out through DataLoader on resume and on pull-to-refresh. Their
 * answers come back as EventBus events handled on the main thread, which fill the views, store
 * values in SharePreferenceManager and stop the refresh spinner. The ad loader's callbacks pass
 * their result to a Handler, which shows or hides the banner and wires its touch reporting. Bus
 * registration lasts from onCreate to onDestroy, but the view fields are set only once
 * onCreateView has run.
 */
package com.bradavio.fastpat.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.bradavio.fastpat.activity.FeedBackActivity;
import com.bradavio.fastpat.activity.IncomeBalanceActivity;
import com.bradavio.fastpat.activity.MyFavoriteActivity;
import com.bradavio.fastpat.activity.ShopChangeActivity;
import com.bradavio.fastpat.activity.TakeApprenticeActivity;
import com.bradavio.fastpat.activity.UserInfoActivity;
import com.bradavio.fastpat.activity.WebActivity;
import com.bradavio.fastpat.api.DataLoader;
import com.bradavio.fastpat.manager.SharePreferenceManager;
import com.bradavio.fastpat.model.BindingInfo;
import com.bradavio.fastpat.model.MineInfo;
import com.bradavio.fastpat.model.ResponseState;
import com.bradavio.fastpat.model.UserCoinInfo;
import com.bradavio.fastpat.model.UserIdInfo;
import com.bradavio.fastpat.model.WxUserInfo;
import com.bradavio.fastpat.utils.DateUtils;
import com.bradavio.fastpat.utils.AppPrefs;
import com.bradavio.fastpat.utils.DeviceUtils;
import com.bradavio.fastpat.utils.JsonUtils;
import com.bradavio.fastpat.utils.LogUtils;
import com.bradavio.fastpat.utils.ToastUtils;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

public class MineFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = MineFragment.class.getSimpleName();
    private SwipeRefreshLayout refreshLayout;
    private TextView accountNumberText;
    private TextView showNameText;
    private TextView todayGoldText;
    private ImageView avatarImage;
    private TextView adNameText;
    private TextView allGoldText;
    private TextView allMoneyText;
    private RelativeLayout adLayout;
    private LinearLayout userInfoLayout;
    private ImageView adImage;
    private LinearLayout shopChangeLayout;
    private LinearLayout accountBalanceLayout;
    private LinearLayout myMessageLayout;
    private LinearLayout customServiceLayout;
    private LinearLayout inviteApprenticeLayout;
    private LinearLayout myFavoriteLayout;
    private LinearLayout normalQuestionLayout;
    private LinearLayout allGoldInfoLayout;
    private LinearLayout todayGoldInfoLayout;
    private ImageView setImage;
    /**
     * Empty until an ad loads; the handler loads a banner image only when this holds a URL.
     */
    private String adImageUrl = "";
    private String adTitle;
    /**
     * Replaced by every loadAd call; pull-to-refresh reuses whichever loader was built last.
     */
    private QuadNativeAdLoader adLoader;
    /**
     * The last ad delivered; the handler reports the display and the clicks against it.
     */
    private QuadNativeAd nativeAd;
    /**
     * Touch points of the last press on the ad image, read when the finger lifts and sent as
     * strings with the click report.
     */
    private int upX = 0, upY = 0, downX = 0, downY = 0;
    private Button buttonFirst;
    private Button buttonSecond;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that created
     * the fragment; the ad callbacks post here so that views are touched only from that thread.
     * Message 1 means an ad arrived and 2 means loading failed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // An ad that comes after the fragment has left its activity has no screen to show in.
            if (!isAdded()) {
                return;
            }
            if (msg.what == 1) {
                adLayout.setVisibility(View.VISIBLE);
                // If the layout is shown without a URL, the banner keeps whatever image it had and
                // no display is reported.
                if (!adImageUrl.equals("")) {
                    String density = DeviceUtils.getDensity(getActivity());
                    // An empty density string counts as 1.
                    double dpi = Double.parseDouble(density.equals("") ? "1" : density);
                    WindowManager wm = (WindowManager) getContext()
                            .getSystemService(Context.WINDOW_SERVICE);
                    int width = wm.getDefaultDisplay().getWidth();
                    // 1280x720 banner scaled to the screen width minus margins
                    double drawableWidth = width - dpi * 30.0;
                    RequestOptions options = new RequestOptions();
                    options.fitCenter().placeholder(R.mipmap.banner_zwt)
                            .error(R.mipmap.banner_zwt).override((int) drawableWidth, (int) (720.0 * drawableWidth / 1280.0));
                    Glide.with(getActivity())
                            .load(adImageUrl)
                            .apply(options)
                            .into(adImage);
                    adNameText.setText(adTitle);
                    try {
                        // Reports the display after the image request and title are set; a
                        // JSONException here is only printed.
                        nativeAd.onAdShowed(adImage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Set anew for each ad. It consumes every touch, so the image gets no ordinary
                // click, and a click is reported on finger-up only while an ad is held.
                adImage.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                downX = (int) event.getX();
                                downY = (int) event.getY();
                                break;
                            case MotionEvent.ACTION_UP:
                                upX = (int) event.getX();
                                upY = (int) event.getY();
                                if (nativeAd != null) {
                                    nativeAd.onAdClick(getActivity(), adImage, downX + "", downY + "", upX + "", upY + "");
                                }
                                break;
                        }
                        return true;
                    }
                });
            } else if (msg.what == 2) {
                // A failed load hides the whole banner area.
                adLayout.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Counts exceptions since the last refreshData; only the first one in that span can show a
     * network-error toast.
     */
    private int errorCount = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than with the view, so events can reach the handler
        // methods before onCreateView has set the view fields.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hiding the tab ends any spinner that is still showing.
        if (!isVisibleToUser) {
            stopRefreshing();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mine_fragment, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        refreshLayout = view.findViewById(R.id.mine_refresh_layout);
        accountNumberText = view.findViewById(R.id.user_account_number);
        showNameText = view.findViewById(R.id.user_show_name);
        todayGoldText = view.findViewById(R.id.mine_today_gold);
        avatarImage = view.findViewById(R.id.user_image);
        adNameText = view.findViewById(R.id.ad_name);
        allGoldText = view.findViewById(R.id.mine_all_gold);
        allMoneyText = view.findViewById(R.id.mine_all_money);
        adLayout = view.findViewById(R.id.ad_relative);
        userInfoLayout = view.findViewById(R.id.mine_user_info);
        adImage = view.findViewById(R.id.ad_img);
        shopChangeLayout = view.findViewById(R.id.mine_shop_change);
        accountBalanceLayout = view.findViewById(R.id.mine_account_balance);
        myMessageLayout = view.findViewById(R.id.mine_my_message);
        customServiceLayout = view.findViewById(R.id.mine_custom_service);
        inviteApprenticeLayout = view.findViewById(R.id.mine_invite_apprentice);
        myFavoriteLayout = view.findViewById(R.id.mine_my_favorite);
        todayGoldInfoLayout = view.findViewById(R.id.mine_today_gold_info);
        normalQuestionLayout = view.findViewById(R.id.mine_normal_question);
        allGoldInfoLayout = view.findViewById(R.id.mine_all_gold_info);
        setImage = view.findViewById(R.id.mine_set);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_dark, android.R.color.holo_orange_dark, android.R.color.holo_green_dark);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
                // Pull-to-refresh also reloads the ad, but under the same date check as loadAd and
                // only once a loader exists.
                if (adLoader != null && DateUtils.isExpiredOverThreeDays()) {
                    adLoader.loadAds();
                }
            }
        });
        allGoldInfoLayout.setOnClickListener(this);
        shopChangeLayout.setOnClickListener(this);
        accountBalanceLayout.setOnClickListener(this);
        myMessageLayout.setOnClickListener(this);
        myFavoriteLayout.setOnClickListener(this);
        customServiceLayout.setOnClickListener(this);
        inviteApprenticeLayout.setOnClickListener(this);
        normalQuestionLayout.setOnClickListener(this);
        todayGoldInfoLayout.setOnClickListener(this);
        setImage.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        // The message entry is hidden, though its click case stays wired.
        myMessageLayout.setVisibility(View.GONE);
        // Starts a new ad request each time a view is built.
        loadAd();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to this screen reloads coins and user data.
        refreshData();
    }

    private void stopRefreshing() {
        // The null check covers calls to setUserVisibleHint that come before onCreateView has set
        // the field.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onClick(View v) {
        // A tap ends any spinner before another screen opens.
        stopRefreshing();
        switch (v.getId()) {
            // The avatar and the settings icon open the same screen.
            case R.id.user_image:
            case R.id.mine_set:
                Intent setIntent = new Intent(getActivity(), UserInfoActivity.class);
                setIntent.putExtra("title", "用户信息");
                startActivity(setIntent);
                break;
            case R.id.mine_shop_change:
                Intent changeIntent = new Intent(getActivity(), ShopChangeActivity.class);
                changeIntent.putExtra("title", "提现");
                startActivity(changeIntent);
                break;
            // is_today "0" opens the all-time income list. The today entry below passes "1", and
            // the all-gold entry repeats this case.
            case R.id.mine_account_balance:
                Intent intent = new Intent(getActivity(), IncomeBalanceActivity.class);
                intent.putExtra("title", "收益明细");
                intent.putExtra("is_today", "0");
                startActivity(intent);

                break;
            case R.id.mine_invite_apprentice:
                Intent inviteIntent = new Intent(getActivity(), TakeApprenticeActivity.class);
                inviteIntent.putExtra("title", "邀请收徒");
                startActivity(inviteIntent);
                break;
            case R.id.mine_my_favorite:
                Intent favoriteIntent = new Intent(getActivity(), MyFavoriteActivity.class);
                favoriteIntent.putExtra("title", "我的收藏");
                startActivity(favoriteIntent);
                break;
            case R.id.mine_normal_question:
                Intent normalQuestionIntent = new Intent(getActivity(), WebActivity.class);
                normalQuestionIntent.putExtra("title", "常见问题");
                normalQuestionIntent.putExtra("url", "http://apiv2.shop.example/h5_shop/comprob/index.html");
                startActivity(normalQuestionIntent);
                break;
            case R.id.mine_custom_service:
                startActivity(new Intent(getActivity(), FeedBackActivity.class));
                break;
            case R.id.mine_my_message:
                Intent myMessageIntent = new Intent(getActivity(), WebActivity.class);
                myMessageIntent.putExtra("title", "我的消息");
                myMessageIntent.putExtra("url", "https://apiv2.shop.example/h5_shop/xiaoxi/index.html?token=YOUR_TOKEN");
                startActivity(myMessageIntent);
                break;
            case R.id.mine_today_gold_info:
                Intent intent2 = new Intent(getActivity(), IncomeBalanceActivity.class);
                intent2.putExtra("title", "收益明细");
                intent2.putExtra("is_today", "1");
                startActivity(intent2);
                break;
            case R.id.mine_all_gold_info:
                Intent intent3 = new Intent(getActivity(), IncomeBalanceActivity.class);
                intent3.putExtra("title", "收益明细");
                intent3.putExtra("is_today", "0");
                startActivity(intent3);
                break;
            default:
        }
    }

    //刷新数据
    private void refreshData() {
        // Resets the error count so that this round of two requests can show one network-error
        // toast; both requests answer through bus events.
        errorCount = 0;
        DataLoader.loadUserCoin();
        DataLoader.loadUserId();
    }

    //在主线程中显示收到的数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(UserCoinInfo userCoinInfo) {
        UserCoinInfo.UserIncome data = userCoinInfo.getData();
        // Null data counts as a failed request and shows a toast instead.
        if (data != null) {
            todayGoldText.setText(data.getToday_income());
            allGoldText.setText(data.getAll_income());
            DecimalFormat df = new DecimalFormat("0.00");
            // all_income is divided by 10000 and shown with two decimals: "123456" gives 12.3456,
            // which is shown as "12.35元".
            allMoneyText.setText(df.format((Double.valueOf(data.getAll_income().toString()) / 10000)) + "元");
            // Stored under allGold as the raw string.
            SharePreferenceManager.INSTANCE.saveString("allGold", data.getAll_income());
        } else {
            //return failed
            Toast.makeText(getActivity(), R.string.refresh_failed, Toast.LENGTH_SHORT).show();
        }
        // Runs after both success and failure.
        stopRefreshing();
    }

    //微信登录
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxResultMsg(WxUserInfo info) {
        LogUtils.debug("devtag", "wx name:" + info.getNickname() + " open id:" + info.getOpenid());
        // Builds the update from the login result: nickname, head image URL and openid.
        UserIdInfo.UpdateUser updateUser = new UserIdInfo.UpdateUser();
        updateUser.setName(info.getNickname());
        updateUser.setImgUrl(info.getHeadimgurl());
        updateUser.setWxId(info.getOpenid());
        //上传微信用户信息
        DataLoader.updateUserInfo(updateUser);
        //获取到头像Drawable
        String userHeader = info.getHeadimgurl();
        AppPrefs.loadHeadImage(userHeader);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBindPhoneMsg(BindingInfo info) {
        LogUtils.debug("devtag", "openId :" + info.getUserid());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(final ResponseState response) {
        LogUtils.debug("devtag", "response :" + response.getDes());
        // Only a successful answer tagged updateUser reloads the user, so the name and avatar
        // shown match the uploaded data. Every other ResponseState is only logged.
        if (response.getCode() == 200 && response.getDes().equals("updateUser")) {
            DataLoader.loadUserId();
        }

    }

    //在主线程中显示收到的数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(final UserIdInfo userIdInfo) {
        UserIdInfo.User user = userIdInfo.getData();
        if (user != null) {
            // The whole user is stored as JSON under "user", and the invite code separately under
            // "inviteCode".
            String jsonUser = JsonUtils.toJson(user);
            SharePreferenceManager.INSTANCE.saveString("user", jsonUser);
            SharePreferenceManager.INSTANCE.saveString("inviteCode", user.getInvited_code());
            LogUtils.debug("devtag", "user phone: " + user.getPhone());
            String showName = user.getName();
            String accountPhone = user.getPhone();
            if (TextUtils.isEmpty(showName)) {
                // A user with no name is shown as a fixed prefix followed by the invite code.
                showName = "券友" + user.getInvited_code();
            }
            if (TextUtils.isEmpty(accountPhone)) {
                accountPhone = "未绑定手机号";
            } else {
                // Keeps the first three and last four characters, so 13812345678 becomes
                // 138****5678.
                accountPhone = accountPhone.substring(0, 3) + "****" + accountPhone.substring(accountPhone.length() - 4);
            }
            if (TextUtils.isEmpty(user.getAvatar())) {
                avatarImage.setImageResource(R.mipmap.user_header_default);
            } else {
                // Nothing here sets the image; onBitmapMsg puts any Bitmap posted on the bus into
                // the avatar view.
                AppPrefs.loadHeadImage(user.getAvatar());
            }
            accountNumberText.setText(accountPhone);
            showNameText.setText(showName);
        } else {
            //return failed
            Toast.makeText(getActivity(), R.string.refresh_failed, Toast.LENGTH_SHORT).show();
        }
        stopRefreshing();
    }

    //显示异常
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExceptionMsg(final Exception exception) {
        // Shows at most one network-error toast per refresh round, and only while the tab is
        // visible. If the first error comes while hidden, later ones in the round stay silent too.
        if (errorCount < 1 && getUserVisibleHint()) {
            ToastUtils.showNetworkError(exception);
        }
        errorCount++;
        stopRefreshing();
    }

    //显示图片
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBitmapMsg(Bitmap bitmap) {
        // Any Bitmap posted on the bus lands here, whatever its source.
        avatarImage.setImageBitmap(bitmap);
    }

    /**
     * Builds a dialog from custom_service_dialog whose commit view only dismisses it.
     */
    private void showCustomServiceDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.custom_service_dialog, null);
        builder.setView(view);
        TextView commitView = view.findViewById(R.id.custom_service_commit);
        final AlertDialog dialog = builder.create();
        dialog.show();
        commitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void loadAd() {
        // Each call replaces the loader. Its callbacks only store results and post to the handler,
        // which is the only code that touches the views.
        adLoader = QUAD.getNativeAdLoader(getActivity(), "YOUR_AD_SLOT_ID", new QuadNativeAdLoadListener() {
            @Override
            public void onAdLoadSuccess(QuadNativeAd ad) {
                nativeAd = ad;
                try {
                    JSONArray array = ad.getContent().getJSONArray("contentimg");
                    // Only the first content image is used. A missing contentimg array throws and
                    // is printed, and since no message is sent the banner stays as it was.
                    adImageUrl = array.getString(0);
                    adTitle = ad.getContent().optString("title");
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdLoadFailed(int i, String s) {
                Message message = new Message();
                message.what = 2;
                handler.sendMessage(message);
            }
        });
        // Ads load only when the date check passes; otherwise the loader is built but stays idle.
        if (adLoader != null && DateUtils.isExpiredOverThreeDays()) {
            adLoader.loadAds();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMineMsg(MineInfo info) {
        // A MineInfo event with code 2001 rebuilds the loader and asks for ads again.
        if (info.getCode() == 2001) {
            loadAd();
        }
    }

}
