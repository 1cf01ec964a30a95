package com.bradavio.auctionbase.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;
import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.donkingliang.imageselector.utils.ImageSelectorUtils;
import com.donkingliang.imageselector.utils.StringUtils;
import com.donkingliang.imageselector.utils.SystemUtil;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.ContextUtil;
import com.bradavio.auctionbase.R;
import com.bradavio.auctionbase.base.Api;
import com.bradavio.auctionbase.base.AppConfig;
import com.bradavio.auctionbase.base.BaseSystem;
import com.bradavio.auctionbase.base.OSUtils;
import com.bradavio.auctionbase.base.PhotoUtils;
import com.bradavio.auctionbase.base.StoreModule;
import com.bradavio.auctionbase.base.ToastUtils;
import com.bradavio.auctionbase.bean.Channel;
import com.bradavio.auctionbase.bean.H5ParaObject;
import com.bradavio.auctionbase.bean.ParaActivityShare;
import com.bradavio.auctionbase.bean.ParaAlipay;
import com.bradavio.auctionbase.bean.ParaOtherLogin;
import com.bradavio.auctionbase.bean.ParaShare;
import com.bradavio.auctionbase.bean.ParaShowOrder;
import com.bradavio.auctionbase.bean.ParaTakePic;
import com.bradavio.auctionbase.bean.ParaUid;
import com.bradavio.auctionbase.bean.ThirdPlatformUserInfo;
import com.bradavio.auctionbase.view.BindPhoneView;
import com.bradavio.auctionbase.view.FirstHandView;
import com.bradavio.auctionbase.view.NewHandFiveView;
import com.bradavio.auctionbase.view.NewHandFouthView;
import com.bradavio.auctionbase.view.NewHandSixView;
import com.bradavio.auctionbase.view.NoticePushView;
import com.bradavio.auctionbase.view.SecondHandView;
import com.bradavio.auctionbase.view.ThreeHandView;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

import okhttp3.Headers;

public class H5Activity1 extends Activity {
    private WebView mWebView;
    /**
     * These codes serve both as permission request codes and as activity request codes, so
     * onRequestPermissionsResult and onActivityResult both switch on them and every value must
     * stay distinct. The SHOW_BY_* pair belongs to the multi-image "sun" upload, and the CODE_*
     * pair to the single cropped "upload_ico" image.
     */
    private final static int CODE_GALLERY_REQUEST = 10;
    private final static int CODE_CAMERA_REQUEST = 11;
    private final static int CODE_RESULT_REQUEST = 12;
    private final static int CODE_SHARE = 15;
    private final static int SHOW_BY_CAMERA = 13;
    private final static int SHOW_BY_GALLERY = 14;

    /**
     * Set just before the crop activity is started, and read again when CODE_RESULT_REQUEST
     * returns, because the crop result intent itself is never read for the output location.
     */
    private Uri cropImageUri;
    private Uri imageUri;
    /**
     * Crop output is forced to 1200 by 1200 pixels, and the crop call also passes an aspect ratio
     * of 1:1.
     */
    private static final int output_X = 1200;
    private static final int output_Y = 1200;
    /**
     * Filled only by the "upload_ico" bridge call. headIconUpload reads its uid when the cropped
     * image is sent, so a stale value from an earlier call can be reused.
     */
    H5ParaObject<ParaTakePic> takePicH5ParaObject;
    private Dialog loadingDialog;
    private String mLoginType;
    private ApplicationInfo mApplicationInfo;
    private View page_error;
    private UMWeb mUMWeb;
    private String isShowDialog;
    /**
     * Built from the "knock" data as Api.BASE_URL plus the relative url. The bind-phone dialog
     * loads it into the WebView; if no "knock" ever carried a url it stays null.
     */
    String bindPhoneUrl;
    /**
     * Non-null only after a "new_share" call. The share listener posts it to activityShare on
     * success, and a plain "share" call resets it to null so ordinary shares trigger no extra
     * request.
     */
    private String uids;

    /**
     * Fixed camera output file in the external storage root; each capture overwrites it.
     * fileCropUri is replaced with a freshly named file on every successful activity result, so
     * this initial path is only a starting value.
     */
    private File fileUri = new File(Environment.getExternalStorageDirectory().getPath() + "/photo.jpg");
    private File fileCropUri = new File(Environment.getExternalStorageDirectory().getPath() + "/crop_photo.jpg");

    private final String H5_CALLBACK = "appCallBack";
    /**
     * Overwritten by every callRouter call before dispatch. Login, upload and identify callbacks
     * read it when they finish, so a second page call made meanwhile changes the name they report.
     */
    private String callBackMethod = "";
    /**
     * Queue for the multi-image upload: onActivityResult fills the list and resets the index to 0,
     * and each successful showOrderUpload advances the index and sends the next file.
     */
    private ArrayList<String> mShowImgList = new ArrayList<>();
    private int mUploadIndex;
    /**
     * Kept in fields, together with mUMWeb, so the share can still start from
     * onRequestPermissionsResult after a CODE_SHARE permission request.
     */
    private SHARE_MEDIA sharePlatform;
    /**
     * Created with the activity on the main thread, so posted runnables run there. Bridge methods
     * run on a WebView background thread, and dialogs and WebView calls need the UI thread.
     */
    private Handler mHandler = new Handler();
    int pressCount = 0;

    /**
     * Time of the last back press that did not close the page; a second back press within 2000 ms
     * of it finishes the activity.
     */
    long exitTime = 0;
    /**
     * Shows the notification prompt. Its first button opens the system settings screen and closes
     * the prompt; the other button only closes it.
     */
    private void noticePush() {
        final NoticePushView notice = new NoticePushView(this);
        notice.showDialog();
        notice.setNoticePushListener(new NoticePushView.OnNoticePushClickListener() {
            @Override
            public void skipRegists() {
                toSettings();
                notice.dismiss();

            }

            @Override
            public void last() {
                notice.dismiss();
            }
        });
    }


