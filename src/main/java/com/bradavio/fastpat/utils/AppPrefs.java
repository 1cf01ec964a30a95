/*
 * Static accessors that store and read individual settings, session values and UI flags through
 * the SharePreferenceManager.INSTANCE singleton, each bound to a fixed literal key. Every named
 * getter reads the same key that its paired setter writes, so changing a key string on one side
 * only leaves the other reading a different entry. redirectToLoginIfNeeded ties the stored token
 * to navigation: it clears the token and opens LoginActivity. The one instance method is an
 * EventBus subscriber. It turns a WxUserInfo event into a profile update sent through DataLoader,
 * then loads the head image, which is posted back to the default bus as a circular Bitmap.
 * getIncomeTypeName maps numeric income codes to display labels.
 */
package com.bradavio.fastpat.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bradavio.fastpat.activity.LoginActivity;
import com.bradavio.fastpat.api.DataLoader;
import com.bradavio.fastpat.manager.SharePreferenceManager;
import com.bradavio.fastpat.model.UserIdInfo;
import com.bradavio.fastpat.model.WxUserInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 参数工具
 */
public class AppPrefs {

    /**
     * 保存key/value
     */
    public static final void saveValue(String key, String value) {
        // The caller supplies the raw key, so it shares one namespace with the named accessors
        // below; passing a key such as "Token" here overwrites the same entry that saveToken
        // writes.
        SharePreferenceManager.INSTANCE.saveString(key, value);
    }
    /**
     * 获取key/value
     */
    public static final String getValue(String key) {
        return SharePreferenceManager.INSTANCE.getString(key);
    }

    /**
     * "UserId" and "UserId2" are separate entries; writing one never changes the other.
     */
    public static final void saveUserId(String userId) {
        SharePreferenceManager.INSTANCE.saveString("UserId",userId);
    }

    public static final void saveUserName(String userName) {
        SharePreferenceManager.INSTANCE.saveString("user",userName);
    }

    public static final String getUserName() {
        return SharePreferenceManager.INSTANCE.getString("user");
    }


    public static final String getUserId() {
        return SharePreferenceManager.INSTANCE.getString("UserId");
    }

    public static final void saveUserId2(String userId) {
        SharePreferenceManager.INSTANCE.saveString("UserId2",userId);
    }


    public static final String getUserId2() {
        return SharePreferenceManager.INSTANCE.getString("UserId2");
    }

    //保存Device_id
    public static final void saveDeviceId(String deviceId) {
        SharePreferenceManager.INSTANCE.saveString("Device_id",deviceId);
    }

    public static final String getDeviceId() {
        return SharePreferenceManager.INSTANCE.getString("Device_id");
    }

    /**
     * The token written here is the value that redirectToLoginIfNeeded tests and clearToken
     * removes.
     */
    public static final void saveToken(String token) {
        SharePreferenceManager.INSTANCE.saveString("Token",token);
    }

    public static final String getToken() {
        return SharePreferenceManager.INSTANCE.getString("Token");
    }

    public static final void saveItemId(String itemId) {
        SharePreferenceManager.INSTANCE.saveString("Item_id",itemId);
    }

    public static final String getItemId() {
        return SharePreferenceManager.INSTANCE.getString("Item_id");
    }

    //保存Type
    public static final void saveType(String typ) {
        SharePreferenceManager.INSTANCE.saveString("Type",typ);
    }

    public static final String getType() {
        return SharePreferenceManager.INSTANCE.getString("Type");
    }

    //H5地址

    public static final void saveH5(String h5) {
        SharePreferenceManager.INSTANCE.saveString("H5",h5);
    }

    public static final String getH5() {
        return SharePreferenceManager.INSTANCE.getString("H5");
    }

    //版本

    public static final void saveVersion(String vesion) {
        SharePreferenceManager.INSTANCE.saveString("Vesion",vesion);
    }

    public static final String getVersion() {
        return SharePreferenceManager.INSTANCE.getString("Vesion");
    }

    //coin
    public static final void saveCoin(String cion) {
        SharePreferenceManager.INSTANCE.saveString("coin",cion);
    }

    public static final String getCoin() {
        return SharePreferenceManager.INSTANCE.getString("coin");
    }

    public static final void savePushEnabled(Boolean on) {
        SharePreferenceManager.INSTANCE.saveBoolean("ispush",on);
    }

    public static final boolean isPushEnabled() {
        return SharePreferenceManager.INSTANCE.getBoolean("ispush");
    }

    //rate

