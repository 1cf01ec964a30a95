/*
 * Shows one product's coupon details and a paged list of recommended products under it, and adds
 * native ads and coin rewards to both. onCreate reads the "item_id" extra and initViews starts the
 * detail and list requests. Every network callback posts a numbered Message to messageHandler, and
 * the matching branch there updates the views on the main thread. Scrolling the list drives page
 * loading, the back-to-top button and ad loading. The ad loader's callback builds a fake list item
 * and sends it back through messageHandler for insertion. Coin results come back as EventBus
 * events that are handled in the onResponseMsg and onReceiveMsg subscribers.
 */
package com.bradavio.fastpat.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ad4.quad.base.QuadNativeAd;
import cn.com.ad4.quad.listener.QuadNativeAdLoadListener;
import cn.com.ad4.quad.loader.QuadNativeAdLoader;
import cn.com.ad4.quad.sqyhq.QUAD;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.AlibcTaokeParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.model.TradeResult;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.util.Util;
import com.google.gson.JsonSyntaxException;
import com.sq.banner.Banner;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.bradavio.fastpat.MagicCouponApplication;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.adapter.CommodityAdapter3;
import com.bradavio.fastpat.api.DataLoader;
import com.bradavio.fastpat.api.JinbiApi;
import com.bradavio.fastpat.http.AuthCallback;
import com.bradavio.fastpat.http.MainThreadCallback;
import com.bradavio.fastpat.model.BrowseCount;
import com.bradavio.fastpat.model.CommitGoldResult;
import com.bradavio.fastpat.model.CommodityDetailsInfo;
import com.bradavio.fastpat.model.CommodityInfo;
import com.bradavio.fastpat.model.GoldCommitInfo;
import com.bradavio.fastpat.model.ShareInfo;
import com.bradavio.fastpat.utils.AppPrefs;
import com.bradavio.fastpat.utils.DateUtils;
import com.bradavio.fastpat.utils.DeviceUtils;
import com.bradavio.fastpat.utils.DialogUtils;
import com.bradavio.fastpat.utils.GlideImageLoader;
import com.bradavio.fastpat.utils.JsonUtils;
import com.bradavio.fastpat.utils.LogUtils;
import com.bradavio.fastpat.utils.PriceFormatter;
import com.bradavio.fastpat.view.GoldTimerManager;
import com.bradavio.fastpat.view.LoadingDialogHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情
 */