    /**
     * Builds one settings intent by SDK level. Below 21 it uses the app details screen; from 21 up
     * to 23 the notification settings screen with "app_package" and "app_uid" extras; for 24 and
     * 25 the app details screen; from 26 the app details screen plus EXTRA_APP_PACKAGE. The four
     * ranges do not overlap, so exactly one block sets the action. NEW_TASK is added before any
     * branch, so it applies to all of them.
     */
    private void toSettings() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //21(不包括)以下
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            //5.0 (包括)以上到7.0(不包括)
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            //7.0(包括)以上到 8.0(不包括)
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //8.0(包括)之后
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        }
        startActivity(intent);
    }

    /**
     * Passed to UMShareAPI.getPlatformInfo by the "other_login" bridge branch. onStart reuses the
     * shared loading dialog, and every end state closes it through dismissLoading.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            //授权开始的回调
            if (loadingDialog != null) {

                // The animation is loaded and started again on every show, because the dialog may
                // be a reused instance whose animation ended when it was last dismissed.
                Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(H5Activity1.this, R.anim.loading_animation);
                TextView tv = (TextView) loadingDialog.findViewById(R.id.tipTextView);
                tv.setText("登录中...");
                loadingDialog.findViewById(R.id.img).startAnimation(hyperspaceJumpAnimation);
                loadingDialog.show();
            }
            Log.d(TAG, "######onStart#######");
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            //授权成功的回调

            dismissLoading();

            Toast.makeText(H5Activity1.this, "授权登录成功", Toast.LENGTH_LONG).show();
            // Copies the platform's returned map into a bean; a key missing from the map simply
            // leaves that field null. mLoginType is the platform name the page asked for, kept
            // from the bridge call.
            ThirdPlatformUserInfo thirdPlatformUserInfo = new ThirdPlatformUserInfo();
            thirdPlatformUserInfo.setUid(data.get("uid"));
            thirdPlatformUserInfo.setName(data.get("name"));
            thirdPlatformUserInfo.setGender(data.get("gender"));
            thirdPlatformUserInfo.setIconurl(data.get("iconurl"));
            // Reads the manifest meta-data loaded in onCreate with GET_META_DATA; this needs that
            // lookup to have succeeded.
            thirdPlatformUserInfo.setChannel(mApplicationInfo.metaData.getString("UMENG_CHANNEL"));
            thirdPlatformUserInfo.setLoginType(mLoginType);
            thirdPlatformUserInfo.setImei(SystemUtil.getIMEI(getApplicationContext()));
            Gson gson = new Gson();
            String userInfoJson = gson.toJson(thirdPlatformUserInfo);
            Log.d(TAG, "#######userInfoJson######" + userInfoJson);
            // For method "other_login" and JSON {"uid":"7"}, the page receives
            // javascript:appCallBack('other_login','{"uid":"7"}'). Both values pass through
            // escapeJs so quotes and backslashes in them cannot end the single-quoted arguments.
            String callBackUrl = "javascript:" + H5_CALLBACK + "(" + "'" + escapeJs(callBackMethod) + "'" + "," + "'" + escapeJs(userInfoJson) + "'" + ")";
            Log.d(TAG, "#########callBackUrl########" + callBackUrl);
            mWebView.loadUrl(callBackUrl);
            // "FirstLogin" in "Flag_info" is shared with the "user_identify" bridge branch;
            // whichever path sees true first clears it, so the guide dialogs start once per stored
            // preferences.
            SharedPreferences setting = getSharedPreferences("Flag_info", Context.MODE_PRIVATE);
            Boolean firstLogin = setting.getBoolean("FirstLogin", true);
            if (firstLogin) {
                // commit writes synchronously, so the flag is stored before the dialog chain
                // starts and a second login cannot see true again.
                setting.edit().putBoolean("FirstLogin", false).commit();
                SkipFirstDialog();

            }

        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            //授权失败的回调

            dismissLoading();

            Log.d(TAG, "######onError#######");
            Toast.makeText(H5Activity1.this, "失败：" + t.getMessage(), Toast.LENGTH_LONG).show();


        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            //授权取消的回调

            Log.d(TAG, "######onCancel#######");
            dismissLoading();
            Toast.makeText(H5Activity1.this, "取消了", Toast.LENGTH_LONG).show();


        }
    };

    /**
     * Used by both "share" and "new_share". On success it calls activityShare only when uids is
     * non-empty, which only "new_share" sets.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            //分享开始的回调
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {

            Toast.makeText(H5Activity1.this, "分享成功", Toast.LENGTH_LONG).show();
            if (StringUtils.isNotEmptyString(uids)) {
                activityShare(uids);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(H5Activity1.this, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(H5Activity1.this, "取消了", Toast.LENGTH_LONG).show();

        }
    };

    /**
     * Setup runs in order: status bar colour, launch counter, WebView setup and first load, a
     * device report, loading dialog, then manifest meta-data. The meta-data is read last, but the
     * login and identify paths need it only later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ContextUtil.setContext(this);
        // Picks the status bar colour by AppConfig.APP_ID; values other than 0 and 1 leave the
        // default colour.
        switch (AppConfig.APP_ID) {
            case 0:
                StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.status_bar_shengqian), false);
                break;
            case 1:
                StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.status_bar_duobao), false);
                break;
        }
        isShowDialog = getIntent().getStringExtra("isShowDialog");
        // Counts activity creations in "pressPersionCount". On every fifth (5, 10, 15 and so on),
        // if notifications are off for the app, the server is asked whether to show the
        // notification prompt.
        SharedPreferences setting = getSharedPreferences("Flag_info", Context.MODE_PRIVATE);
        int pushCount = setting.getInt("pressPersionCount", 0);
        pushCount++;
        setting.edit().putInt("pressPersionCount", pushCount).commit();
        if (pushCount % 5 == 0 && !OSUtils.isNotificationEnabled(this)) {
            checkIfPush();
        }
        // initWebView runs before loadUrl so the client and the "bridge" object are attached
        // before the first page starts.
        String url = getIntent().getStringExtra("user_agreement_url");
        mWebView = (WebView) findViewById(R.id.web_view);
        page_error = findViewById(R.id.page_error);
        initWebView();

        mWebView.loadUrl(url);
        // Device id, model and channel are posted once per activity creation; the request's
        // outcome is ignored.
        String imei = SystemUtil.getIMEI(this);
        String phoneType = SystemUtil.getSystemModel();
        String source = SystemUtil.getAppMetaData(this, "UMENG_CHANNEL");
        UploadTongJImsg(imei, phoneType, source);
        // The WebView page callbacks check this field for null before use. Uploads later replace
        // it with their own dialog, which the page-load callbacks then reuse.
        loadingDialog = createLoadingDialog(this, "努力加载中...");

        try {
            // GET_META_DATA is required, or metaData would not be filled. The "UMENG_CHANNEL"
            // value read here is read again by the login callback and the "identify" branch
            // through this same field.
            mApplicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String msg = mApplicationInfo.metaData.getString("UMENG_CHANNEL");

            // The IMSI is only logged here; see getIMSI.
            String imsi = getIMSI(this);
            Log.d(TAG, " msg == " + msg);
            Log.d(TAG, " imsi == " + imsi);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Tapping the error view loads Api.BASE_URL, not the URL this activity first opened.
        page_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.loadUrl(Api.BASE_URL);
            }
        });
    }

    /**
     * Shows the bind-phone prompt. Its first button loads bindPhoneUrl into the WebView and closes
     * the prompt; the other button only closes it.
     */
    private void bindPhone() {
        final BindPhoneView bind = new BindPhoneView(this);
        bind.showDialog();
        bind.setBindPhoneListener(new BindPhoneView.OnBindPhoneClickListener() {
            @Override
            public void skipRegists() {
                mWebView.loadUrl(bindPhoneUrl);
                bind.dismiss();


            }

            @Override
            public void last() {
                bind.dismiss();
            }
        });
    }

    /**
     * Starts the guide chain: first, second, third, fourth, fifth, sixth. Each listener closes its
     * own dialog and opens the next, and the sixth can loop back to the first.
     */
    private void SkipFirstDialog() {
        final FirstHandView first = new FirstHandView(this);
        first.showDialog();
        first.setListener(new FirstHandView.OnFirstClickListener() {
            @Override
            public void skipRegist() {
                SkipSecondDialog();
                first.dismiss();
            }
        });
    }

    /**
     * Second guide step; its button opens the third step and then closes this one.
     */
    private void SkipSecondDialog() {
        final SecondHandView second = new SecondHandView(this);
        second.showDialog();
        second.setListener(new SecondHandView.OnTwoClickListener() {
            @Override
            public void skipRegist() {
                SkipThreeDialog();
                second.dismiss();
            }
        });
    }

    /**
     * Third guide step; it closes itself before opening the fourth, the reverse of the order used
     * by the earlier steps.
     */
    private void SkipThreeDialog() {
        final ThreeHandView thirdView = new ThreeHandView(this);
        thirdView.showDialog();
        thirdView.setListener(new ThreeHandView.OnThreeClickListener() {
            @Override
            public void skipRegist() {
                thirdView.dismiss();
                SkipFourDialog();
            }
        });
    }

    /**
     * Fourth guide step; its listener opens the fifth.
     */
    private void SkipFourDialog() {
        final NewHandFouthView fourView = new NewHandFouthView(this);
        fourView.showDialog();
        fourView.setNewHandFourListener(new NewHandFouthView.OnNewHandFourListener() {
            @Override
            public void skipFive() {
                fourView.dismiss();
                SkipFiveDialog();

            }
        });
    }

    /**
     * Fifth guide step; its listener opens the sixth.
     */
    private void SkipFiveDialog() {
        final NewHandFiveView fiveView = new NewHandFiveView(this);
        fiveView.showDialog();
        fiveView.setFiveNewHand(new NewHandFiveView.OnNewHandFiveListener() {
            @Override
            public void skipSix() {
                fiveView.dismiss();
                SkipSixDialog();
            }
        });
    }
    /**
     * Last guide step. skipFirst restarts the chain at the first dialog. dialogDismis ends the
     * chain and, if notifications are off, asks the server whether to show the notification
     * prompt.
     */
    private void SkipSixDialog() {
        final NewHandSixView sixView = new NewHandSixView(this);
        sixView.showDialog();
        sixView.setSixListener(new NewHandSixView.OnNewHandSixListener() {
            @Override
            public void skipFirst() {
                sixView.dismiss();
                SkipFirstDialog();
            }

            @Override
            public void dialogDismis() {
                sixView.dismiss();
                if(!OSUtils.isNotificationEnabled(H5Activity1.this))checkIfPush();

            }
        });
    }

    /**
     * Umeng page statistics need matching onResume and onPause calls.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //友盟页面统计
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟页面统计
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back first walks the WebView history. With no history left, a press more than 2000 ms after
     * exitTime stores the time, and a press within 2000 ms finishes. For example, presses at 10000
     * ms and 11500 ms: the first sees 10000 minus 0, which exceeds 2000, and stores it; the second
     * sees 1500 and finishes. Both back branches return true, so the system back behaviour never
     * runs; other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {

                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * JavaScript must be enabled for the page to call the bridge at all. The client shows the
     * loading dialog per page load and swaps in the error view on load errors.
     */
    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        //获取webview配置
        WebSettings webSettings = mWebView.getSettings();

        //配置js交互
        webSettings.setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        //设置WebViewClient
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // This overload defers to the default behaviour; only the String overload below
                // applies the host check.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "#####shouldOverrideUrlLoading  url###########" + url);
                // An "http" or "https" URL whose host differs from the host of Api.BASE_URL goes
                // to an ACTION_VIEW intent and returns true to stop the WebView. Same-host URLs
                // and non-http schemes fall through to the default handling.
                if (url.startsWith("http") && !Uri.parse(Api.BASE_URL).getHost().equals(Uri.parse(url).getHost())) {
                    //站外网页交给浏览器打开，js桥只给本站页面用
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Makes the WebView visible again after onReceivedError hid it for an earlier
                // load.
                mWebView.setVisibility(View.VISIBLE);
                Log.d(TAG, "#####onPageFinished###########");
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Clears any error view left from a failed load before the new page starts.
                page_error.setVisibility(View.GONE);
                Log.d(TAG, "#####onPageStarted###########");
                if (loadingDialog != null) {

                    // Resets the text because uploads replace the shared dialog, and their
                    // progress text would otherwise still show.
                    Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(H5Activity1.this, R.anim.loading_animation);
                    TextView textView = (TextView) loadingDialog.findViewById(R.id.tipTextView);
                    textView.setText("努力加载中...");
                    loadingDialog.findViewById(R.id.img).startAnimation(hyperspaceJumpAnimation);
                    loadingDialog.show();
                }
            }

            // This overload hides the WebView and shows the error view. The error view stays until
            // the next onPageStarted, and the WebView stays hidden until a page finishes.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                mWebView.setVisibility(View.INVISIBLE);
                page_error.setVisibility(View.VISIBLE);
                Log.d(TAG, "##### onReceivedError description###########");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                Log.d(TAG, "##### onReceivedHttpError###########");
            }
        });

        // The page reaches callRouter as window.bridge; the name "bridge" and the method signature
        // must match the page's scripts.
        mWebView.addJavascriptInterface(new JsInteraction(), "bridge");
    }

    /**
     * Instance field, so it is set at construction and is ready before any method above logs with
     * it.
     */
    private final String TAG = "MeFragment";

    /**
     * Umeng gets every result first, so login and share results reach it whatever the request
     * code. Only RESULT_OK results go on to the photo flows; a cancelled picker or camera does
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Each successful result gets a new crop target file, so a crop never overwrites an
            // earlier one.
            String fileName = BaseSystem.getPhotoFileName();
            fileCropUri = new File(BaseSystem.getUploadImgPath(), fileName);
            switch (requestCode) {
                case CODE_GALLERY_REQUEST:
                    if (hasSdcard()) {
                        cropImageUri = Uri.fromFile(fileCropUri);
                        Uri newUri = Uri.parse(PhotoUtils.getPath(this, data.getData()));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            newUri = FileProvider.getUriForFile(this, Api.FILE_PROVIDER, new File(newUri.getPath()));
                        }
                        PhotoUtils.cropImageUri(this, newUri, cropImageUri, 1, 1, output_X, output_Y, CODE_RESULT_REQUEST);
                    } else {
                        ToastUtils.showShort(this, "设备没有SD卡！");
                    }
                    break;
                case CODE_CAMERA_REQUEST:
                    cropImageUri = Uri.fromFile(fileCropUri);
                    Log.d(TAG, "#######fileUri.getPath()#######" + fileUri.getPath());
                    // Crops the photo the camera wrote to imageUri, set when the camera was
                    // launched.
                    PhotoUtils.cropImageUri(this, imageUri, cropImageUri, 1, 1, output_X, output_Y, CODE_RESULT_REQUEST);
                    break;
                case CODE_RESULT_REQUEST:
                    // The crop activity wrote into cropImageUri, so its path is the file sent to
                    // the server.
                    headIconUpload(cropImageUri.getPath());
                    break;
                case SHOW_BY_CAMERA:
                    Log.d(TAG, "#######fileUri.getPath()#######" + fileUri.getPath());
                    // "sun" camera photos are uploaded as taken, with no crop step, from the fixed
                    // fileUri file.
                    showOrderUpload(fileUri.getPath(), false);
                    break;
                case SHOW_BY_GALLERY:
                    // "select_result" is the picker's list of paths. Only the first is sent here;
                    // showOrderUpload sends the rest one by one after each success.
                    mShowImgList = data.getStringArrayListExtra("select_result");
                    mUploadIndex = 0;
                    if (mShowImgList != null && mShowImgList.size() > 0) {

                        for (int i = 0; i < mShowImgList.size(); i++) {
                            Log.d(TAG, "#######images#######" + mShowImgList.get(i));
                        }
                        showOrderUpload(mShowImgList.get(mUploadIndex), true);
                    }
                    break;
            }
        }
    }

    /**
     * The stored request code decides which flow resumes once the user answers the permission
     * dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CODE_CAMERA_REQUEST:
            case SHOW_BY_CAMERA:
                // Only grantResults[0] is checked: CAMERA for requests from
                // autoObtainCameraPermission, READ_EXTERNAL_STORAGE for those from
                // autoObtainStoragePermission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (hasSdcard()) {
                        imageUri = Uri.fromFile(fileUri);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            imageUri = FileProvider.getUriForFile(H5Activity1.this, Api.FILE_PROVIDER, fileUri);
                        }
                        // The original requestCode goes to the camera so onActivityResult can tell
                        // a head-icon capture from a "sun" capture.
                        PhotoUtils.takePicture(this, imageUri, requestCode);
                    } else {
                        ToastUtils.showShort(this, "设备没有SD卡！");
                    }
                } else {
                    ToastUtils.showShort(this, "请允许打开相机！！");
                }
                break;
            case CODE_GALLERY_REQUEST:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PhotoUtils.openPic(this, CODE_GALLERY_REQUEST);
                } else {
                    ToastUtils.showShort(this, "请允许打操作SDCard！！");
                }
                break;
            case SHOW_BY_GALLERY:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ImageSelectorUtils.openPhoto(H5Activity1.this, SHOW_BY_GALLERY);
                } else {
                    ToastUtils.showShort(this, "请允许打操作SDCard！！");
                }
                break;
            case CODE_SHARE:
                // The share starts with the saved mUMWeb and sharePlatform whatever the permission
                // results were.
                new ShareAction(this)
                        .withMedia(mUMWeb)
                        .setPlatform(sharePlatform)
                        .setCallback(shareListener)
                        .share();
                break;
            default:
                break;
        }
    }

    /**
     * 自动获取相机权限
     */
    private void autoObtainCameraPermission(int requestCode) {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                ToastUtils.showShort(this, "您已经拒绝过一次");
            }
            String[] mPermissionList = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(this, mPermissionList, requestCode);
        } else {//有权限直接调用系统相机拍照
            if (hasSdcard()) {
                Log.d(TAG, "#######hasSdcard()###########");
                imageUri = Uri.fromFile(fileUri);
                //通过FileProvider创建一个content类型的Uri
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Log.d(TAG, "#####Build.VERSION.SDK_INT >= Build.VERSION_CODES.M#############");
                    imageUri = FileProvider.getUriForFile(H5Activity1.this, Api.FILE_PROVIDER, fileUri);
                } else {
                    Log.d(TAG, "#####Build.VERSION.SDK_INT <Build.VERSION_CODES.M#############");
                }
                PhotoUtils.takePicture(this, imageUri, requestCode);
            } else {
                ToastUtils.showShort(this, "设备没有SD卡！");
            }
        }
    }

    /**
     * 自动获取sdk权限
     */
    private void autoObtainStoragePermission(int requestCode) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == CODE_GALLERY_REQUEST) {
                PhotoUtils.openPic(this, requestCode);
            } else if (requestCode == SHOW_BY_GALLERY) {
                ImageSelectorUtils.openPhoto(H5Activity1.this, SHOW_BY_GALLERY);
            }

        } else {
            String[] mPermissionList = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
            ActivityCompat.requestPermissions(this, mPermissionList, requestCode);
        }

    }


    /**
     * Returns true only for MEDIA_MOUNTED, so storage mounted read-only counts as absent.
     */
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends a multipart form with "uid", added only when the "upload_ico" data is present, and the
     * image as "headico". The file part is added even if the file does not exist; the check only
     * logs. The response goes to h5CallBack.
     */
    private void headIconUpload(String filePath) {
        RequestParams params = new RequestParams();
        if (takePicH5ParaObject != null && takePicH5ParaObject.getData() != null) {
            params.addFormDataPart("uid", takePicH5ParaObject.getData().getUid());
        }

        File file = new File(filePath);
        if (file.exists()) {
            Log.d(TAG, "#######file.exists()######");
        }
        params.addFormDataPart("headico", file);

        HttpRequest.post(Api.UPLOAD_URL, params, new BaseHttpRequestCallback() {

            @Override
            public void onStart() {
                // Replaces the shared loadingDialog with a fresh one, so the field now points at
                // this upload dialog until something replaces it again.
                loadingDialog = createLoadingDialog(H5Activity1.this, "上传中...");
                loadingDialog.show();
            }

            @Override
            public void onResponse(String response, Headers headers) {
                super.onResponse(response, headers);
                Log.d(TAG, "#########onSuccess########" + response);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                h5CallBack(response);

            }

            // On failure the dialog closes, and the page gets no callback.
            @Override
            public void onFailure(int errorCode, String msg) {
                Log.d(TAG, "#########onFailure########" + msg);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onProgress(int progress, long networkSpeed, boolean done) {
                super.onProgress(progress, networkSpeed, done);
                if (loadingDialog != null) {

                    TextView txProgress = (TextView) loadingDialog.findViewById(R.id.tipTextView);
                    // Shows the live percentage, for example "上传中 42%" at progress 42.
                    txProgress.setText("上传中 " + progress + "%");
                }
            }

            @Override
            public void onFinish() {

            }

        });
    }

    /**
     * Posts the device id, model and channel for statistics; every callback is empty, so the
     * result is ignored.
     */
    private void UploadTongJImsg(String imei, String phoneType, String source) {
        RequestParams params = new RequestParams();

        params.addFormDataPart("imei", imei);
        params.addFormDataPart("phone_type", phoneType);
        params.addFormDataPart("source", source);
        HttpRequest.post(Api.TONGJI_URL, params, new BaseHttpRequestCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(String response, Headers headers) {
                super.onResponse(response, headers);
            }

            @Override
            public void onFailure(int errorCode, String msg) {

            }

            @Override
            public void onProgress(int progress, long networkSpeed, boolean done) {
                super.onProgress(progress, networkSpeed, done);

            }

            @Override
            public void onFinish() {

            }

        });
    }

    /**
     * Reports a completed "new_share" by posting the page-supplied id. Any response reloads the
     * page so it can show the new state, and failures are ignored.
     */
    private void activityShare(String uid) {
        RequestParams params = new RequestParams();

        params.addFormDataPart("id", uid);
        HttpRequest.post(Api.ACTIVITYSHARE_URL, params, new BaseHttpRequestCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(String response, Headers headers) {
                super.onResponse(response, headers);
                mWebView.reload();
            }

            @Override
            public void onFailure(int errorCode, String msg) {

            }

            @Override
            public void onProgress(int progress, long networkSpeed, boolean done) {
                super.onProgress(progress, networkSpeed, done);

            }

            @Override
            public void onFinish() {

            }

        });
    }

    /**
     * Asks the server about the given sid. The bind-phone prompt appears only when both "code" and
     * "status" in the response are the string "0".
     */
    private void checkIfBindPhone(String sid) {
        RequestParams params = new RequestParams();

        params.addFormDataPart("sid", sid);
        HttpRequest.post(Api.BINDPHONE_URL, params, new BaseHttpRequestCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(String response, Headers headers) {
                super.onResponse(response, headers);
                JSONObject jsonObject = JSON.parseObject(response);
                String code = jsonObject.getString("code");
                String status = jsonObject.getString("status");
                if (code.equals("0") && status.equals("0")) bindPhone();
            }

            @Override
            public void onFailure(int errorCode, String msg) {

            }

            @Override
            public void onProgress(int progress, long networkSpeed, boolean done) {
                super.onProgress(progress, networkSpeed, done);

            }

            @Override
            public void onFinish() {

            }

        });
    }

    /**
     * Posts an empty form. Here "status" is itself a JSON object, so its text is parsed again for
     * an inner "status". For example, {"code":"0","status":{"status":"1"}} shows the notification
     * prompt, and any other combination does nothing.
     */
    private void checkIfPush() {
        RequestParams params = new RequestParams();

        HttpRequest.post(Api.ISPUSH_URL, params, new BaseHttpRequestCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(String response, Headers headers) {
                super.onResponse(response, headers);
                JSONObject jsonObject = JSON.parseObject(response);
                String code = jsonObject.getString("code");
                String statusJson = jsonObject.getString("status");
                String status = JSON.parseObject(statusJson).getString("status");
                if (code.equals("0") && status.equals("1")) noticePush();
            }

            @Override
            public void onFailure(int errorCode, String msg) {

            }

            @Override
            public void onProgress(int progress, long networkSpeed, boolean done) {
                super.onProgress(progress, networkSpeed, done);

            }

            @Override
            public void onFinish() {

            }

        });
    }

    /**
     * Uploads one image as "sun_pic" with its own loading dialog. With album true, each success
     * advances mUploadIndex and starts the next file. For three images: index 0 succeeds, then 1,
     * then 2, then the index reaches 3, equal to the size, and the chain stops. A failure or a
     * non-"0" status stops the chain, and the later images are not sent.
     */
    private void showOrderUpload(String filePath, boolean album) {
        RequestParams params = new RequestParams();

        File file = new File(filePath);
        if (file.exists()) {
            Log.d(TAG, "#######file.exists()###########");
            Log.d(TAG, "#######file.length()######" + file.length());
        }
        params.addFormDataPart("sun_pic", file);
        HttpRequest.post(Api.SHOW_ORDER_URL, params, new BaseHttpRequestCallback() {

            @Override
            public void onStart() {
                loadingDialog = createLoadingDialog(H5Activity1.this, "上传中...");
                loadingDialog.show();
            }

            @Override
            public void onResponse(String response, Headers headers) {
                super.onResponse(response, headers);
                Log.d(TAG, "#########response########" + response);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                JSONObject jsonObject = JSON.parseObject(response);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                if ("0".equals(status)) {
                    Log.d(TAG, "#########response  parseObject########" + response);
                    // The page gets one callback per successfully uploaded image, carrying that
                    // image's full server response.
                    String callBackUrl = "javascript:" + H5_CALLBACK + "(" + "'" + escapeJs(callBackMethod) + "'" + "," + "'" + escapeJs(response) + "'" + ")";
                    Log.d(TAG, "#########callBackUrl########" + callBackUrl);
                    mWebView.loadUrl(callBackUrl);
                    if (album) {
                        mUploadIndex++;
                        if (mUploadIndex < mShowImgList.size()) {
                            showOrderUpload(mShowImgList.get(mUploadIndex), true);
                        }
                    }
                } else {
                    ToastUtils.showShort(H5Activity1.this, "上传失败" + message);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                Log.d(TAG, "#########onFailure########" + msg);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onProgress(int progress, long networkSpeed, boolean done) {
                super.onProgress(progress, networkSpeed, done);
                if (loadingDialog != null) {

                    TextView txProgress = (TextView) loadingDialog.findViewById(R.id.tipTextView);
                    txProgress.setText("上传中 " + progress + "%");
                }
            }

            @Override
            public void onFinish() {

            }

        });
    }

    /**
     * Forwards the whole server response to the page when "status" is "0". Otherwise it only shows
     * a toast with the server "message", and the page is not called.
     */
    private void h5CallBack(String response) {
        JSONObject jsonObject = JSON.parseObject(response);
        String status = jsonObject.getString("status");
        String message = jsonObject.getString("message");
        if ("0".equals(status)) {

            String callBackUrl = "javascript:" + H5_CALLBACK + "(" + "'" + escapeJs(callBackMethod) + "'" + "," + "'" + escapeJs(response) + "'" + ")";
            Log.d(TAG, "#########callBackUrl########" + callBackUrl);
            mWebView.loadUrl(callBackUrl);
        } else {
            ToastUtils.showShort(this, "上传失败" + message);
        }

    }

    /**
     * 转义后可安全放入js单引号字符串
     */
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
                .replace("%", "\\x25").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }


    public class JsInteraction {

        /***
         * 与 js 交互时用到的方法，在类中必须带 @JavaScriptInterface 注解
         * 参数 一定要跟js代码 中一致
         * @param para
         * @param callBackName
         */
        @JavascriptInterface
        public void callRouter(String para, String callBackName) {
            Log.d(TAG, "##### para###########" + para);
            Log.d(TAG, "##### callBackName###########" + callBackName);
            Gson gson = new Gson();
            // para must be a JSON object. Its "method" value selects the branch, and a missing
            // "method" makes the call do nothing.
            JSONObject jsonObject = JSON.parseObject(para);
            callBackMethod = jsonObject.getString("method");

            if (callBackMethod != null) {


                Log.d(TAG, "#####method###########" + callBackMethod);
                // "upload_ico": fun "pai" takes a photo under CODE_CAMERA_REQUEST; any other fun
                // picks one image under CODE_GALLERY_REQUEST. Both routes end in a crop and
                // headIconUpload.
                if (callBackMethod.equals("upload_ico")) {
                    takePicH5ParaObject = gson.fromJson(para, new TypeToken<H5ParaObject<ParaTakePic>>() {
                    }.getType());
                    Log.d(TAG, "#####h5ParaObject.getMethod()###########" + takePicH5ParaObject.getMethod());
                    Log.d(TAG, "#####h5ParaObject.getData()###########" + takePicH5ParaObject.getData());
                    if ("pai".equals(takePicH5ParaObject.getData().getFun())) {
                        autoObtainCameraPermission(CODE_CAMERA_REQUEST);
                    } else {
                        autoObtainStoragePermission(CODE_GALLERY_REQUEST);
                    }
                } else if (callBackMethod.equals("sun")) {
                    H5ParaObject<ParaShowOrder> h5ParaObject = gson.fromJson(para, new TypeToken<H5ParaObject<ParaShowOrder>>() {
                    }.getType());
                    if ("sun_pai".equals(h5ParaObject.getData().getFun())) {
                        autoObtainCameraPermission(SHOW_BY_CAMERA);
                    } else {
                        autoObtainStoragePermission(SHOW_BY_GALLERY);
                    }
                } else if (callBackMethod.equals("alipay")) {
                    H5ParaObject<ParaAlipay> alipayH5ParaObject = gson.fromJson(para, new TypeToken<H5ParaObject<ParaAlipay>>() {
                    }.getType());

                    // Opens PayActivity with the page's url in the "pay_url" extra.
                    Intent intent = new Intent(H5Activity1.this, PayActivity.class);
                    intent.putExtra("pay_url", alipayH5ParaObject.getData().getUrl());
                    startActivity(intent);
                } else if (callBackMethod.equals("kefu")) {
                    // "kefu" reads the same data shape as the pay branch and opens its url through
                    // ACTION_VIEW.
                    H5ParaObject<ParaAlipay> alipayH5ParaObject = gson.fromJson(para, new TypeToken<H5ParaObject<ParaAlipay>>() {
                    }.getType());
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(alipayH5ParaObject.getData().getUrl())));
                } else if (callBackMethod.equals("other_login")) {
                    H5ParaObject<ParaOtherLogin> paraObject = gson.fromJson(para, new TypeToken<H5ParaObject<ParaOtherLogin>>() {
                    }.getType());
                    // fun picks the platform: "WeChat", "QQ" or "WeiBo" map to WEIXIN, QQ and
                    // SINA. Any other value, or an empty one, starts no login, while mLoginType
                    // still keeps the value.
                    mLoginType = paraObject.getData().getFun();
                    if (!TextUtils.isEmpty(mLoginType)) {
                        if (mLoginType.equals("WeChat")) {
                            UMShareAPI.get(H5Activity1.this).getPlatformInfo(H5Activity1.this, SHARE_MEDIA.WEIXIN, authListener);
                        } else if (mLoginType.equals("QQ")) {
                            UMShareAPI.get(H5Activity1.this).getPlatformInfo(H5Activity1.this, SHARE_MEDIA.QQ, authListener);
                        } else if (mLoginType.equals("WeiBo")) {
                            UMShareAPI.get(H5Activity1.this).getPlatformInfo(H5Activity1.this, SHARE_MEDIA.SINA, authListener);
                        }
                    }
                } else if (callBackMethod.equals("user_identify")) {
                    H5ParaObject<ParaUid> paraObject = gson.fromJson(para, new TypeToken<H5ParaObject<ParaUid>>() {
                    }.getType());
                    // Sets the push alias to the page's uid with sequence number 1.
                    JPushInterface.setAlias(H5Activity1.this.getApplicationContext(), 1, paraObject.getData().getUid());
                    SharedPreferences setting = getSharedPreferences("Flag_info", Context.MODE_PRIVATE);
                    Boolean firstLogin = setting.getBoolean("FirstLogin", true);
                    if (firstLogin) {
                        setting.edit().putBoolean("FirstLogin", false).commit();
                        // Guide dialogs must be built on the main thread, so the chain start is
                        // posted through mHandler.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                SkipFirstDialog();
                            }
                        });

                    }
                } else if (callBackMethod.equals("identify")) {

                    // Runs on the main thread because it calls the WebView. The "imsi" field of
                    // Channel is filled with the IMEI value.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Channel channel = new Channel();
                            channel.setChannel(mApplicationInfo.metaData.getString("UMENG_CHANNEL"));
                            channel.setImsi(SystemUtil.getIMEI(getApplicationContext()));
                            Gson gson = new Gson();
                            String chanleInfo = gson.toJson(channel);
                            Log.d(TAG, "#######chanleInfo######" + chanleInfo);
                            String callBackUrl = "javascript:" + H5_CALLBACK + "(" + "'" + escapeJs(callBackMethod) + "'" + "," + "'" + escapeJs(chanleInfo) + "'" + ")";
                            Log.d(TAG, "#########callBackUrl########" + callBackUrl);
                            mWebView.loadUrl(callBackUrl);
                        }
                    });

                } else if (callBackMethod.equals("get_imsi")) {

                    // Builds the reply on the bridge thread and only posts the loadUrl call to the
                    // main thread. The reply carries only the IMEI, in the "imsi" field.
                    Channel channel = new Channel();
                    channel.setImsi(SystemUtil.getIMEI(getApplicationContext()));
                    String imeiInfo = new Gson().toJson(channel);
                    Log.d(TAG, "#######imeiInfo######" + imeiInfo);
                    String callBackUrl = "javascript:" + H5_CALLBACK + "(" + "'" + escapeJs(callBackMethod) + "'" + "," + "'" + escapeJs(imeiInfo) + "'" + ")";
                    Log.d(TAG, "#########callBackUrl########" + callBackUrl);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.loadUrl(callBackUrl);
                        }
                    });

                } else if (callBackMethod.equals("share")) {
                    H5ParaObject<ParaShare> paraObject = gson.fromJson(para, new TypeToken<H5ParaObject<ParaShare>>() {
                    }.getType());
                    // Clears any uid left by an earlier "new_share" so this share's success does
                    // not call activityShare.
                    uids = null;
                    mUMWeb = new UMWeb(paraObject.getData().getUrl());
                    mUMWeb.setTitle(paraObject.getData().getTitle());
                    mUMWeb.setThumb(new UMImage(H5Activity1.this, R.mipmap.ic_launcher));
                    mUMWeb.setDescription(paraObject.getData().getComment());
                    // getSharePlatform falls back to WEIXIN for unknown or empty values.
                    sharePlatform = getSharePlatform(paraObject.getData().getFun());
                    // From API 23 the share needs WRITE_EXTERNAL_STORAGE and ACCESS_FINE_LOCATION.
                    // Without them a longer list is requested under CODE_SHARE, and the share then
                    // starts from onRequestPermissionsResult. Below 23 it shares at once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(H5Activity1.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(H5Activity1.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            new ShareAction(H5Activity1.this)
                                    .withMedia(mUMWeb)
                                    .setPlatform(sharePlatform)
                                    .setCallback(shareListener)
                                    .share();
                        } else {
                            String[] mPermissionList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE, Manifest.permission.READ_LOGS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SET_DEBUG_APP, Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_APN_SETTINGS};
                            ActivityCompat.requestPermissions(H5Activity1.this, mPermissionList, CODE_SHARE);
                        }
                    } else {
                        new ShareAction(H5Activity1.this)
                                .withMedia(mUMWeb)
                                .setPlatform(sharePlatform)
                                .setCallback(shareListener)
                                .share();
                    }

                } else if (callBackMethod.equals("knock")) {


                    // The counter lives on StoreModule.getInstance() rather than on this activity,
                    // and each "knock" call adds one.
                    StoreModule.getInstance().skipUserCount += 1;

                    // "data" is read as a nested JSON object holding a relative "url" and a "sid".
                    JSONObject data = JSON.parseObject(jsonObject.getString("data"));
                    String url = data.getString("url");
                    String sid = data.getString("sid");
                    // bindPhoneUrl changes only when a url is present, so otherwise the previous
                    // value stays.
                    if (url != null) bindPhoneUrl = Api.BASE_URL + url;
                    // On every fifth knock (5, 10 and so on) the server is asked whether to show
                    // the bind-phone prompt for this sid.
                    if (StoreModule.getInstance().skipUserCount % 5 == 0) {

                        checkIfBindPhone(sid);
                    }
                } else if (callBackMethod.equals("new_share")) {
                    H5ParaObject<ParaActivityShare> paraObject = gson.fromJson(para, new TypeToken<H5ParaObject<ParaActivityShare>>() {
                    }.getType());
                    mUMWeb = new UMWeb(paraObject.getData().getUrl());
                    mUMWeb.setTitle(paraObject.getData().getTitle());
                    mUMWeb.setThumb(new UMImage(H5Activity1.this, R.mipmap.ic_launcher));
                    mUMWeb.setDescription(paraObject.getData().getComment());
                    sharePlatform = getSharePlatform(paraObject.getData().getFun());
                    // Unlike "share", keeps the page's uid so a successful share is reported
                    // through activityShare.
                    uids = paraObject.getData().getUid();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(H5Activity1.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(H5Activity1.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            new ShareAction(H5Activity1.this)
                                    .withMedia(mUMWeb)
                                    .setPlatform(sharePlatform)
                                    .setCallback(shareListener)
                                    .share();
                        } else {
                            String[] mPermissionList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE, Manifest.permission.READ_LOGS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SET_DEBUG_APP, Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_APN_SETTINGS};
                            ActivityCompat.requestPermissions(H5Activity1.this, mPermissionList, CODE_SHARE);
                        }
                    } else {
                        new ShareAction(H5Activity1.this)
                                .withMedia(mUMWeb)
                                .setPlatform(sharePlatform)
                                .setCallback(shareListener)
                                .share();
                    }

                }
            }
        }
    }

    /**
     * 加载loading
     *
     * @param context
     * @param msg
     * @return
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.loading_dialog, null);

        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        tipTextView.setText(msg);
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);

        loadingDialog.setCancelable(true);// 可以用“返回键”取消
        loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        return loadingDialog;

    }

    /**
     * 获取分享的平台
     *
     * @param shareType
     * @return
     */
    private SHARE_MEDIA getSharePlatform(String shareType) {
        SHARE_MEDIA shareMedia = SHARE_MEDIA.WEIXIN;
        if (!TextUtils.isEmpty(shareType)) {
            if (shareType.equals("qq_friend")) {
                shareMedia = SHARE_MEDIA.QQ;
            } else if (shareType.equals("qq_zone")) {
                shareMedia = SHARE_MEDIA.QZONE;
            } else if (shareType.equals("weixin_friend")) {
                shareMedia = SHARE_MEDIA.WEIXIN;
            } else if (shareType.equals("weixin_circle")) {
                shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
            } else if (shareType.equals("weibo")) {
                shareMedia = SHARE_MEDIA.SINA;
            }
        }

        return shareMedia;
    }

    /**
     * Closes the shared dialog only when it exists and is showing, so it can be called from any
     * login callback.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }


    /**
     * 获取SIM卡的IMSI码
     *
     * @param context
     * @return
     */
    public static String getIMSI(Context context) {
        TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
        String imsi = mTelephonyMgr.getSubscriberId();
        return imsi;
    }

    /**
     * nextInt(5) gives 0 to 4, so adding 1 returns a uniform value from 1 to 5 inclusive.
     */
    public static int getSuiji() {
        Random rand = new Random();
        int value = rand.nextInt(5) + 1;
        return value;
    }

}