    public static final void saveRate(String rate) {
        SharePreferenceManager.INSTANCE.saveString("rate",rate);
    }

    public static final String getRate() {
        return SharePreferenceManager.INSTANCE.getString("rate");
    }

    //frequency

    public static final void saveFrequency(String frequency) {
        SharePreferenceManager.INSTANCE.saveString("frequency",frequency);
    }

    public static final String getFrequency() {
        return SharePreferenceManager.INSTANCE.getString("frequency");
    }

    //login

    public static final void saveLogin(boolean login) {
        SharePreferenceManager.INSTANCE.saveBoolean("login",login);
    }

    public static final boolean isLogin() {
        return SharePreferenceManager.INSTANCE.getBoolean("login");
    }

    //time

    public static final void saveTime(String time) {
        SharePreferenceManager.INSTANCE.saveString("time",time);
    }

    public static final String getTime() {
        return SharePreferenceManager.INSTANCE.getString("time");
    }

    //cook

    public static final void saveCook(String cook) {
        SharePreferenceManager.INSTANCE.saveString("cook",cook);
    }

    public static final String getCook() {
        return SharePreferenceManager.INSTANCE.getString("cook");
    }

    //isFront

    public static final boolean isFront() {
        return SharePreferenceManager.INSTANCE.getBoolean("isFront");
    }

    public static final void saveIsFront(boolean front) {
        SharePreferenceManager.INSTANCE.saveBoolean("isFront",front);
    }

    //Vedionum

    public static final void saveVideoNum(int num) {
        // The key keeps the spelling "Vedionum", and getVideoNum reads that same spelling; both
        // must change together.
        SharePreferenceManager.INSTANCE.saveInt("Vedionum",num);
    }

    public static final int getVideoNum() {
        return SharePreferenceManager.INSTANCE.getInt("Vedionum");
    }

    //性别

    public static final void saveSex(String sex) {
        SharePreferenceManager.INSTANCE.saveString("Sex",sex);
    }

    public static final String getSex() {
        return SharePreferenceManager.INSTANCE.getString("Sex");
    }


    //ShowNum

    public static final void saveShowNum(int num) {
        SharePreferenceManager.INSTANCE.saveInt("ShowNum",num);
    }

    public static final int getShowNum() {
        return SharePreferenceManager.INSTANCE.getInt("ShowNum");
    }

    //IsAd

    public static final void saveIsAd(int num) {
        SharePreferenceManager.INSTANCE.saveInt("IsAd",num);
    }

    public static final int getIsAd() {
        return SharePreferenceManager.INSTANCE.getInt("IsAd");
    }


    //Countdown

    public static final void saveCountdown(Boolean countdown) {
        SharePreferenceManager.INSTANCE.saveBoolean("Countdown",countdown);
    }
    
    public static final Boolean getCountdown() {
        return SharePreferenceManager.INSTANCE.getBoolean("Countdown");
    }

    //time2

    public static final void saveTime2(int time) {
        SharePreferenceManager.INSTANCE.saveInt("time2",time);
    }

    public static final int getTime2() {
        return SharePreferenceManager.INSTANCE.getInt("time2");
    }

    //oneday

    public static final void saveOneDay(long day) {
        // DateUtils.isExpiredOverThreeDays reads this value back as a timestamp in seconds: it
        // multiplies it by 1000. A value of 0 makes that check return false.
        SharePreferenceManager.INSTANCE.saveLong("oneday",day);
    }

    public static final long getOneDay() {
        return SharePreferenceManager.INSTANCE.getLong("oneday");
    }

    //day / OldTime

    public static final void saveDay(String day) {
        // "day" and "OldTime" are two independent keys despite sharing one comment heading;
        // saveDay/getDay and saveOldTime/getOldTime never touch each other's entry.
        SharePreferenceManager.INSTANCE.saveString("day",day);
    }

    public static final String getOldTime() {
        return SharePreferenceManager.INSTANCE.getString("OldTime");
    }

    public static final void saveOldTime(String day) {
        SharePreferenceManager.INSTANCE.saveString("OldTime",day);
    }


    public static final String getDay() {
        return SharePreferenceManager.INSTANCE.getString("day");
    }

    //islog

    public static final void saveIsLogged(Boolean logged) {
        SharePreferenceManager.INSTANCE.saveBoolean("islog",logged);
    }

    public static final Boolean getIsLogged() {
        return SharePreferenceManager.INSTANCE.getBoolean("islog");
    }

    //dilog

    public static final void saveDialogFlag(Boolean flag) {
        SharePreferenceManager.INSTANCE.saveBoolean("dilog",flag);
    }

