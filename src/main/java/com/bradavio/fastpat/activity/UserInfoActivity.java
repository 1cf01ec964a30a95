/*
 * Shows the signed-in user's profile from the JSON stored under the user key and routes taps to
 * other screens or to logout. initViews binds the title bar and rows and sets this activity as
 * their click listener, then loadUserInfo fills in name, masked phone and avatar. The activity is
 * registered on EventBus from onCreate to onDestroy, so onBitmapMsg can put a posted Bitmap into
 * the avatar view.
 */
package com.bradavio.fastpat.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.manager.SharePreferenceManager;
import com.bradavio.fastpat.model.UserIdInfo;
import com.bradavio.fastpat.utils.AppPrefs;
import com.bradavio.fastpat.utils.JsonUtils;
import com.bradavio.fastpat.utils.LogUtils;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用户信息
 */

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used only as a prefix in the debug log in loadUserInfo.
     */
    private static final String TAG = UserInfoActivity.class.getSimpleName();
    private RelativeLayout titleBar;
    private LinearLayout profileLayout, showNameLayout, phoneLayout, payAccountLayout;
    private TextView exitButton;
    private TextView showNameText, phoneNumberText;
    private ImageView profileImage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_userinfo);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        // The heading comes from the title extra, so the caller decides what the bar shows.
        String titleName = getIntent().getStringExtra("title");
        titleBar = (RelativeLayout) findViewById(R.id.userinfo_title_bar);
        TextView titleText = (TextView) titleBar.findViewById(R.id.title_bar_name);
        titleText.setText(titleName);
        ImageView backButton = (ImageView) titleBar.findViewById(R.id.title_bar_back_image);
        backButton.setOnClickListener(this);
        //初始化自定义控件Item
        profileLayout = (LinearLayout) findViewById(R.id.userinfo_profile);
        showNameLayout = (LinearLayout) findViewById(R.id.userinfo_show_name);
        phoneLayout = (LinearLayout) findViewById(R.id.userinfo_phone);
        payAccountLayout = (LinearLayout) findViewById(R.id.userinfo_pay_account);
        exitButton = (TextView) findViewById(R.id.userinfo_exit);
        phoneNumberText = (TextView) findViewById(R.id.userinfo_phone_number);
        showNameText = (TextView) findViewById(R.id.userinfo_show_name_txt);
        profileImage = (ImageView) findViewById(R.id.userinfo_profile_image);
        profileLayout.setOnClickListener(this);
        showNameLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        payAccountLayout.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        //加载数据
        loadUserInfo();
    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo() {
        // No network call: the profile is whatever was last stored as JSON under user. If parsing
        // gives null, the rows keep their layout defaults.
        String response = SharePreferenceManager.INSTANCE.getString("user");
        UserIdInfo.User user = JsonUtils.fromJson(response, UserIdInfo.User.class);
        if (user != null) {
            LogUtils.debug("devlog", TAG + "user phone: " + user.getPhone());
            //用户名
            String name = user.getName();
            //手机号
            String phoneNumber = user.getPhone();
            // A blank name falls back to a fixed prefix followed by the invited code.
            if (TextUtils.isEmpty(name)) {
                name = "券友" + user.getInvited_code();//设置用户名
            }
            // Keeps the first three and last four characters around four asterisks, so an 11-digit
            // number shows 3 digits, ****, then 4 digits.
            if (!TextUtils.isEmpty(phoneNumber)) {
                //用户显示的手机换格式
                phoneNumber = phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(phoneNumber.length() - 4);
            } else {
                phoneNumber = "未绑定手机号";
            }
            // With no avatar value the bundled default image is set; otherwise
            // AppPrefs.loadHeadImage is given the value.
            if (TextUtils.isEmpty(user.getAvatar())) {
                profileImage.setImageResource(R.mipmap.user_header_default);
            } else {
                AppPrefs.loadHeadImage(user.getAvatar());
            }
            phoneNumberText.setText(phoneNumber);
            showNameText.setText(name);
        }
    }

    /**
     * 更新图片之后回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBitmapMsg(Bitmap bitmap) {
        // Any Bitmap posted on the bus while this screen is registered replaces the avatar,
        // whatever posted it.
        profileImage.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id; only the pay-account row, the logout text and the back arrow have
        // cases.
        switch (view.getId()) {
            case R.id.userinfo_pay_account:
                Intent payAccountIntent = new Intent(this, ManagerPayAccountActivity.class);
                // The heading text for the pay-account screen goes in the title extra.
                payAccountIntent.putExtra("title", "管理支付宝账户");
                startActivity(payAccountIntent);
                break;
            case R.id.userinfo_exit:
                // Logout first asks the UMeng share SDK to drop the WeChat authorization. The
                // listener is empty, so the outcome is ignored and the steps below run without
                // waiting for it.
                UMShareAPI.get(UserInfoActivity.this).deleteOauth(UserInfoActivity.this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media, int i) {
                    }
                });

                // The token is cleared before LoginActivity starts with type 2, and finish removes
                // this screen from the back stack.
                AppPrefs.clearToken();
                Intent loginIntent = new Intent(this, LoginActivity.class);
                loginIntent.putExtra("type", 2);
                startActivity(loginIntent);
                finish();
                break;
            case R.id.title_bar_back_image:
                finish();
                break;
        }
    }
}