public class CommodityDetailsActivity extends BaseActivity {
    /**
     * Simple class name; onResponseMsg compares it with a result's tag so it only handles browse
     * results that were tagged for this screen.
     */
    private static final String logTag = CommodityDetailsActivity.class.getSimpleName();
    private LinearLayout webContainer,dontquanButton;//图文网页容器，不用券购买
    private SwipeRefreshLayout refreshLayout;//下拉刷新控件
    private ImageView backButton,topButton,collectImage,shareButton;// 返回键//置顶按钮//收藏图标//分享
    private TextView shopNameText,hourText,minuteText,secondText,dayText,timeText,priceText,quanPriceText,nameText,volumeText,moneyText, quanReduceText,oldMoneyText, quanText;//店铺名，时，分，秒，天，截止时间，不用券金额，券后金额，商品名称，销量，现价，券说明，原价，券金额
    private LinearLayout emptyLayout, errorLayout, couponsLayout,recommendLayout,buyButton,detailsLayout,collectButton;//无数据，有数据，领券，商品推荐，领券购买，图文详情，收藏
    private RelativeLayout commodityLayout;
    private RecyclerView recyclerView;// 列表内容控件
    private QuadNativeAd nativeAd;
    private View emptyView, errorView,loadingView,headerView;// 空数据布局，错误布局，加载布局，列表头
    private WebView webView;
    private CommodityAdapter3 adapter;//适配器
    private ScrollView scrollView;
    /**
     * Positions where an ad load has already been started, kept as strings; onScrolled checks it
     * so each position asks for an ad only once.
     */
    private List<String> shownAdPositions=new ArrayList<>();
    /**
     * Backing list for CommodityAdapter3. On the first page, index 0 holds an empty DataBean that
     * stands in for the header view.
     */
    private ArrayList<CommodityInfo.DataBeanX.DataBean> items = new ArrayList<>();// 列表数据
    private LoadingDialogHelper loadingDialog;// 加载对话框
    private CommodityDetailsInfo detailInfo;// 商品详情数据
    private CommodityInfo listInfo;// 推荐列表数据
    private Banner banner;//轮播图
    /**
     * adFlag lets onScrolled set adState to 1 and is turned back on further down the list. adShown
     * means an ad was inserted but not yet reported as shown. canLoadMore blocks a second
     * load-more request until the current page arrives.
     */
    private Boolean adFlag = true,adShown=false,refreshing = true,topButtonShown = true,canLoadMore = true;// 广告加载标识，广告待曝光标识，刷新标识，置顶按钮标识，加载更多标识
    private List<String> imageUrls = new ArrayList<>();
    private ImageView shopLogo,shopImage;//平台图标，店铺图标
    /**
     * adPosition is the list position chosen for the next ad. adCheckPosition is the first visible
     * position when that choice was made. adState picks whether a loaded ad is inserted (1) or
     * replaces an item (2). requestType is 1 for the first page and 3 for load-more.
     */
    private int adTargetPosition,adCheckPosition,adPosition,adState,page,requestType=1,firstVisiblePos=0,collectState,articleId,lastVisibleItem=0,itemCount,nowPosition;//广告目标位置,广告定位,广告位置,广告状态,分页页数,请求类型,第一个可见位置,收藏状态，文章编号,最后可见位置,个数,当前位置
    private boolean firstLoadFlag = true;
    private String itemId,taobaoUrl = "";// 商品ID，淘宝链接
    /**
     * Milliseconds left until the coupon deadline. It is set when the detail arrives and
     * countdownTask takes 1000 off it on each tick.
     */
    private long startTime,countdownMillis;//倒计时剩余毫秒
    private CommodityInfo.DataBeanX.DataBean adItem;//广告item
    private QuadNativeAdLoader adLoader;//广告加载器
    /**
     * messageHandler is built with the no-argument constructor while the activity is created, so
     * it runs on the main looper. `handler` is only assigned in initViews and runs countdownTask.
     */
    private Handler handler,messageHandler = new Handler(){// 信息

        @Override
        public void handleMessage(Message msg) {
            // what 1: the detail response has been parsed into detailInfo. Code 500 shows the
            // empty state and code 200 fills the header.
            if (msg.what == 1) {
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                if(detailInfo==null){
                    return ;
                }
                if (detailInfo.getCode() == 500) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else if(detailInfo.getCode()==200){
                    recommendLayout.setVisibility(View.VISIBLE);
                    // The product cover is the only banner image, added to imageUrls, which
                    // initViews cleared.
                    imageUrls.add(detailInfo.getData().getArticle().getCover());
                    banner.setImageLoader(new GlideImageLoader());
                    banner.setImages(imageUrls);
                    banner.setAutoPlay(true);
                    banner.setDelayTime(3000);
                    banner.setIndicatorGravity(6);
                    banner.start();
                    RequestOptions options = new RequestOptions();
                    options.fitCenter().placeholder(R.mipmap.mcommodity_zwt).error(R.mipmap.mcommodity_zwt);
                    String html="";
                    if (detailInfo.getData().getArticle().getIs_tmall() == 0) {
                        Glide.with(getApplicationContext()).load(R.mipmap.tb).apply(options).into(shopLogo);
                         // The img src is a number. The ImageGetter below parses it with
                         // Integer.parseInt and loads it with ContextCompat.getDrawable, so the
                         // platform icon is drawn inline in front of the title.
                         html="<img src='2130903220'> "+detailInfo.getData().getArticle().getTitle();
                    } else {
                        Glide.with(getApplicationContext()).load(R.mipmap.tm).apply(options).into(shopLogo);
                         html="<img src='2130903238'> "+detailInfo.getData().getArticle().getTitle();
                    }
                    nameText.setText(Html.fromHtml(html, new Html.ImageGetter() {
                        @Override
                        public Drawable getDrawable(String source) {
                            int id = Integer.parseInt(source);
                            Drawable drawable =  ContextCompat.getDrawable(CommodityDetailsActivity.this, id);
                            // The drawable is bounded at its natural width and 2 pixels less than
                            // its natural height, so the icon sits inside the title's line.
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()-2);
                            return drawable;
                        }
                    }, null));
                    collectState = detailInfo.getData().getCollect();// 收藏状态
                    articleId = detailInfo.getData().getArticle().getId();// 文章ID
                    taobaoUrl = detailInfo.getData().getArticle().getUrl_quan() + "";// 领券链接
                    shopNameText.setText(detailInfo.getData().getArticle().getShop_name() + "");// 店铺名
                    // State 0 and state 2 both show the empty heart. A click still treats them
                    // differently in the collect listener below.
                    if (collectState == 0 || collectState == 2) {
                        collectImage.setImageResource(R.mipmap.collection);
                    } else {
                        collectImage.setImageResource(R.mipmap.collection_red);
                    }
                    Date date = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String nowTime = sdf.format(date);
                    // The deadline is in seconds; formatDate turns it into a string in the same
                    // pattern as nowTime, and then both are parsed again. If either parse fails,
                    // the exception is swallowed and countdownMillis keeps its previous value.
                    String deadlineTime = formatDate("yyyy-MM-dd HH:mm:ss", detailInfo.getData().getArticle().getDeadline());
                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Date d1 = sdf2.parse(nowTime);
                        Date d2 = sdf2.parse(deadlineTime);
                        countdownMillis = d2.getTime() - d1.getTime();
                    } catch (Exception e) {
                    }
                    // The first tick runs one second later and takes 1000 off before it displays.
                    // If countdownMillis is 0 or less, it ticks once and does not post itself
                    // again.
                    handler.postDelayed(countdownTask, 1000);
                    timeText.setText(DateUtils.formatRemainingTime(detailInfo.getData().getArticle().getDeadline()) + "");//有效时间
                    String subtitle=detailInfo.getData().getArticle().getSubtitle();
                    priceText.setText("¥" + PriceFormatter.format(detailInfo.getData().getArticle().getPrice_pre()));//多少钱
                    quanPriceText.setText("¥" + PriceFormatter.format(detailInfo.getData().getArticle().getPrice_behind()));
                    volumeText.setText("销量 " + detailInfo.getData().getArticle().getVolume());
                    Glide.with(getApplicationContext()).load(detailInfo.getData().getArticle().getShop_pic()).apply(options).into(shopImage);
                    // Expects a subtitle such as "原价39.9，券后29.9包邮". substring(2, comma) skips the
                    // two leading characters and gives "39.9". comma+3 skips "，券后" and runs up to
                    // the last "包", giving "29.9".
                    if(subtitle.indexOf("原价")!=-1&&subtitle.indexOf("券后")!=-1) {
                        int commaIndex = subtitle.lastIndexOf("，");
                        int shippingIndex = subtitle.lastIndexOf("包");
                        String start = subtitle.substring(2, commaIndex);
                        String end = subtitle.substring(commaIndex + 3, shippingIndex);
                        moneyText.setText("¥ " + end);// 券后价格
                        oldMoneyText.setText("原价 ¥" + start);// 券前价格
                        // Each price is cut to an int before subtracting, so 39.9 and 29.9 give 39
                        // − 29 = 10 and the text reads "10元券".
                        int quanMoney = (int) Double.parseDouble(start) - (int) Double.parseDouble(end);
                        quanText.setText(quanMoney + "元券");
                    }else{
                        oldMoneyText.setVisibility(View.GONE);
                        quanReduceText.setText(subtitle);
                        moneyText.setText(subtitle);
                    }
                    // The image-and-text section is a web page. It only loads when the detail has
                    // at least one image; otherwise the whole section is hidden.
                    if (detailInfo.getData().getImg().size() > 0) {
                        webView.setVisibility(View.VISIBLE);
                        webView.loadUrl(detailInfo.getData().getImgurl());
                    } else {
                        detailsLayout.setVisibility(View.GONE);
                        webView.setVisibility(View.GONE);
                    }
                }
            } else if (msg.what == 2) {
                // what 2: one page of recommendations. obj is null when the server answered 400,
                // but the adapter is still built so that the header shows.
                if (msg.obj != null) {
                    items.addAll((List<CommodityInfo.DataBeanX.DataBean>) msg.obj);// 将获取到的数据加入到列表中
                }
                // On the first page a new adapter is created, with an empty DataBean at index 0 so
                // that positions line up with the header view.
                if (requestType == 1) {
                        CommodityInfo.DataBeanX.DataBean dataBean=new CommodityInfo.DataBeanX.DataBean();
                        items.add(0,dataBean);
                        adapter = new CommodityAdapter3(CommodityDetailsActivity.this,items);
                        recyclerView.setLayoutManager(new LinearLayoutManager(CommodityDetailsActivity.this));
                        adapter.setHeaderView(headerView);
                        recyclerView.setAdapter(adapter);
                    if(listInfo!=null) {
                        // A size of 1 means only the header placeholder is there, so the
                        // recommendation title is hidden and the footer says there is no more.
                        if (items.size() == 1 || listInfo.getData().isToEnd()) {//处理完成列表
                            recommendLayout.setVisibility(View.GONE);
                            adapter.setNoMore(true);
                        } else {
                            recommendLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    }else{
                    // Later pages are already in items through addAll, so a refresh of the
                    // existing adapter is enough.
                    if (adapter != null && listInfo != null) {
                        if (listInfo.getData().isToEnd()) {//处理完成列表
                            adapter.setNoMore(true);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
                // The next page may now be requested from onScrollStateChanged.
                canLoadMore = true;
                if (adapter != null) {
                    // 商品点击打开商详
                    adapter.setListener(new CommodityAdapter3.CommodityClickListener() {
                        @Override
                        public void onItemClick(RecyclerView.ViewHolder holder, int position,int downX,int downY,int upX,int upY) {
                            if (position < items.size()) {
                                // is_album 2 marks an item built from the native ad. The raw touch
                                // coordinates are passed to the ad SDK as strings.
                                if (items.get(position).getIs_album() == 2) {
                                    nativeAd.onAdClick(CommodityDetailsActivity.this, recyclerView,""+downX,""+downY,""+upX,""+upY);
                                    // is_expired is set at random when the ad loads. It is cleared
                                    // after the first reward so that later clicks on the same item
                                    // do not commit coins again.
                                    if(items.get(position).isIs_expired()){
                                        commitBrowseGold();
                                        items.get(position).setIs_expired(false);
                                    }
                                } else {
                                    // Any other item opens a new instance of this same screen for
                                    // that product's item_id.
                                    Intent intent = new Intent(CommodityDetailsActivity.this, CommodityDetailsActivity.class);
                                    intent.putExtra("item_id", items.get(position).getItem_id() + "");
                                    startActivity(intent);
                                }
                            }
                        }
                    });
                }
            }else if (msg.what == 3) {
                // what 3: the ad is inserted only if its chosen position has not scrolled above
                // the first visible row. adShown then lets onScrolled report the impression.
                if (adPosition >= adCheckPosition&&adapter!=null) {
                    adapter.insertItem(adPosition,adItem);
                    adShown=true;
                }
            }else if (msg.what == 4) {
                // what 4: the item at adPosition is replaced by the ad.
                adapter.removeItem(adPosition);
                adapter.insertItem(adPosition,adItem);
            }else if (msg.what == 5) {
                // what 5 and 6 come from the add and remove collect callbacks. collectState is
                // updated here so the next click calls the other endpoint.
                collectState = 1;
                collectImage.setImageResource(R.mipmap.collection_red);
                Toast.makeText(CommodityDetailsActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
            }else if (msg.what == 6) {
                collectState = 0;
                collectImage.setImageResource(R.mipmap.collection);
                Toast.makeText(CommodityDetailsActivity.this, "取消收藏", Toast.LENGTH_SHORT).show();
            }else if (msg.what == 7) {
                recommendLayout.setVisibility(View.GONE);
            }else if (msg.what == 8) {
                // what 8: the detail request failed. The error view becomes a retry that requests
                // the same itemId again.
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                errorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!itemId.equals("")) {
                            loadDetail(itemId);
                        }
                    }
                });
            }
            // The collect click listener is set again after every message. It does nothing until a
            // detail has been loaded.
            if (collectButton != null) {
                collectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (detailInfo != null) {
                            if (collectState == 0) {
                                addCollect(articleId + "");
                            } else if (collectState == 1) {
                                removeCollect(articleId + "");
                            } else {
                                Intent intent =new Intent(MagicCouponApplication.getAppContext(), SplashActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                intent.putExtra("login","login");
                                MagicCouponApplication.getAppContext().startActivity(intent);
                            }
                        }
                    }
                });
            }
        }

    };
    /**
     * Share callbacks. Starting a share asks the server whether the share-coin task applies, and
     * cancelling only shows a toast.
     */
    private UMShareListener shareListener=new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            loadShowQuanStatus();//分享金币任务
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Toast.makeText(CommodityDetailsActivity.this, "取消分享", Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Status "0" means the share task can be credited, so the task_id from the same reply is
     * submitted with reportTask.
     */
    private okhttp3.Callback shareStatusCallback = new AuthCallback() {// 分享任务状态回调函数
        @Override
        public void handleFailure(IOException e, Call call) {
        }

        @Override
        public void handleResponse(String json,String url) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String status = jsonObject.optString("status");
                if(status.equals("0")){
                        reportTask(jsonObject.optInt("task_id"));
                }
            } catch (JsonSyntaxException e) {

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Answer to a task submission. The code is read but nothing is done with it.
     */
    private okhttp3.Callback taskCallback = new AuthCallback() {// 提交任务回调函数
        @Override
        public void handleFailure(IOException e, Call call) {
        }
        @Override
        public void handleResponse(String json,String url) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String code = jsonObject.get("code").toString();
                code.equals("200");
            } catch (JsonSyntaxException e) {

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * A transport failure becomes message 8. A parsed reply, whatever its code, is stored in
     * detailInfo and becomes message 1, because view work has to run on messageHandler.
     */
    private okhttp3.Callback detailCallback = new AuthCallback() {// 加载商品详情回调函数
        @Override
        public void handleFailure(IOException e, Call call) {// 获取失败
            Message message = new Message();
            message.what = 8;
            messageHandler.sendMessage(message);
        }

        @Override
        public void handleResponse(String json,String url) {// 获取成功
            try {
                // A JsonSyntaxException here is swallowed and no message is sent, so the loading
                // view stays.
                detailInfo = JsonUtils.fromJson(json, CommodityDetailsInfo.class);
                    Message message = new Message();// 信息
                    message.what = 1;
                    messageHandler.sendMessage(message);
            } catch (JsonSyntaxException e) {

            }
        }
    };
    /**
     * Page results are passed on as message 2, carrying the page's list in obj. A 400 code sends
     * message 2 with no data so the first-page setup still runs.
     */
    private okhttp3.Callback listCallback = new AuthCallback() {// 加载列表回调函数
        @Override
        public void handleFailure(IOException e, Call call) {
        }

        @Override
        public void handleResponse(String json,String url) {// 加载列表成功
            try {
                JSONObject jsonObject = new JSONObject(json);
                String code = jsonObject.get("code").toString();
                if (code.equals("200")) {
                    // listInfo is replaced by each page. Its isToEnd flag decides whether more
                    // pages are requested.
                    listInfo = JsonUtils.fromJson(json, CommodityInfo.class);
                    if (listInfo.getCode() == 200) {// 如果获取成功
                        Message message = new Message();// 信息
                        message.what = 2;
                        message.obj = listInfo.getData().getData();// 列表数据在主线程加入
                        messageHandler.sendMessage(message);
                    }
                } else if (code.equals("400")) {
                    Message message = new Message();
                    message.what = 2;
                    messageHandler.sendMessage(message);
                }
            } catch (JsonSyntaxException e) {
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Only code 200 updates the heart, through message 5. Failures leave collectState unchanged.
     */
    private okhttp3.Callback addCollectCallback = new AuthCallback() {// 增加收藏回调函数
        @Override
        public void handleFailure(IOException e, Call call) {
        }

        @Override
        public void handleResponse(String json,String url) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String code = jsonObject.get("code").toString();
                if (code.equals("200")) {
                    Message message = new Message();
                    message.what = 5;
                    messageHandler.sendMessage(message);
                }
            } catch (JsonSyntaxException e) {
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Only code 200 clears the heart, through message 6.
     */
    private okhttp3.Callback removeCollectCallback = new AuthCallback(){// 删除收藏回调函数
        @Override
        public void handleFailure(IOException e, Call call) {
        }

        @Override
        public void handleResponse(String json,String url) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String code = jsonObject.get("code").toString();
                if (code.equals("200")) {
                    Message message = new Message();
                    message.what = 6;
                    messageHandler.sendMessage(message);
                }
            } catch (JsonSyntaxException e) {
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Callback for the browse statistic sent by logBrowse. Failures are only logged.
     */
    private okhttp3.Callback browseCallback = new okhttp3.Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            LogUtils.error("user",e.getMessage());
        }
        @Override
        public void onResponse(Call call, Response response) throws IOException {
            String bodyStr = response.body().string();
        }
    };
    /**
     * Shared coin timer widget. onResume binds it to this layout and the scroll, pause and
     * EventBus handlers start, stop and reset it.
     */
    private GoldTimerManager progressView;//倒计时

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Registers with EventBus before initViews starts any request, so coin and count events
        // sent for this screen are not missed. onDestroy unregisters.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commodity_details);
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        itemId = intent.getStringExtra("item_id");
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // GoldTimerManager is a singleton, so it is bound to this activity's progress view again
        // each time the screen comes back to the front.
        progressView = GoldTimerManager.getInstance();
        progressView.bindProgressView(this,R.id.donut_progress);
        progressView.setRunning(true);
    }

    /**
     * Binds the views, starts the detail, browse-count and first-page requests, and installs all
     * listeners and the ad loader. The replies are queued on the main looper, so they are handled
     * only after this method returns.
     */
    private void initViews() {
        // Most product widgets live in the list header, which is inflated separately and then
        // attached by the adapter in message 2.
        headerView = LayoutInflater.from(this).inflate(R.layout.commodity_details_headlayout,null);
        banner =  (Banner) headerView.findViewById(R.id.commodity_banner);
        backButton = (ImageView)findViewById(R.id.commodity_back);
        timeText = (TextView) headerView.findViewById(R.id.text_time);// 截至时间
        detailsLayout = (LinearLayout) headerView.findViewById(R.id.line_xq);// 图文详情
        shopLogo = (ImageView) headerView.findViewById(R.id.shop_logo);//店铺LOGO
        volumeText = (TextView) headerView.findViewById(R.id.commodity_volume);//销量
        shopImage= (ImageView) headerView.findViewById(R.id.shop_img);//店铺图标
        shopNameText = (TextView) headerView.findViewById(R.id.shop_name);//店铺名称
        quanText = (TextView) headerView.findViewById(R.id.commodity_quan);//券金额
        recommendLayout = (LinearLayout) headerView.findViewById(R.id.commodity_Recommend);//商品推荐
        buyButton = (LinearLayout)findViewById(R.id.details_btn);//商品购买
        webContainer= (LinearLayout)headerView.findViewById(R.id.commodity_web_linner);//图文网页容器
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.commodity_pull);//下拉刷新控件
        shareButton= (ImageView) findViewById(R.id.commodity_share);//分享
        nameText= (TextView) headerView.findViewById(R.id.commodity_name);//商品名称
        moneyText= (TextView) headerView.findViewById(R.id.commodity_money);//现价
        quanReduceText= (TextView) headerView.findViewById(R.id.commodity_q_reduce);//商品减免
        oldMoneyText= (TextView) headerView.findViewById(R.id.commodity_oldmoney);//原价
        hourText = (TextView) headerView.findViewById(R.id.time_hour);//小时
        minuteText = (TextView) headerView.findViewById(R.id.time_minute);//分
        secondText = (TextView) headerView.findViewById(R.id.time_second);//秒
        dayText = (TextView) headerView.findViewById(R.id.time_day);//天
        emptyLayout = (LinearLayout) headerView.findViewById(R.id.commodity_zw);// 无数据提示
        commodityLayout= (RelativeLayout) headerView.findViewById(R.id.commodity_linear);// 商品信息布局
        errorLayout = (LinearLayout) headerView.findViewById(R.id.commodity_y);// 有数据布局
        recyclerView = (RecyclerView)findViewById(R.id.commodity_list);// 商品列表
        couponsLayout = (LinearLayout) headerView.findViewById(R.id.Commodity_Coupons);// 领取券按钮
        webView = (WebView) headerView.findViewById(R.id.commodity_web);// 图文
        collectImage= (ImageView)findViewById(R.id.commodity_Collection_img) ;//收藏图标
        topButton= (ImageView)findViewById(R.id.commodity_top);//置顶按钮
        priceText= (TextView)findViewById(R.id.dontquan_money);//不用券金额
        quanPriceText= (TextView)findViewById(R.id.quan_money);//券后金额
        loadingView = findViewById(R.id.layout_loading);// 加载提示
        emptyView = findViewById(R.id.layout_empty);// 空数据提示
        errorView = findViewById(R.id.layout_error);// 错误提示
        dontquanButton = (LinearLayout)findViewById(R.id.dontquan_details_btn);// 不用券购买
        collectButton= (LinearLayout)findViewById(R.id.commodity_Collection);
        handler = new Handler();
        // Pull-to-refresh is turned off, so its listener below never fires from a gesture.
        refreshLayout.setEnabled(false);
        loadDetail(itemId);
        DataLoader.loadBrowseCount();
        page = 1;
        // Paging state is reset before the first page is requested, so message 2 starts from an
        // empty list.
        items.clear();
        imageUrls.clear();
        shownAdPositions.clear();
        loadArticles(itemId, page);// 加载列表
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Detaching and then attaching the WebView makes it the last child of its container.
        webContainer.removeView(webView);
        webContainer.addView(webView);
        WebSettings webSettings = webView.getSettings();
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_dark, android.R.color.holo_orange_dark, android.R.color.holo_green_dark );
        loadingDialog = new LoadingDialogHelper(this, "正在加载...", true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {// 下拉刷新
            @Override
            public void onRefresh() {
                refreshData(true);
            }
        });
        // Every link the page opens is loaded in the same WebView rather than passed to another
        // app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String s) {
                CommodityDetailsActivity.this.webView.loadUrl(s);
                return true;
            }

            @Override
            public void onPageFinished(final WebView webView, String s) {
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        couponsLayout.setOnClickListener(new View.OnClickListener() {// 领取券
            @Override
            public void onClick(View view) {
                openTaobao();
            }
        });

        buyButton.setOnClickListener(new View.OnClickListener() {// 领取券并购买
            @Override
            public void onClick(View view) {
                if (detailInfo != null) {
                    // "Get coupon and buy" opens the coupon link and "buy without coupon" opens
                    // the plain item link. Both write to taobaoUrl first, because openTaobao reads
                    // the field.
                    taobaoUrl = detailInfo.getData().getArticle().getUrl_quan() + "";
                    openTaobao();
                }
            }
        });
        dontquanButton.setOnClickListener(new View.OnClickListener() {// 不用券购买
            @Override
            public void onClick(View view) {
                if(detailInfo != null){
                    taobaoUrl = detailInfo.getData().getArticle().getUrl_item()+"";
                    openTaobao();
                }
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {//分享按钮
            @Override
            public void onClick(View v) {
                if(detailInfo != null){
                    ShareInfo shareInfo = new ShareInfo();
                    shareInfo.setTitle(detailInfo.getData().getArticle().getTitle());
                    shareInfo.setThumbUrl(detailInfo.getData().getArticle().getCover1());
                    // The share text is the subtitle plus a fixed invitation sentence. The app's
                    // process name is added to the share URL as appname.
                    shareInfo.setDescribe(detailInfo.getData().getArticle().getSubtitle()+"，"+"打开（下载）还可以赚钱");
                    shareInfo.setUrl(detailInfo.getData().getShare()+"&appname="+DeviceUtils.getProcessName(CommodityDetailsActivity.this));
                    DialogUtils.share(CommodityDetailsActivity.this,shareInfo,shareListener);
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {// 滑动监听
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState ==RecyclerView.SCROLL_STATE_DRAGGING){
                    progressView.setRunning(true);
                }
                // Load-more fires only when the list is idle, has children and cannot scroll down.
                // It also needs no refresh in progress, no page already pending and a server that
                // has not reported the end.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getChildCount() > 0 && !recyclerView.canScrollVertically(1)) {
                    LogUtils.info("dev", "coupon list has ended");
                    if(!refreshLayout.isRefreshing()&&canLoadMore) {
                        if (listInfo!=null&&!listInfo.getData().isToEnd()) {
                            requestType = 3;// 设置为加载更多
                            page++;
                            refreshData(false);
                            // Blocked until message 2 sets canLoadMore back to true. A failed list
                            // request never sends message 2, so paging stops after a failure.
                            canLoadMore = false;// 禁止下次加载
                        }
                    }
                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                nowPosition = layoutManager.findLastVisibleItemPosition();
                firstVisiblePos = layoutManager.findFirstVisibleItemPosition();//第一个可见位置
                lastVisibleItem=layoutManager.findLastVisibleItemPosition();
                // The top button shows only when the last visible position is exactly 7. It hides
                // again when position 0 comes back into view, which also lets it show once more.
                if (lastVisibleItem==7&&topButtonShown) {
                    topButton.setVisibility(View.VISIBLE);
                    topButtonShown = false;
                    topButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        CommodityDetailsActivity.this.recyclerView.scrollToPosition(0);
                        CommodityDetailsActivity.this.recyclerView.smoothScrollToPosition(0);
                        topButton.setVisibility(View.GONE);
                        }
                    });
                }
                adCheckPosition=firstVisiblePos;
                 // An inserted ad is reported as shown only once, the first time the list has
                 // scrolled to or past its position.
                 if(lastVisibleItem>=adPosition&&adShown&&adPosition>0){
                    try {
                         if (nativeAd != null) {
                             nativeAd.onAdShowed(recyclerView);
                             adShown=false;
                             Log.i("show",adCheckPosition+"");
                         }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                    if(firstVisiblePos==0){
                        topButton.setVisibility(View.GONE);
                        topButtonShown = true;
                    }
                    Log.i("adapterNowPos==========",""+nowPosition);
                itemCount=layoutManager.getItemCount();
                // Ad slots are positions where (pos+3) is a multiple of 10, such as 7, 17 and 27,
                // and only if AppPrefs says ads are on. Example: nowPosition 17 gives 20 % 10 ==
                // 0.
                if ((nowPosition+3)%10==0&&nowPosition!=0&&AppPrefs.getIsAd()==1){
                    adCheckPosition=firstVisiblePos;
                    Log.i("adapterNowPos",""+nowPosition);
                    if (adFlag){
                        adState = 1;
                    }
                    adTargetPosition=nowPosition+2;
                    // Each slot requests once. The load also needs the slot to be at or below the
                    // first visible row and DateUtils.isExpiredOverThreeDays to return true.
                    if(!shownAdPositions.contains(nowPosition+"")){
                         if (adLoader != null) {
                                adPosition=nowPosition;
                            if(adPosition>=adCheckPosition&&DateUtils.isExpiredOverThreeDays()) {
                                adPosition=nowPosition;
                                shownAdPositions.add(nowPosition+"");
                                adLoader.loadAds();// 加载广告
                            }
                        }
                        adFlag= false;// 广告显示标识
                    }
                    }else{
                     // adFlag is turned back on when the first visible position reaches 12, 22, 32
                     // and so on, so the next slot sets adState to 1 again.
                     if ((firstVisiblePos-2)%10==0&&firstVisiblePos>2){
                         adFlag=true;
                     }
                    }
            }
        });

// 创建原生视图广告加载器
      adLoader = QUAD.getNativeAdLoader(this, "YOUR_QUAD_NATIVE_POS_ID", new QuadNativeAdLoadListener() {
          // 原生广告加载成功
          @Override
          public void onAdLoadSuccess(QuadNativeAd quadNativeAd) {
              // On success the ad is kept in nativeAd for click and impression reporting. Its
              // first content image, title and description are copied into a DataBean with
              // is_album 2.
              quadNativeAd.getContent();
              nativeAd=quadNativeAd;
              try {
                  if(adPosition>=adCheckPosition){
                                 adItem=new CommodityInfo.DataBeanX.DataBean();
                                 adItem.setUrl(quadNativeAd.getContent().getJSONArray("contentimg").getString(0));
                                 adItem.setTitle(quadNativeAd.getContent().getString("title"));
                                 adItem.setSubtitle(quadNativeAd.getContent().getString("desc"));
                                 adItem.setId(0);
                                 adItem.setIs_album(2);
                                 // n is in 0..98 and is_expired is set when n is below the scaled
                                 // rate. That flag later decides whether clicking the ad commits
                                 // coins.
                                 Random rnd = new Random();
                                 int n = rnd.nextInt(99);
                                 Double value=Double.valueOf(AppPrefs.getRate())*0.0;
                                 if(n<value){
                                      adItem.setIs_expired(true);
                                 }else{
                                     adItem.setIs_expired(false);
                                  }
                                 // adState picks the message: 3 inserts the ad and 4 replaces the
                                 // item at adPosition. Any other state drops the ad.
                                 if (adState==1) {
                                     Message message = new Message();
                                     message.what = 3;
                                     messageHandler.sendMessage(message);
                                 } else if(adState==2){
                                     Message message = new Message();
                                     message.what = 4;
                                     messageHandler.sendMessage(message);
                                 }
                             }
              } catch (JSONException e) {
                  e.printStackTrace();
              }
          }
          @Override
          public void onAdLoadFailed(int i, String s) {
              Log.e("ad failed: ", String.valueOf(i) + ":" + s);
          }
      });
    }

    /**
     * Only records whether this was a refresh and requests the current page. requestType and page
     * are set by the caller.
     */
    private void refreshData(boolean isRefresh) {
        refreshing = isRefresh;
        loadArticles(itemId, page);// 网络请求列表
    }

    public void loadDetail(String itemId) {
        // The item id is added to the query unencoded. A failure becomes message 8 and a reply
        // becomes message 1.
        JinbiApi.getRequest("https://api.coupon.example/jinbi/getQuanDetail?item_id="+itemId,detailCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stops the countdown so it cannot keep posting itself on `handler` after the screen is
        // gone.
        handler.removeCallbacks(countdownTask);
        // Glide.with(this) is only called on the main thread and before finishing, so it never
        // runs against an activity that is being torn down.
        if (Util.isOnMainThread() && !this.isFinishing()) {
            Glide.with(this).pauseRequests();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(BrowseCount msg) {
        if(msg.getCode() == 200) {
            progressView.setEarnedCount(msg.getTimes());
        }
        if(progressView.getEarnedCount()>=100){
            progressView.reset();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResponseMsg(CommitGoldResult result) {
        if (result.getCode() == 200) {
            if (result.getDes().equals("native4")) {
                DialogUtils.showGetGoldDialog(this, Integer.valueOf(AppPrefs.getCoin()), AppPrefs.getIncomeTypeName(2));
                DataLoader.loadBrowseCount();
            }
        }
        if (result.getDes().equals("browse") && result.getTag().equals(logTag)) {//浏览金币
            progressView.setRunning(true);
            if (result.getCode() == 200) {
                DialogUtils.showGetGoldDialog(this, result.getGold(), AppPrefs.getIncomeTypeName(1));
                DataLoader.loadBrowseCount();
            } else {
                Toast.makeText(this, "金币领取失败", Toast.LENGTH_SHORT).show();
            }
        }
    }


    public void loadShowQuanStatus() {//分享金币接口
        JinbiApi.getRequest("https://api.coupon.example/jinbi/getShowQuanStatus" ,shareStatusCallback);
    }
    public void reportTask(int id) {//提交金币
        JinbiApi.submitTaskById(taskCallback,id+"");
    }

    //  打开淘宝
    public void openTaobao() {
        // Opens the product in the trade SDK's native page with the current taobaoUrl and taoke
        // params, then logs a browse for this itemId. Nothing happens before the detail has
        // loaded.
        if (detailInfo != null) {
            AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.Native, false);
            AlibcPage alibcPage = new AlibcPage(taobaoUrl);
            Map<String, String> map = new HashMap<>();
            map.put("isv_code","appisvcode");
            AlibcTrade.show(CommodityDetailsActivity.this,alibcPage,alibcShowParams, new AlibcTaokeParams("YOUR_TAOKE_PID",null,null),map, new AlibcTradeCallback() {
                @Override
                public void onTradeSuccess(TradeResult tradeResult) {
                }

                @Override
                public void onFailure(int i, String s) {

                }
            });
            logBrowse();
        }
    }

    // 分页加载推荐列表
    public void loadArticles(String itemId, int page) {
        // Recommendations are requested by page number and item id with a fixed sort. The reply
        // goes to listCallback.
        JinbiApi.getRequest("https://api.coupon.example/articles?tag=&page=" + page + "&sort=" +"newcommodity"+ "&cat=&q=&item_id=" +itemId,listCallback);
    }



    private void commitBrowseGold() {//提交金币
        // Reward for an ad click. The coin amount and description come from AppPrefs, and the
        // result is sent as an EventBus event that onResponseMsg handles on the main thread.
        GoldCommitInfo info = new GoldCommitInfo();
        info.setCat_id(2);
        info.setMoney(Integer.valueOf(AppPrefs.getCoin()));
        info.setDescribe(AppPrefs.getIncomeTypeName(2));
        JinbiApi.coinAdd(JsonUtils.toJson(info), new MainThreadCallback() {
            @Override
            public void handleResponse(String json, String url) {
                CommitGoldResult result = JsonUtils.fromJson(json, CommitGoldResult.class);
                // A body that does not parse still produces an event, with code 40000, so
                // onResponseMsg skips the success path instead of getting null.
                if (result == null) {
                    result = new CommitGoldResult();
                    result.setCode(40000);
                }
                result.setDes("native4");
                result.setGold(Integer.valueOf(AppPrefs.getCoin()));
                EventBus.getDefault().post(result);
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The coin timer is paused only for a logged-in user, that is, a non-empty token.
        if (!AppPrefs.getToken().equals("")) {
            progressView.setRunning(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExceptionMsg(Exception e) {
        Toast.makeText(this, "请求失败", Toast.LENGTH_SHORT).show();
    }

    public void addCollect(String id) {//增加收藏
        JinbiApi.getRequest("https://api.coupon.example/jinbicollect/addCollect?article_id="+id ,addCollectCallback);
    }

    public void removeCollect(String id) {//取消收藏
        JinbiApi.getRequest("https://api.coupon.example/jinbicollect/removeCollect?article_id="+id ,removeCollectCallback);
    }

    private void logBrowse() {//记录浏览记录
        // Browse statistic of type "2" for this item, sent whenever the trade page is opened.
        JinbiApi.addStatistic(browseCallback,"2",itemId+"");
    }
//倒计时任务
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // One second is taken off before formatting. The string is split on the full-width
            // colon that formatCountdown puts between days, hours, minutes and seconds.
            countdownMillis = countdownMillis - 1000;
            String format=formatCountdown(countdownMillis);
            String[] countdown=format.split("：");
            for(int i=0;i<countdown.length;i++){
                if(i==0){
                    // Single-digit fields get a leading zero. For example, 90061000 ms becomes
                    // "1：1：1：1" and then shows as 01 01 01 01.
                    if(countdown[0].length()==1){
                        dayText.setText("0"+countdown[0]);
                    }else{
                        dayText.setText(countdown[0]);
                    }
                }
                if(i==1){
                    if(countdown[1].length()==1){
                        hourText.setText("0"+countdown[1]);
                    }else{
                        hourText.setText(countdown[1]);
                    }
                }
                if(i==2){
                    if(countdown[2].length()==1){
                        minuteText.setText("0"+countdown[2]);
                    }else{
                        minuteText.setText(countdown[2]);
                    }
                }
                if(i==3){
                    if(countdown[3].length()==1){
                        secondText.setText("0"+countdown[3]);
                    }else{
                        secondText.setText(countdown[3]);
                    }
                }
            }
            // The task only posts itself again while time remains, so it stops once the deadline
            // has passed.
            if (countdownMillis > 0) {
                handler.postDelayed(this, 1000);
            }
        }
    };
    // 时间格式化将毫秒转换为天（最多显示2）、小时，分钟，秒
    public String formatCountdown(Long millis){
            // Example: 90061000 ms gives 1 day, 1 hour, 1 minute and 1 second, each part taken
            // from what is left after the larger units.
            long days = millis / 86400000L;//天数
            long hours = (millis - 86400000L * days) / 3600000L;//小时数
            long minutes = (millis - 86400000L * days - 3600000L * hours) / 60000L;//分钟数
            long second = (millis - 86400000L * days - 3600000L * hours - 60000L * minutes) / 1000L;//秒数
            // Days shown are capped at 2. The hours are still only the remainder within one day,
            // so 3 days and 5 hours shows as 2：5：0：0.
            if(days>=2){
                days=2;
            }
            return days + "：" + hours + "："+minutes+"："+second;
    }
    /**
     * timestamp is in seconds and is multiplied by 1000 before formatting in the device's default
     * time zone. A value of 0 gives an empty string.
     */
    public static String formatDate(String dateFormat, long timestamp) {
        if (timestamp == 0)
            return "";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        long timeStampMillis = timestamp * 1000;
        Date date = new Date(timeStampMillis);
        String formattedDate = sdf.format(date);
        return formattedDate;
    }

}