    public static final Boolean getDialogFlag(){
        return SharePreferenceManager.INSTANCE.getBoolean("dilog");
    }

    //Homedilog

    public static final void saveHomeDialogFlag(Boolean flag) {
        SharePreferenceManager.INSTANCE.saveBoolean("Homedilog",flag);
    }

    public static final Boolean getHomeDialogFlag() {
        return SharePreferenceManager.INSTANCE.getBoolean("Homedilog");
    }

    //余额（元）：MineFragment 存的金币数 "allGold" / 10000，未加载时为 0

    public static final float getGoldBalance() {
        // The key is read directly, as no setter for "allGold" exists in this class.
        String allGold = SharePreferenceManager.INSTANCE.getString("allGold");
        // The stored string is parsed as a whole long and divided in float: "25000" gives 2.5f and
        // an empty value gives 0. A non-numeric or fractional string makes Long.parseLong throw
        // NumberFormatException, which is not caught here.
        return (TextUtils.isEmpty(allGold) ? 0 : Long.parseLong(allGold)) / 10000f;
    }

    //Doc

    public static final void saveDoc(String doc) {
        SharePreferenceManager.INSTANCE.saveString("Doc",doc);
    }

    public static final String getDoc() {
        return SharePreferenceManager.INSTANCE.getString("Doc");
    }

    //wenjuan

    public static final Boolean getWenjuanFlag() {
        return SharePreferenceManager.INSTANCE.getBoolean("wenjuan");
    }

    public static final void saveWenjuanFlag(Boolean flag) {
        SharePreferenceManager.INSTANCE.saveBoolean("wenjuan",flag);
    }

    /**
     * 清除token
     */
    public static void clearToken() {
        // The key is removed rather than set to an empty string, so it is absent afterwards.
        SharePreferenceManager.INSTANCE.remove("Token");
    }

    ///已有token或next为true时，清除token并跳转登录页
    public static void redirectToLoginIfNeeded(Context context, boolean next) {
        // Navigation happens when a token is stored or the caller forces it with next. With no
        // token and next false the call does nothing, so after one redirect has cleared the token,
        // repeated unforced calls are no-ops.
        if (!TextUtils.isEmpty(getToken()) || next) {
            clearToken();
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("type", 0);
            // No FLAG_ACTIVITY_NEW_TASK is added, so the context passed in should be an Activity.
            context.startActivity(intent);
        }
    }

    /**
     * 获取收益类型名称
     *
     * @return 返回结果
     */
    public static String getIncomeTypeName(int incomeType) {
        // name starts as null and only codes 1 to 8 assign it, so any other code, for example 0 or
        // 9, returns null, and callers must check for it before display.
        String name = null;
        switch (incomeType) {
            case 1:
                name = "浏览收益";
                break;
            case 2:
                name = "广告收益";
                break;
            case 3:
                name = "邀请收益";
                break;
            case 4:
                name = "活动收益";
                break;
            case 5:
                name = "红包收益";
                break;
            case 6:
                name = "任务收益";
                break;
            case 7:
                name = "推送收益";
                break;
            case 8:
                name = "视频收益";
                break;
            default:
                break;
        }
        return name;
    }

    /**
     * EventBus delivers WxUserInfo here on the main thread, and only while an AppPrefs instance is
     * registered with the bus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxResultMsg(WxUserInfo data) {
        LogUtils.debug("wxuser", "wx name:" + data.getNickname() + " open id:" + data.getOpenid());
        UserIdInfo.UpdateUser updateUser = new UserIdInfo.UpdateUser();
        updateUser.setName(data.getNickname());
        updateUser.setImgUrl(data.getHeadimgurl());
        updateUser.setWxId(data.getOpenid());
        // The profile update is sent before the image load starts, and the two proceed
        // independently: the update does not wait for the bitmap.
        DataLoader.updateUserInfo(updateUser);
        //获取图片bitmap
        loadHeadImage(data.getHeadimgurl());
    }

    /**
     * Static, so it can also be called outside the event handler. Its result is never returned; it
     * reaches callers only through the EventBus post in the callback.
     */
    public static void loadHeadImage(String url) {
        ScreenUtils.loadBitmap(url, new ScreenUtils.BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                // The bitmap's width is passed as the size for createCircleBitmap, and the result
                // goes to the default bus, where any subscriber for that type receives it.
                EventBus.getDefault().post(ScreenUtils.createCircleBitmap(bitmap, bitmap.getWidth()));
            }
        });
    }

}
