/*
 * Shows one home-tab category as a paged commodity list with pull-to-refresh, load-more at the
 * bottom, and native ads spliced into the list while scrolling. Page requests go through
 * requestPage, and its callback turns each response into a Message for the main-thread handler
 * built in onCreate; that handler fills the shared commodities list, builds the adapters and
 * headers on the first load and only refreshes them afterwards. The category list arrives as a
 * sticky IndexMovingInfo event, which has to be delivered before initViews runs, because the tab's
 * tag and the first request come from it. Scrolling drives both paging (page, hasMore) and ad
 * slots (adInsertPos, adPending, adPositions). Ad clicks may credit coins through commitGold,
 * whose result comes back over EventBus.
 */
package com.bradavio.fastpat.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ad4.quad.base.QuadNativeAd;
import cn.com.ad4.quad.listener.QuadNativeAdLoadListener;
import cn.com.ad4.quad.loader.QuadNativeAdLoader;
import cn.com.ad4.quad.sqyhq.QUAD;

import com.google.gson.JsonSyntaxException;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.adapter.CommodityAdapter;
import com.bradavio.fastpat.adapter.FreeShippingAdapter;
import com.bradavio.fastpat.adapter.RankingAdapter;
import com.bradavio.fastpat.adapter.SecTagsAdapter;
import com.bradavio.fastpat.activity.CommodityDetailsActivity;
import com.bradavio.fastpat.activity.HomeLabelActivity;
import com.bradavio.fastpat.activity.HomeSecActivity;
import com.bradavio.fastpat.activity.SpecialActivity;
import com.bradavio.fastpat.activity.WebActivity;
import com.bradavio.fastpat.api.DataLoader;
import com.bradavio.fastpat.api.JinbiApi;
import com.bradavio.fastpat.http.AuthCallback;
import com.bradavio.fastpat.http.MainThreadCallback;
import com.bradavio.fastpat.model.CommitGoldResult;
import com.bradavio.fastpat.model.CommodityInfo;
import com.bradavio.fastpat.model.GoldCommitInfo;
import com.bradavio.fastpat.model.GoldTimerEvent;
import com.bradavio.fastpat.model.IndexMovingInfo;
import com.bradavio.fastpat.utils.AppPrefs;
import com.bradavio.fastpat.utils.DateUtils;
import com.bradavio.fastpat.utils.DialogUtils;
import com.bradavio.fastpat.utils.JsonUtils;
import com.bradavio.fastpat.utils.LogUtils;
import com.bradavio.fastpat.utils.ToastUtils;
import com.bradavio.fastpat.view.LoadingDialogHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.Call;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class CommodityListFragment2 extends Fragment {
    /**
     * Argument key for the tab index; the value is stored as a Serializable Integer and cast back
     * to int in onCreate.
     */
    public static String TAB_KEY = "tab_fragment";
    private View rootView, loadingView, errorView, headerView, secTagsView;
    private RecyclerView commodityList, rankingList, todayList;
    private CommodityInfo commodityInfo;
    private CommodityAdapter commodityAdapter;
    private SwipeRefreshLayout refreshLayout;
    private Handler handler = null;
    /**
     * page is the next page to ask for: it starts at 1, is reset to 1 by a pull refresh or a tap
     * on the error view, and grows by one after each successful response.
     */
    private int page = 1, loadState = 0, firstVisiblePos = 0;//loadstate标记请求类型 0初次加载 2下拉刷新 3分页加载
    private String tag;
    private GoldTimerEvent timerEvent;
    private boolean firstLoad = true;
    private IndexMovingInfo indexInfo;
    /**
     * tagPosition indexes indexInfo's category list, and 0 selects the plain layout without tag
     * grid, ranking or free-shipping blocks; lastVisiblePos2 holds the same value as
     * lastVisiblePos and drives back-to-top and ad impression checks.
     */
    private int tagPosition, lastVisiblePos2 = 0;
    private View emptyView, rankingHeaderView, todayHeaderView, secTagsContainer;
    private RankingAdapter rankingAdapter;
    private FreeShippingAdapter freeShippingAdapter;
    private LoadingDialogHelper loadingDialog;
    private GridView secTagsGrid;
    private SecTagsAdapter secTagAdapter;
    private Context context;
    private TextView rankingTitle, rankingMore, todayTitle, todayNum, todayHint;
    private LinearLayout freeShippingLayout;
    /**
     * 预计的广告插入位置
     */
    private int adPreloadPos;
    /**
     * List position for the next ad, two rows past the visible position that triggered the
     * request; both the insert (message 3) and the replace (message 4) use it, and the impression
     * is reported once scrolling reaches it.
     */
    private int adInsertPos;
    private int adLoadMode;//标记广告请求类型 1广告位插入 2广告位更换
    private QuadNativeAdLoader adLoader;//原生广告加载器
    private QuadNativeAd nativeAd;//原生广告
    /**
     * First visible position seen on the latest downward scroll; an ad is requested and built only
     * when its slot is at or below this, so it is never placed above the screen.
     */
    private int visibleStart;
    /**
     * Entries are the triggering last-visible position as text, e.g. "7" for an ad at 9, not the
     * insert position; the set is cleared whenever page one reloads with data.
     */
    private List<String> adPositions = new ArrayList<>();//用于标记已请求过广告的位置
    /**
     * Payload of the latest page-one response; the ranking and free-shipping headers read their
     * data from it, so later pages don't change those headers.
     */
    private CommodityInfo.DataBeanX commodityData;
    /**
     * adAllowed lets a trigger set adLoadMode to 1; adPending marks an inserted ad whose
     * impression is not yet reported; backToTopVisible keeps the button listener from being set on
     * every scroll event; hasMore lets only one load-more run until a later response succeeds;
     * refreshing is true for the first load and pull refresh, false for load-more.
     */
    private Boolean adAllowed = true, refreshing = true, adPending = false, backToTopVisible = true, hasMore = true;
    private ImageView backToTopView;
    /**
     * Row built from the last loaded native ad, marked with is_album 2; the same object is what
     * page one puts into its first three slots and what messages 3 and 4 insert.
     */
    private CommodityInfo.DataBeanX.DataBean adItem;

    /**
     * Factory that carries the tab index in the arguments bundle, so it is restored with the
     * fragment.
     */
    public static CommodityListFragment2 newInstance(int tab) {
        CommodityListFragment2 commodityListFragment = new CommodityListFragment2();
        Bundle bundle = new Bundle();
        bundle.putSerializable(TAB_KEY, tab);
        commodityListFragment.setArguments(bundle);
        return commodityListFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getSerializable gives back the boxed Integer put in by newInstance; the cast unboxes
            // it.
            tagPosition = (int) getArguments().getSerializable(TAB_KEY);//获取当前位置
        }
        // Registering here, before onCreateView, lets an already posted sticky IndexMovingInfo
        // reach onReceiveMessage first, so initViews can read indexInfo.
        EventBus.getDefault().register(this);
        // Created on the main thread with no Looper argument, so it is bound to the main looper;
        // the network callback and the ad listener post here so all view and list changes run on
        // the UI thread. Codes: 1 page data, 3 insert ad, 4 replace ad, 5 request failure, 6
        // unparsable response.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // The answer this message brings; a later answer may have replaced the field by now.
                    commodityInfo = (CommodityInfo) msg.obj;
                    // Stops any running fling before the backing list is changed below.
                    commodityList.stopScroll();
                    // Only load-more calls refresh(false), so its answers get state 3 and take the
                    // notify branch below; a pull refresh keeps 2 and the first load keeps 0.
                    if (!refreshing) {
                        loadState = 3;
                    }
                    // toEnd from the server marks the last page, and the adapter is told there is
                    // nothing more to load.
                    if (commodityInfo.getData().isToEnd()) {
                        if (commodityAdapter != null) {
                            commodityAdapter.setNoMore(true);
                        }
                    }
                    // Page one replaces the list: old rows and the record of used ad slots go, and
                    // three copies of adItem take positions 0 to 2 ahead of the data. An empty
                    // page one leaves the old list as it was.
                    if (page == 1) {//第一页数据前插入空广告位
                        if (commodityInfo.getData().getData().size() > 0) {
                            commodities.clear();
                            adPositions.clear();
                            commodities.add(0, adItem);//插入空广告位
                            commodities.add(1, adItem);
                            commodities.add(2, adItem);
                        }
                    }
                    // Later pages only append, so the positions of earlier rows and of any
                    // inserted ads stay the same.
                    commodities.addAll(commodityInfo.getData().getData());
                    if (page == 1) {
                        commodityData = commodityInfo.getData();
                    }
                    // Advancing here makes the next refresh(false) ask for the following page;
                    // e.g. once page 1 has loaded, page is 2.
                    page++;
                    errorView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    hideLoading();
                    // Only an empty first load shows the empty view; an empty later page goes to
                    // the else branch and just refreshes the list.
                    if (commodityInfo.getData().getData().size() == 0 && loadState == 0) {
                        loadingView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        // The first successful load builds the tag grid, headers, listeners and
                        // main adapter once; later loads reuse them.
                        if (loadState == 0) {
                            emptyView.setVisibility(View.GONE);
                            // Tab 0 hides the tag grid; any other tab fills the grid from its own
                            // category entry and the ranking and free-shipping lists from
                            // commodityData.
                            if (tagPosition != 0) {
                                secTagAdapter = new SecTagsAdapter(context, indexInfo.getData().getArticleCat().get(tagPosition));
                                secTagsGrid.setAdapter(secTagAdapter);
                                secTagsContainer.setVisibility(View.VISIBLE);
                                LinearLayoutManager rankingManager = new LinearLayoutManager(context);
                                rankingManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                                rankingList.setLayoutManager(rankingManager);
                                rankingAdapter = new RankingAdapter(context, commodityData);
                                rankingList.setAdapter(rankingAdapter);
                                rankingTitle.setText("今日爆款");
                                rankingMore.setText("查看排行榜");
                                LinearLayoutManager todayManager = new LinearLayoutManager(context);
                                todayManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                                todayList.setLayoutManager(todayManager);
                                freeShippingAdapter = new FreeShippingAdapter(context, commodityData);
                                todayList.setAdapter(freeShippingAdapter);
                                String today = "9.9包邮";
                                todayTitle.setText(today);
                                // Total count of free-shipping items from page one, shown with the
                                // item suffix.
                                String shippingNum = commodityData.getFree_shipping_total() + "件";
                                todayNum.setText(shippingNum);
                                // Opens the sub-category list for the tapped tag, passing its cat2
                                // value as text and this tab's tag name.
                                secTagsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        Intent intent = new Intent(getActivity(), HomeSecActivity.class);
                                        intent.putExtra("sec_tag", indexInfo.getData().getArticleCat().get(tagPosition).getSec_tags().get(position).getCat2() + "");
                                        intent.putExtra("tag", tag);
                                        startActivity(intent);
                                    }
                                });
                                // Ranking items with is_album 1 are specials: their id is posted
                                // on EventBus and SpecialActivity opens with id and title; any
                                // other item opens the detail page with tag "all".
                                rankingAdapter.setListener(new RankingAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                                        if (commodityData.getRanking_data().get(position).getIs_album() == 1) {
                                            EventBus.getDefault().post(commodityData.getRanking_data().get(position).getId());
                                            Intent rankingIntent = new Intent(getActivity(), SpecialActivity.class);
                                            rankingIntent.putExtra("special_id", commodityData.getRanking_data().get(position).getId());
                                            rankingIntent.putExtra("special_name", commodityData.getRanking_data().get(position).getTitle());
                                            startActivity(rankingIntent);
                                        } else {
                                            Intent intent = new Intent(getActivity(), CommodityDetailsActivity.class);
                                            intent.putExtra("item_id", commodityData.getRanking_data().get(position).getItem_id() + "");
                                            intent.putExtra("tag", "all");
                                            startActivity(intent);
                                        }

                                    }
                                });

                                // The header tap posts indexInfo as a sticky event so
                                // HomeLabelActivity can read the categories after it starts, then
                                // opens it with this tab's index.
                                rankingHeaderView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        EventBus.getDefault().postSticky(indexInfo);
                                        Intent rankingIntent = new Intent(getActivity(), HomeLabelActivity.class);
                                        rankingIntent.putExtra("special_name", "排行榜");
                                        rankingIntent.putExtra("tag", tagPosition);
                                        startActivity(rankingIntent);
                                    }
                                });

                                // Same split as the ranking list: is_album 1 opens the special,
                                // anything else the commodity detail page.
                                freeShippingAdapter.setListener(new FreeShippingAdapter.FreeShippingClickListener() {
                                    @Override
                                    public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                                        if (commodityData.getFree_shipping_data().get(position).getIs_album() == 1) {
                                            EventBus.getDefault().post(commodityData.getFree_shipping_data().get(position).getId());
                                            Intent todayIntent = new Intent(getActivity(), SpecialActivity.class);
                                            todayIntent.putExtra("special_id", commodityData.getFree_shipping_data().get(position).getId());
                                            todayIntent.putExtra("special_name", commodityData.getFree_shipping_data().get(position).getTitle());
                                            startActivity(todayIntent);
                                        } else {
                                            Intent freeShippingIntent = new Intent(getActivity(), CommodityDetailsActivity.class);
                                            freeShippingIntent.putExtra("item_id", commodityData.getFree_shipping_data().get(position).getItem_id() + "");
                                            freeShippingIntent.putExtra("tag", "all");
                                            startActivity(freeShippingIntent);
                                        }
                                    }
                                });

                                freeShippingLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        EventBus.getDefault().postSticky(indexInfo);
                                        Intent freeShippingIntent = new Intent(getActivity(), HomeLabelActivity.class);
                                        freeShippingIntent.putExtra("special_name", "9.9包邮");
                                        freeShippingIntent.putExtra("tag", tagPosition);
                                        startActivity(freeShippingIntent);
                                    }
                                });
                            } else {
                                secTagsContainer.setVisibility(View.GONE);
                            }

                            // The adapter is given the commodities list itself, so later addAll
                            // calls only need notifyDataSetChanged. Header, second header and
                            // footer are added before setAdapter.
                            commodityAdapter = new CommodityAdapter(context, commodities);
                            commodityAdapter.setNoMore(commodityInfo.getData().isToEnd());
                            commodityList.setLayoutManager(new LinearLayoutManager(getActivity()));
                            commodityAdapter.addHeaderView(secTagsView);
                            commodityAdapter.addSecondHeaderView(rankingHeaderView);
                            commodityAdapter.addFooterView(todayHeaderView);
                            commodityList.setAdapter(commodityAdapter);
                            loadingView.setVisibility(View.GONE);
                        } else if (commodityAdapter != null) {
                            // Refresh and load-more path: the list changed in place and the
                            // ranking header is rebuilt from commodityData. Setting hasMore back
                            // to true lets the next bottom-of-list stop trigger another page.
                            commodityAdapter.notifyDataSetChanged();
                            rankingAdapter = new RankingAdapter(context, commodityData);
                            rankingList.setAdapter(rankingAdapter);
                            rankingAdapter.notifyDataSetChanged();
                            hasMore = true;
                        }
                        // The touch listener is set again after every successful load; it reads
                        // commodities at the adapter position it is given.
                        if (commodityAdapter != null) {
                            commodityAdapter.setOnCommodityTouchListener(new CommodityAdapter.OnCommodityTouchListener() {
                                @Override
                                public void onItemTouch(RecyclerView.ViewHolder holder, int position, int downX, int downY, int upX, int upY) {
                                    // is_album 1 is a special: an empty url opens SpecialActivity,
                                    // any other url opens it in WebActivity. 2 is a native ad row,
                                    // and any other value is a plain commodity.
                                    if (commodities.get(position).getIs_album() == 1) {
                                        if (commodities.get(position).getUrl().equals("")) {
                                            EventBus.getDefault().post(commodities.get(position).getId());
                                            Intent intent = new Intent(getActivity(), SpecialActivity.class);
                                            intent.putExtra("special_id", commodities.get(position).getId());
                                            intent.putExtra("special_name", commodities.get(position).getTitle());
                                            startActivity(intent);
                                        } else {
                                            Intent intent = new Intent(getActivity(), WebActivity.class);
                                            intent.putExtra("title", "活动详情");
                                            intent.putExtra("url", commodities.get(position).getUrl());
                                            startActivity(intent);
                                        }
                                    } else if (commodities.get(position).getIs_album() == 2) {
                                        // Reports the click to the ad SDK with the touch-down and
                                        // touch-up coordinates as strings; nativeAd is the last ad
                                        // loaded, the one adItem was built from.
                                        nativeAd.onAdClick(getActivity(), commodityList, downX + "", downY + "", upX + "", upY + "");
                                        // An ad row flagged expired pays coins once: commitGold
                                        // runs and the flag is cleared, so a second tap on the
                                        // same row pays nothing.
                                        if (commodities.get(position).isIs_expired()) {
                                            commitGold();
                                            commodities.get(position).setIs_expired(false);
                                        }
                                    } else {
                                        Intent intent = new Intent(getActivity(), CommodityDetailsActivity.class);
                                        intent.putExtra("item_id", commodities.get(position).getItem_id() + "");
                                        intent.putExtra("tag", tag);
                                        startActivity(intent);
                                    }
                                }
                            });
                        }
                    }
                } else if (msg.what == 3) {
                    //广告位插入
                    if (adInsertPos <= commodities.size()) {
                        // Marks the new ad as not yet seen, so onScrolled reports the impression
                        // once the insert position is on screen. The size check above keeps the
                        // insert position inside the list.
                        adPending = true;
                        commodityAdapter.insertItem(adInsertPos, adItem);//插入广告
                    }
                } else if (msg.what == 4) {
                    // Replace mode: the row at adInsertPos is removed and the fresh adItem put in
                    // its place.
                    commodityAdapter.removeItem(adInsertPos);//先销毁当前广告位
                    commodityAdapter.insertItem(adInsertPos, adItem);//更换广告位
                } else if (msg.what == 5) {
                    // Failure path: clears both spinners and shows the error view; tapping it
                    // restarts from page one.
                    hideLoading();
                    loadingView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With page back at 1 the handler treats the answer as a fresh page
                            // one and clears and refills the list.
                            page = 1;
                            requestPage(1);
                            loadingView.setVisibility(View.VISIBLE);
                            errorView.setVisibility(View.GONE);
                        }
                    });
                } else if (msg.what == 6) {
                    // Reached when the response can't be parsed as JSON.
                    loadingView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the bus stops delivering to this fragment
        // once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once per fragment instance and returned again on later calls;
        // onDestroyView detaches it so it can be re-added.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.home_otherfragment_layout, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    protected void initViews(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.home_pull);
        commodityList = (RecyclerView) view.findViewById(R.id.commodity_list);
        // Header and footer layouts are inflated without a parent because the commodity adapter
        // adds them to the list itself.
        rankingHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.home_rankinglist_layout, null);
        todayHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.home_todaylist_layout, null);
        secTagsView = LayoutInflater.from(getActivity()).inflate(R.layout.sectags_grid, null);
        secTagsGrid = secTagsView.findViewById(R.id.home_sec_grid);
        loadingView = view.findViewById(R.id.layout_loading);
        todayList = todayHeaderView.findViewById(R.id.today_list);
        rankingTitle = rankingHeaderView.findViewById(R.id.special_name);
        rankingMore = rankingHeaderView.findViewById(R.id.ranking_name);
        todayTitle = todayHeaderView.findViewById(R.id.special_name);
        todayNum = todayHeaderView.findViewById(R.id.today_num);
        freeShippingLayout = todayHeaderView.findViewById(R.id.today_liner);
        emptyView = view.findViewById(R.id.layout_empty);
        errorView = view.findViewById(R.id.layout_error);
        secTagsContainer = secTagsView.findViewById(R.id.lin_view);
        rankingList = rankingHeaderView.findViewById(R.id.special_list);
        backToTopView = view.findViewById(R.id.other_top);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_dark, android.R.color.holo_orange_dark, android.R.color.holo_green_dark);

        loadingDialog = new LoadingDialogHelper(getActivity(), "正在加载...", true);
        // Timer event tagged with the host activity's class name; a fresh one is posted each time
        // scrolling stops.
        timerEvent = new GoldTimerEvent("OtherCommodity", true, getActivity().getClass().getSimpleName());


        // Starts from an empty list in the first-load state, so the first response builds the
        // adapters.
        commodities.clear();
        loadState = 0;
        // Without indexInfo, or with a tab index beyond the category count, no tag is set and no
        // first request is sent.
        if (indexInfo != null && tagPosition < indexInfo.getData().getArticleCat().size()) {
            //判断indexInfo不能为null 否则可能会空指针
            tag = indexInfo.getData().getArticleCat().get(tagPosition).getName();
            requestPage(1);
        }


        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe is a full refresh from page one.
                refresh(true);
            }
        });

        // One loader serves every ad slot; each loadAds call answers on this listener, which turns
        // the ad into adItem and passes the insert or replace to the handler.
        adLoader = QUAD.getNativeAdLoader(getActivity(), "YOUR_AD_SLOT_ID",
                new QuadNativeAdLoadListener() {

                    @Override
                    public void onAdLoadSuccess(QuadNativeAd ad) {
                        // Kept for onAdShowed and onAdClick, which both report against the latest
                        // loaded ad.
                        nativeAd = ad;
                        try {
                            // If the user has already scrolled past the slot, the ad is not turned
                            // into a row.
                            if (adInsertPos >= visibleStart) {
                                adItem = new CommodityInfo.DataBeanX.DataBean();
                                // The first content image goes into the url field, title and desc
                                // into title and subtitle; a missing key throws JSONException and
                                // the ad is skipped.
                                adItem.setUrl(ad.getContent().getJSONArray("contentimg").getString(0));
                                adItem.setTitle(ad.getContent().getString("title"));
                                adItem.setSubtitle(ad.getContent().getString("desc"));
                                // is_album 2 is what the touch listener reads as an ad row.
                                adItem.setId(0);
                                adItem.setIs_album(2);
                                Random random = new Random();
                                int ran = random.nextInt(99);
                                if (ran < Double.valueOf(AppPrefs.getRate()) * 0) {
                                    adItem.setIs_expired(true);
                                } else {
                                    adItem.setIs_expired(false);
                                }
                                // adLoadMode 1 posts message 3 (insert) and 2 posts message 4
                                // (replace); any other value builds adItem but changes no row.
                                if (adLoadMode == 1) {
                                    Message msgInsert = new Message();
                                    msgInsert.what = 3;
                                    handler.sendMessage(msgInsert);
                                } else if (adLoadMode == 2) {
                                    Message msgChange = new Message();
                                    msgChange.what = 4;
                                    handler.sendMessage(msgChange);
                                }
                            }
                        } catch (
                                JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdLoadFailed(int errorCode, String errorMessage) {
                        // A failed load is only logged; the slot stays in adPositions, so the same
                        // trigger position is not asked for again.
                        Log.e("ad failed: ", errorCode + ":" + errorMessage);
                    }
                });


        // The idle state handles the coin timer and load-more; onScrolled handles back-to-top and
        // the ad slots.
        commodityList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // RecyclerView 已经滚动停止，且用户不再触碰屏幕
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    timerEvent = new GoldTimerEvent("OtherCommodity", true, getActivity().getClass().getSimpleName());
                    EventBus.getDefault().post(timerEvent);
                    // canScrollVertically(1) being false means the bottom is reached; the child
                    // count check leaves an empty list out.
                    if (recyclerView.getChildCount() > 0 && !recyclerView.canScrollVertically(1)) {
                        LogUtils.debug("devlog", "coupon list has ended");
                        // Clearing hasMore makes repeated idle states at the bottom send a single
                        // request until a later successful load sets it back.
                        if (!refreshLayout.isRefreshing() && hasMore) {
                            refresh(false);
                            hasMore = false;
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisiblePos = layoutManager.findLastVisibleItemPosition();
                firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
                Log.i("adapterNowPos==========", lastVisiblePos + "");
                itemCount = layoutManager.getItemCount();
                lastVisiblePos2 = layoutManager.findLastVisibleItemPosition();
                // The button appears when the last visible position is exactly 10, and its
                // listener is attached once per showing.
                if (lastVisiblePos2 == 10) {
                    if (backToTopVisible) {
                        backToTopView.setVisibility(View.VISIBLE);
                        backToTopVisible = false;
                        backToTopView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // An instant jump to the top followed by a smooth scroll to the
                                // same position.
                                commodityList.scrollToPosition(0);
                                commodityList.smoothScrollToPosition(0);
                                backToTopView.setVisibility(View.GONE);
                            }
                        });
                    }
                }
                // Back at the top the button hides and may be shown again.
                if (firstVisiblePos == 0) {
                    backToTopView.setVisibility(View.GONE);
                    backToTopVisible = true;
                }
                // Ad slot logic runs only while scrolling down.
                if (dy > 0) {
                    visibleStart = firstVisiblePos;
                    // The impression is reported once the inserted ad's position is at or before
                    // the last visible row; clearing adPending makes it reported once per insert.
                    if (lastVisiblePos2 >= adInsertPos && adPending) {
                        if (adPending && adInsertPos > 0) {
                            try {
                                if (nativeAd != null) {
                                    nativeAd.onAdShowed(commodityList);
                                    adPending = false;
                                    Log.i("show", visibleStart + "");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Triggers at last-visible positions 7, 17, 27 and so on, since (7 + 3) % 10
                    // == 0; the ad goes two rows further, e.g. last visible 17 gives adInsertPos
                    // 19.
                    if ((lastVisiblePos + 3) % 10 == 0 && lastVisiblePos != 0) {
                        Log.i("adapterNowPos", lastVisiblePos + "");
                        if (adAllowed) {
                            adLoadMode = 1;
                        }
                        adPreloadPos = lastVisiblePos + 2;
                        // Each trigger position is used once until page one reloads; it is
                        // recorded even when no request goes out below.
                        if (!adPositions.contains("" + lastVisiblePos)) {//若当前广告位没插入过
                            if (adLoader != null) {
                                adInsertPos = lastVisiblePos + 2;//记录插入位置
                                adPositions.add(lastVisiblePos + "");//存入当前广告位位置
                                if (adInsertPos >= visibleStart) {
                                    // An ad is asked for only when
                                    // DateUtils.isExpiredOverThreeDays() is true and the slot is
                                    // not above the screen.
                                    if (DateUtils.isExpiredOverThreeDays())
                                        adLoader.loadAds();//请求广告
                                }
                            }
                            // adLoadMode stays as it is until the first visible row reaches 12, 22
                            // and so on, where the else branch sets adAllowed again.
                            adAllowed = false;
                        }
                    } else if ((firstVisiblePos - 2) % 10 == 0 && firstVisiblePos > 2) {
                        adAllowed = true;
                    }

                }
            }
        });
    }

    /**
     * true: pull refresh from page one with loadState 2, showing the loading dialog only when the
     * swipe spinner isn't already up. false: load-more of the current page number, which already
     * points past the last loaded page.
     */
    private void refresh(boolean state) {
        refreshing = state;
        if (state) {
            page = 1;
            loadState = 2;
            if (!refreshLayout.isRefreshing()) {
                loadingDialog.show();
            }
        }
        requestPage(page);
    }


    /**
     * Builds the list query from this tab's tag, the page and the stored sex preference and sends
     * it through JinbiApi, with pageCallback receiving the answer. The parameter shadows the
     * field, so the field page is not changed here.
     */
    public void requestPage(int page) {
        String url = "https://api.example/articles?tag=" + tag + "&page=" + page + "&sort=newcommodity&cat=&q=&sec_tag=&sex=" + AppPrefs.getSex();
        Log.i("mypage", url);
        JinbiApi.getRequest(url, pageCallback);
    }

    /**
     * The callback touches no views; each outcome becomes a Message for the handler, and a network
     * failure gives 5.
     */
    private okhttp3.Callback pageCallback = new AuthCallback() {
        @Override
        public void handleFailure(IOException e, Call call) {
            Message message = new Message();
            message.what = 5;
            handler.sendMessage(message);
        }

        @Override
        public void handleResponse(String responseString, String url) {
            try {
                // This also writes the shared commodityInfo field, but the handler takes the value
                // from msg.obj.
                commodityInfo = JsonUtils.fromJson(responseString, CommodityInfo.class);
                Message message = new Message();
                // Code 200 with data gives 1; any other code or missing data counts as failure,
                // e.g. code 500 shows the error view.
                message.what = commodityInfo.getCode() == 200 && commodityInfo.getData() != null ? 1 : 5;
                message.obj = commodityInfo;
                handler.sendMessage(message);
            } catch (JsonSyntaxException e) {
                // Unparsable JSON leads to the empty view, not the error view.
                Message emptyMsg = new Message();
                emptyMsg.what = 6;
                handler.sendMessage(emptyMsg);
            }
        }
    };

    /**
     * Dismisses the dialog and stops the swipe spinner, whichever one started the load.
     */
    private void hideLoading() {
        loadingDialog.dismiss();
        if (refreshLayout != null && refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(false);
    }

    /**
     * Credits the ad-click reward: amount and description come from AppPrefs for income type 2 and
     * are sent as JSON through coinAdd.
     */
    private void commitGold() {
        final GoldCommitInfo goldCommitInfo = new GoldCommitInfo();
        goldCommitInfo.setCat_id(2);
        goldCommitInfo.setMoney(Integer.valueOf(AppPrefs.getCoin()));
        goldCommitInfo.setDescribe(AppPrefs.getIncomeTypeName(2));
        final String data = JsonUtils.toJson(goldCommitInfo);
        JinbiApi.coinAdd(data, new MainThreadCallback() {
            @Override
            public void handleResponse(String responseString, String url) {
                CommitGoldResult commitGoldResult = JsonUtils.fromJson(responseString, CommitGoldResult.class);
                // A null parse becomes a result with code 40000, so the event still goes out and
                // the 200 check in onResponseMsg rejects it.
                if (commitGoldResult == null) {
                    commitGoldResult = new CommitGoldResult();
                    commitGoldResult.setCode(40000);
                }
                // The des tag "native2" is written over whatever the server sent and marks results
                // from this path; onResponseMsg acts only on those.
                commitGoldResult.setDes("native2");
                commitGoldResult.setGold(Integer.valueOf(AppPrefs.getCoin()));
                EventBus.getDefault().post(commitGoldResult);
            }
        });
    }

    /**
     * Runs on the main thread; code 200 with des "native2" shows the reward dialog and reloads the
     * browse count.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onResponseMsg(CommitGoldResult commitGoldResult) {
        if (commitGoldResult.getCode() == 200 && commitGoldResult.getDes().equals("native2")) {
            DialogUtils.showGetGoldDialog(getActivity(), Integer.valueOf(AppPrefs.getCoin()), AppPrefs.getIncomeTypeName(2));
            DataLoader.loadBrowseCount();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // rootView is handed out again by onCreateView, so it must leave its old parent first,
        // since a view that still has a parent can't be added again.
        if (rootView != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    /**
     * EventBus
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onReceiveMessage(IndexMovingInfo event) {
        // Sticky delivery means a category list posted before this fragment registered still
        // arrives when it registers in onCreate.
        indexInfo = event;
    }

    /**
     * Counts network exceptions posted on the bus; only the first one shows a toast, and only
     * while this tab is visible to the user.
     */
    private int errorCount = 0;

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onExceptionMsg(Exception e) {
        if (errorCount < 1 && getUserVisibleHint()) {
            ToastUtils.showNetworkError(e);
        }
        errorCount++;
    }

    /**
     * Written by onScrolled; lastVisiblePos drives the ad trigger arithmetic.
     */
    private int itemCount, lastVisiblePos;
    /**
     * Backing list shared with CommodityAdapter: page one rebuilds it, later pages append, and ad
     * rows are inserted through the adapter calls for messages 3 and 4.
     */
    private ArrayList<CommodityInfo.DataBeanX.DataBean> commodities = new ArrayList<>();//数据源


}
