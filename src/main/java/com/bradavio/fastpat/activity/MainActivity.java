/*
 * Hosts the app's main screen: a five-page ViewPager kept in step with a row of tab buttons, plus
 * a shared gold timer widget shown on the first three pages. On create it resets the login and
 * browse-count state, asks for permissions, checks at most once a day for a newer version and
 * sends its startup requests. Results come back as EventBus events, such as browse counts, gold
 * results and version info. The subscriber methods filter these by tag or description before
 * acting on them. Back must be pressed twice within two seconds to close every stacked activity.
 */
package com.bradavio.fastpat.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.adapter.HomePagerAdapter;
import com.bradavio.fastpat.api.DataLoader;
import com.bradavio.fastpat.api.JinbiApi;
import com.bradavio.fastpat.d.ListCallback;
import com.bradavio.fastpat.http.MainThreadCallback;
import com.bradavio.fastpat.manager.ActivityStackManager;
import com.bradavio.fastpat.manager.SharePreferenceManager;
import com.bradavio.fastpat.model.BrowseCount;
import com.bradavio.fastpat.model.CommitGoldResult;
import com.bradavio.fastpat.model.GoldCommitInfo;
import com.bradavio.fastpat.model.GoldTimerEvent;
import com.bradavio.fastpat.model.MainTabEvent;
import com.bradavio.fastpat.model.MineInfo;
import com.bradavio.fastpat.model.ShareCodeInfo;
import com.bradavio.fastpat.model.UserLoginDays;
import com.bradavio.fastpat.model.VersionInfo;
import com.bradavio.fastpat.utils.ApkUpdater;
import com.bradavio.fastpat.utils.AppPrefs;
import com.bradavio.fastpat.utils.DialogUtils;
import com.bradavio.fastpat.utils.JsonUtils;
import com.bradavio.fastpat.view.FragmentTabHost;
import com.bradavio.fastpat.view.GoldTimerManager;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
  /**
   * Static flag, set true in onResume and false in onPause, that other classes can read without an
   * instance.
   */
  public static boolean isResumed = false;
  private static final String tag = MainActivity.class.getSimpleName();
  private static final int TAB_COUNT = 3;
  private long lastBackPressTime = 0L;
  private ViewPager viewPager;
  private FragmentTabHost tabHost;
  /**
   * Read in onResume to restore the page after coming back from login; it is never set to 4.
   */
  private int pendingTab = 0;//记录 未登录时选中的页面
  /**
   * The GoldTimerManager instance assigned only in onResume; it is null until the first resume,
   * which is why the listeners and subscribers check it.
   */
  private GoldTimerManager donutProgress;
  private ApkUpdater appUpdater;
  private AlertDialog updateDialog;
  MineInfo mineInfo = new MineInfo();
  /**
   * Raw reply text of a failed gold commit; the handler shows it in a toast for any message other
   * than 1.
   */
  private String errorMessage = "";

  /**
   * Built on the main thread while the activity is constructed, so its messages run on the main
   * looper. commitBrowseGold sends 1 on success and 2 on failure.
   */
  private Handler messageHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);

      if (msg.what == 1) {
        // The same amount that commitBrowseGold submits; both hard-code 50.
        int gold = 50;
        DialogUtils.showGetGoldDialog(MainActivity.this, gold,
                AppPrefs.getIncomeTypeName(7));
        DataLoader.loadBrowseCount();
      } else {
        Toast.makeText(MainActivity.this, errorMessage + "", Toast.LENGTH_SHORT).show();

      }

    }
  };

  @Override
  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  protected void onCreate(Bundle savedInstance) {
    super.onCreate(savedInstance);
    // Registered before initViews and the requests below, so events posted from their replies,
    // such as BrowseCount or VersionInfo, reach this activity.
    EventBus.getDefault().register(this);
    setContentView(R.layout.activity_main);

    // initViews must run first because it creates appUpdater, which the version dialogs use once
    // checkVersion's result arrives.
    initViews();
    requestPermissions();
    checkVersion();
    requestConfig();
    fetchUserLoginDays();

  }

  private void initViews() {
    AppPrefs.saveLogin(false);
    //初始化下载更新
    appUpdater = new ApkUpdater(this);
    //清除设备浏览数
    SharePreferenceManager.INSTANCE.remove("browseCount");
    // The cached count was just cleared; onReceiveMsg(BrowseCount) writes it back, but only when
    // the reply code is 200.
    DataLoader.loadBrowseCount();//获取今日浏览次数

    viewPager = (ViewPager) findViewById(R.id.main_container);
    HomePagerAdapter adapter = new HomePagerAdapter(getSupportFragmentManager(), 5);
    viewPager.setAdapter(adapter);
    // Five pages with an offscreen limit of 4 keeps every page alive whichever one is current, so
    // switching tabs does not rebuild fragments.
    viewPager.setOffscreenPageLimit(4);

    tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
    tabHost.setup(this, getSupportFragmentManager(), R.id.main_container);

    // 创建Tab按钮
    for (int i = 0; i < adapter.getCount(); i++) {
      // One tab per adapter page, with ids "0" to "4"; the tab host gets only the base Fragment
      // class, since the pager shows the real pages.
      TabHost.TabSpec tabSpec = tabHost.newTabSpec(String.valueOf(i));
      tabSpec.setIndicator(createTabView(i));
      tabHost.addTab(tabSpec, Fragment.class, null);
    }

    // The two listeners mirror each other: a tab click moves the pager and a page swipe selects
    // the tab. ViewPager ignores a request for the page it already shows.
    tabHost.setOnTabChangedListener(tabChangeListener);
    viewPager.addOnPageChangeListener(pageChangeListener);
    viewPager.setCurrentItem(0);

    //绑定推送别名
    if (!AppPrefs.getToken().equals("")) {
      // The push alias is the stored token, bound only when a token exists; success and failure
      // are only logged.
      PushServiceFactory.getCloudPushService().addAlias(AppPrefs.getToken() + "", new CommonCallback() {
        @Override
        public void onSuccess(String s) {
          Log.i("", s);
        }

        @Override
        public void onFailed(String s, String s1) {
          Log.i("", s1);
        }
      });

    }

    // commitBrowseGold clears this flag before its request, so the 50-gold commit runs once each
    // time the flag is set.
    if (AppPrefs.isPushEnabled()) {
      commitBrowseGold();
    }

  }

  private TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
    @Override
    public void onTabChanged(String tabId) {
      if (viewPager != null) {
        viewPager.setCurrentItem(tabHost.getCurrentTab());
      }
    }
  };

  private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

      if (position == 1) {
        // Each visit to page 1 adds one to the stored video counter.
        AppPrefs.saveVideoNum(AppPrefs.getVideoNum() + 1);
      }

      //未登录时
      if (AppPrefs.getToken().equals("")) {
        AppPrefs.saveDialogFlag(false);
        if (position == 4) {
          Intent intent = new Intent(MainActivity.this, LoginActivity.class);
          intent.putExtra("type", 0);
          startActivity(intent);
        } else {
          pendingTab = position;
        }
      } else {
        if (position == 3) {
          AppPrefs.saveDialogFlag(true);
        }
      }
      if (tabHost != null) {


        // Selecting page 3 posts mineInfo with code 2001 to other subscribers; this runs only when
        // tabHost is set.
        if (mineInfo != null && position == 3) {
          mineInfo.setCode(2001);
          EventBus.getDefault().post(mineInfo);
        }
        tabHost.setCurrentTab(position);
      }

      if (donutProgress != null) {
        // The timer widget shows on pages 0 to 2 and is hidden on pages 3 and 4.
        donutProgress.setVisible(position < 3);
      }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
  };

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onReceiveMsg(GoldTimerEvent event) {
    // Only timer events tagged with this class's simple name apply here.
    if (!event.tag.equals(tag)) {
      return;
    }

    if (donutProgress != null) {
      donutProgress.setRunning(event.isRunning);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onReceiveMsg(MainTabEvent event) {
    viewPager.setCurrentItem(event.tab);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onReceiveMsg(BrowseCount browseCount) {
    // Only a 200 reply updates the cached count and the widget. Once the widget's count reaches
    // 100 or more it is reset, whatever the reply code.
    if (browseCount.getCode() == 200) {
      SharePreferenceManager.INSTANCE.saveInt("browseCount", browseCount.getTimes());

      if (donutProgress != null)
        donutProgress.setEarnedCount(browseCount.getTimes());

    }
    if (donutProgress != null) {
      if (donutProgress.getEarnedCount() >= 100) {
        if (donutProgress != null) donutProgress.reset();
      }
    }

  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onResponseMsg(CommitGoldResult result) {
    // Both the description "browse" and this class's tag must match. A 200 result shows the
    // awarded gold and then refreshes the browse count.
    if (!result.getDes().equals("browse")) return;
    if (!result.getTag().equals(tag)) {
      return;
    }

    if (result.getCode() == 200) {
      DialogUtils.showGetGoldDialog(this, result.getGold(),
              AppPrefs.getIncomeTypeName(1));

      DataLoader.loadBrowseCount();

    } else Toast.makeText(this, "", Toast.LENGTH_SHORT).show();

  }

  @Override
  protected void onPause() {
    super.onPause();
    isResumed = false;
    // donutProgress is non-null here because onResume assigns it before any pause.
    donutProgress.setRunning(false);
  }

  @Override
  protected void onResume() {
    super.onResume();
    isResumed = true;
    //计时器
    donutProgress = GoldTimerManager.getInstance();
    donutProgress.bindProgressView(this, R.id.donut_progress);
    //当前页面是否可见
    donutProgress.setRunning(viewPager.getCurrentItem() < 3);

    //若未登陆，根据登录返回来进行显示界面。
    if (AppPrefs.getToken().equals("")) {
      // Without a token, go back to the page chosen before login, with page 2 mapped back to page
      // 0.
      if (pendingTab == 2) {
        viewPager.setCurrentItem(0);
      } else {
        viewPager.setCurrentItem(pendingTab);

      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // the double-back exit unregisters already
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
  }

  private View createTabView(int index) {
    View view = getLayoutInflater().inflate(R.layout.main_tab_item, null);
    TextView tabName = (TextView) view.findViewById(R.id.tab_name);
    ImageView tabIcon = (ImageView) view.findViewById(R.id.tab_icon);

    // Indices 0 to 4 set an icon and a label; any other index returns the inflated layout
    // unchanged.
    switch (index) {
      case 0:
        tabIcon.setImageResource(R.drawable.main_tab_coupon_selector);
        tabName.setText(R.string.tab_coupon);
        break;
      case 1:
        tabIcon.setImageResource(R.drawable.main_tab3_brand_selector);
        tabName.setText(R.string.tab_brand);
        break;
      case 2:
        tabIcon.setImageResource(R.drawable.main_tab_brand_selector);
        tabName.setText(R.string.tab_search);
        break;
      case 3:
        tabIcon.setImageResource(R.drawable.main_tab_task_center_selector);
        tabName.setText(R.string.tab_task);
        break;
      case 4:
        tabIcon.setImageResource(R.drawable.main_tab_mine_selector);
        tabName.setText(R.string.tab_mine);
        break;
      default:
        break;
    }

    return view;
  }

  /**
   * 获取用户连续签到天数
   */
  private void fetchUserLoginDays() {
    JinbiApi.getLoginMsg(new MainThreadCallback() {
      @Override
      public void handleResponse(String msg, String url) {
        // The parsed data is saved back as JSON under "user_login". A reply that fails to parse,
        // or has no data, leaves the stored value as it was.
        UserLoginDays object = JsonUtils.fromJson(msg, UserLoginDays.class);
        if (object != null && object.getData() != null) {
          SharePreferenceManager.INSTANCE.saveString("user_login", JsonUtils.toJson(object.getData()));
        }
      }
    });
  }

  private void requestConfig() {
    // Reports statistic "3" at startup; noopCallback reads the reply and discards it.
    JinbiApi.addStatistic(noopCallback, "3", "");
  }

  private Callback noopCallback = new Callback() {
    @Override
    public void onFailure(Call call, IOException e) {

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
      // string() reads the whole body and releases it; the text itself is not used.
      String result = response.body().string();
    }
  };

  /**
   * 检查版本
   */
  private void checkVersion() {
    // The installed version name is saved on every launch, so onReceiveMsg(VersionInfo) compares
    // against the running build.
    AppPrefs.saveVersion(ApkUpdater.getVersionName(this));
    // Only the day of the month is kept, so a stored "5" matches the 5th of any month. Once
    // isLogged becomes true, this method does nothing on later calls.
    String timeString = "" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    if (!AppPrefs.getIsLogged()) {
      if (AppPrefs.getDay().equals(timeString)) {
        AppPrefs.saveIsLogged(true);
      } else {
        AppPrefs.saveDay(timeString);
        AppPrefs.saveIsLogged(false);
        JinbiApi.getByUrl("https://api.example/checkVersion?version=" + ApkUpdater.getVersionName(this), new MainThreadCallback() {
          @Override
          public void handleResponse(String msg, String url) {
            VersionInfo versionInfo = JsonUtils.fromJson(msg, VersionInfo.class);
            // A reply that cannot be parsed is still posted, as an empty VersionInfo, so the
            // subscriber always runs.
            if (versionInfo == null) versionInfo = new VersionInfo();
            EventBus.getDefault().post(versionInfo);

          }
        });
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onReceiveMsg(final VersionInfo versionInfo) {
    // Versions are compared as strings with String.compareTo, character by character. E.g. saved
    // "1.2" against server "1.3" gives a negative result and offers the update.
    if (AppPrefs.getVersion().compareTo(versionInfo.getVer()) < 0) {
      // force == 1 shows a dialog that cannot be cancelled, whose only button starts the download.
      // Otherwise a dismissible dialog appears, and only while isLogged is false.
      if (versionInfo.getForce() == 1) {
        updateDialog = new AlertDialog.Builder(this)
                .setTitle("")
                .setMessage("\u53d1\u73b0\u65b0\u7248\u672c\uff0c\u662f\u5426\u66f4\u65b0")
                .setCancelable(false)
                .setPositiveButton("", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    appUpdater.download(versionInfo.getUrl(), "", MainActivity.this, 0);
                    dialog.dismiss();
                  }
                }).create();
        updateDialog.show();
      } else {

        if (!AppPrefs.getIsLogged()) {
          DialogUtils.showUpdateDialog(MainActivity.this, "发现新版本，是否更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              appUpdater.download(versionInfo.getUrl(), "", MainActivity.this, 0);
            }
          });
        }
      }
    }
  }

  /**
   * 退出
   */

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The back key never reaches super and makes this method return false; every other key gets
    // the default handling.
    boolean intercept = false;
    if (keyCode == KeyEvent.KEYCODE_BACK) {// 监控/拦截/屏蔽返回键
      exitApp();
    } else {
      intercept = super.onKeyDown(keyCode, event);
    }
    return intercept;
  }

  /**
   * 两次返回退出程序
   */
  public void exitApp() {
    // 判断2次点击事件时间
    if ((System.currentTimeMillis() - lastBackPressTime) > 2000L) {
      Toast.makeText(getApplicationContext(), "\u518d\u6309\u4e00\u6b21\u9000\u51fa\u7a0b\u5e8f", Toast.LENGTH_SHORT).show();
      lastBackPressTime = System.currentTimeMillis();
    } else {
      EventBus.getDefault().unregister(this);
      // Glide is paused only on the main thread and while not finishing. The cached browse count
      // and the front flag are then cleared, and every stacked activity is finished along with
      // this one.
      if (Util.isOnMainThread() && !isFinishing())
        Glide.with(this).pauseRequests();

      //清除设备浏览数
      SharePreferenceManager.INSTANCE.remove("browseCount");
      AppPrefs.saveIsFront(false);
      ActivityStackManager.getInstance().finishAll(this);
      finish();
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // onStateNotSaved runs between the two super calls, and the second call happens only if the
    // first did not finish the activity.
    onStateNotSaved();
    if (!isFinishing()) {
      super.onBackPressed();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();

    // The forced update dialog is dismissed when the screen stops; only a later VersionInfo event
    // builds it again.
    if (updateDialog != null) {
      if (updateDialog.isShowing()) updateDialog.dismiss();
    }


  }

  @Override
  public void onAttachedToWindow() {
    try {
      // An IllegalStateException from the superclass is swallowed, so attaching the window never
      // fails with it.
      super.onAttachedToWindow();
    } catch (IllegalStateException e) {
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Request 1000 posts a ShareCodeInfo with code 200 to subscribers. Request 10010, on Android
    // 8.0 or later, calls download with an empty URL and mode 1 once package installs are allowed;
    // otherwise it shows a toast.
    if (requestCode == 1000) {

      ShareCodeInfo shareCodeInfo = new ShareCodeInfo();
      shareCodeInfo.setCode(200);
      EventBus.getDefault().post(shareCodeInfo);
    } else if (requestCode == 10010 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

      if (getPackageManager().canRequestPackageInstalls()) {

        appUpdater.download("", "", this, 1);
      } else {
        Toast.makeText(getApplicationContext(), "\u5e94\u7528\u66f4\u65b0\u5931\u8d25", Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * 请求权限
   */
  private void requestPermissions() {
    // Phone-state and external-storage write access are requested at startup; the callback ignores
    // every outcome.
    String[] permissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    checkAndRequestPermissions(permissions, new ListCallback() {
      @Override
      public void onStart() {
      }

      @Override
      public void onSuccess(List<String> list) {

      }

      @Override
      public void onFailure(List<String> list) {
      }
    });
  }

  /**
   * 刷金币,上传
   */
  public void commitBrowseGold() {

    // Cleared before the request is sent, so a failed or lost request is not repeated on the next
    // launch.
    AppPrefs.savePushEnabled(false);

    GoldCommitInfo goldCommitInfo = new GoldCommitInfo();
    // Category 7 and amount 50 make up the commit. Its description is income type 7, the same
    // label the success dialog shows.
    goldCommitInfo.setCat_id(7);
    int gold = 50;
    goldCommitInfo.setMoney(gold);

    goldCommitInfo.setDescribe(AppPrefs.getIncomeTypeName(7));

    JinbiApi.coinAdd(JsonUtils.toJson(goldCommitInfo),
            new MainThreadCallback() {
              @Override
              public void handleResponse(String msg, String url) {
                JSONObject object = null;

                try {
                  object = new JSONObject(msg);
                  // The reply's code picks the message: 200 sends 1, and any other code stores the
                  // raw reply in errorMessage and sends 2. A reply that is not JSON, or lacks
                  // "code", only prints a stack trace, so no dialog or toast appears.
                  int code = object.getInt("code");
                  if (code == 200) {
                    Message message = new Message();
                    message.what = 1;//成功获取结果
                    messageHandler.sendMessage(message);
                  } else {
                    errorMessage = msg;
                    Message message = new Message();
                    message.what = 2;
                    messageHandler.sendMessage(message);

                  }
                } catch (JSONException e) {
                  e.printStackTrace();
                }
              }
            });
  }
}
