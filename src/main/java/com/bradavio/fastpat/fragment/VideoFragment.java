/*
 * Shows one tab's video list with paging and pull-to-refresh, inserts native ad rows while the
 * user scrolls down, and opens a detail screen when a row is tapped. The tab index comes from the
 * fragment arguments and the tab list from a sticky EventBus event; fetchVideos builds each
 * request from both. Its network callback posts handler messages (1 first page, 2 refresh or
 * load-more, 3 failure), and the ad loader posts 4 to insert an ad row, so videoItems and the
 * adapter are changed on the main thread. loadMode must be set before each fetch, because the
 * reply reads it to pick between messages 1 and 2.
 */
package com.bradavio.fastpat.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ad4.quad.base.QuadNativeAd;
import cn.com.ad4.quad.listener.QuadNativeAdLoadListener;
import cn.com.ad4.quad.loader.QuadNativeAdLoader;
import cn.com.ad4.quad.sqyhq.QUAD;

import com.bradavio.fastpat.R;
import com.bradavio.fastpat.adapter.VideoListAdapter;
import com.bradavio.fastpat.activity.VIdeoDetailActivity;
import com.bradavio.fastpat.api.DataLoader;
import com.bradavio.fastpat.api.JinbiApi;
import com.bradavio.fastpat.http.AuthCallback;
import com.bradavio.fastpat.http.MainThreadCallback;
import com.bradavio.fastpat.model.CommitGoldResult;
import com.bradavio.fastpat.model.GoldCommitInfo;
import com.bradavio.fastpat.model.GoldTimerEvent;
import com.bradavio.fastpat.model.VideoListInfo;
import com.bradavio.fastpat.model.VideoTabInfo;
import com.bradavio.fastpat.utils.AppPrefs;
import com.bradavio.fastpat.utils.DialogUtils;
import com.bradavio.fastpat.utils.HttpUtils;
import com.bradavio.fastpat.utils.JsonUtils;
import com.bradavio.fastpat.utils.LogUtils;
import com.bradavio.fastpat.view.LoadingDialogHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class VideoFragment extends Fragment {
    private RecyclerView videoList;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Holds the last reply with errno 0; its backdata is the cursor for the next refresh or
     * load-more, and loadVideoList does nothing while this is null.
     */
    private VideoListInfo listInfo;
    private View rootView,loadingView,errorView;
    private Context context;
    private int itemCount;
    private int firstVisibleItem;
    private VideoListAdapter adapter;
    private int tabPosition = 0;
    private VideoTabInfo tabInfo;
    private String requestUrl = "";
    private Handler handler;
    /**
     * 1 is the first page, 2 is pull-to-refresh and 3 is load-more; loadVideoList and the error
     * retry set it before fetching.
     */
    private int loadMode = 1;
    private LoadingDialogHelper loadingDialog;
    private QuadNativeAdLoader adLoader;
    private QuadNativeAd nativeAd;
    public static String ARG_KEY="VideoFragment";
    private int reserved=0;
    private GoldTimerEvent timerEvent;
    private int lastVisiblePos;
    /**
     * Set to false after a new ad load position is recorded, and back to true when the first
     * visible item is 12, 22, 32 and so on; while true, a trigger position also sets adInsertFlag.
     */
    private Boolean adEnabled = true;
    private int firstVisiblePos;
    /**
     * Last-visible positions, as strings, that have already started an ad load, so each position
     * starts one load at most.
     */
    private List<String> shownAdPositions=new ArrayList<>();
    private int itemUnCount=0;
    /**
     * Row built from the loaded ad's content; message 4 inserts it at adIndex.
     */
    private VideoListInfo.DataBean.ListBean adItem;
    private VideoListInfo.DataBean.ListBean.AuthorBean adAuthor;
    /**
     * The same list object is handed to the adapter on the first page; later messages clear or
     * extend it in place and then notify the adapter.
     */
    private List<VideoListInfo.DataBean.ListBean> videoItems=new ArrayList<>();
    /**
     * Target row for the next ad, two past the last visible position that started the load.
     */
    private int adIndex;
    private Boolean canLoadMore=true;
    private int visibleEnd=0;
    private int adInsertFlag=0;
    private int nextAdPosition;
    private boolean adShowPending=false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=context;

    }
    /**
     * The tab index is stored as a Serializable (a boxed Integer) under ARG_KEY, and onCreate
     * casts it back.
     */
    public static VideoFragment newInstance(int tabPosition){
        VideoFragment videoFragment=new VideoFragment();
        Bundle bundle=new Bundle();
        bundle.putSerializable(ARG_KEY,tabPosition);
        videoFragment.setArguments(bundle);
        return videoFragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy. The sticky subscription means a
        // VideoTabInfo posted before this point is delivered on registration.
        EventBus.getDefault().register(this);
        if(getArguments()!=null){
            tabPosition=(Integer)getArguments().getSerializable(ARG_KEY);
        }
        // Built in onCreate on the main thread, so every message below runs on the main thread.
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what == 1){
                    // 第一次加载
                    videoItems.clear();
                    videoItems.addAll((List<VideoListInfo.DataBean.ListBean>) msg.obj);
                    // A new adapter is made over videoItems only for the first page; messages 2
                    // and 4 use whichever adapter this created.
                    adapter=new VideoListAdapter(getActivity(),videoItems);
                    videoList.setLayoutManager(new LinearLayoutManager(getActivity()));
                    videoList.setAdapter(adapter);
                    loadingView.setVisibility(View.GONE);
                    errorView.setVisibility(View.GONE);


                }else if(msg.what == 2){
                    // 刷新或加载更多
                    // 下拉刷新执行的代码
                    if(loadMode==2){
                        videoItems.clear();
                    }
                    videoItems.addAll((List<VideoListInfo.DataBean.ListBean>) msg.obj);
                    hideLoading();
                    canLoadMore = true;
                    if(adapter != null) adapter.notifyDataSetChanged();
                }else if (msg.what == 3) {
                    // A failed refresh or load-more ends too: the spinner stops and the bottom can
                    // load again.
                    hideLoading();
                    canLoadMore = true;
                    loadingView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The retry loads the first page afresh, also after a failed load-more.
                            loadMode = 1;
                            fetchVideos("down","1");
                        }
                    });
                }else if (msg.what == 4 && adIndex<=videoItems.size()) {
                    adapter.addItem(adIndex,adItem);
                    adShowPending=true;

                }

                // Set again after every message. Positions index videoItems, so a row is matched
                // by its list position. Rows whose id is the marker set in onAdLoadSuccess pass
                // the touch coordinates, as strings, to the ad's click report; any other row opens
                // the detail screen with its id, author and cover.
                if(adapter != null) adapter.setOnItemTouchListener(new VideoListAdapter.VideoListTouchListener() {
                    @Override
                    public void onItemTouch(RecyclerView.ViewHolder holder,int position, int downX, int downY, int upX, int upY) {
                        if (videoItems.get(position).getId().equals("广告")) {
                            nativeAd.onAdClick(getActivity(), videoList, downX + "", downY + "", upX + "", upY + "");
                        }else{
                            Intent intent = new Intent(getContext(),VIdeoDetailActivity.class);
                            intent.putExtra("id",videoItems.get(position).getId());
                            intent.putExtra("uid",videoItems.get(position).getAuthor().getUid());
                            intent.putExtra("desc",videoItems.get(position).getTitle());
                            intent.putExtra("video_img",videoItems.get(position).getCover());
                            intent.putExtra("video_icon",videoItems.get(position).getAuthor().getAvatar());
                            intent.putExtra("title",videoItems.get(position).getAuthor().getName());
                            getContext().startActivity(intent);
                        }
                    }
                });
            }
        };

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView outlives the view lifecycle, so inflation and initViews (with the first fetch)
        // run once per fragment instance; onDestroyView detaches it so it can be attached again.
        if(rootView==null){
            rootView=inflater.inflate(R.layout.videofragmentlayout, container, false);
            initViews(rootView);

        }
        return rootView;
    }

    public void initViews(View rootView){
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipepull);
        videoList = (RecyclerView) rootView.findViewById(R.id.video_list);
        loadingView = rootView.findViewById(R.id.layout_loading);
        errorView = rootView.findViewById(R.id.layout_error);
        loadingDialog = new LoadingDialogHelper(getActivity(), "正在加载...", true);
        // 设置金币
        timerEvent=new GoldTimerEvent("OtherCommodity",true,getActivity().getClass().getSimpleName());


        refreshLayout.setColorSchemeResources(android.R.color.holo_red_dark, android.R.color.holo_orange_dark, android.R.color.holo_green_dark);
        // loadMode is still 1 here, so a successful reply is shown through message 1. If no tab
        // list has arrived yet, nothing is requested.
        fetchVideos("down","1");
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull goes through loadVideoList(true), which refetches with the stored cursor
                // in loadMode 2.
                loadVideoList(true);

            }
        });
        // One loader per view. The scroll listener calls loadAds, and this listener turns each
        // loaded ad into a list row.
        adLoader= QUAD.getNativeAdLoader(getActivity(), "1751206", new QuadNativeAdLoadListener() {
            @Override
            public void onAdLoadSuccess(QuadNativeAd quadNativeAd) {

                        nativeAd=quadNativeAd;
                        try {
                            // The row is built only if its target position is not above the first
                            // item that was visible on the last downward scroll.
                            if (adIndex>=firstVisiblePos){
                                adItem = new VideoListInfo.DataBean.ListBean();
                                adAuthor =new VideoListInfo.DataBean.ListBean.AuthorBean();
                                adItem.setTitle(quadNativeAd.getContent().getString("desc"));
                                adItem.setCover(quadNativeAd.getContent().getJSONArray("contentimg").getString(0));
                                adAuthor.setName(quadNativeAd.getContent().getString("title"));
                                adAuthor.setAvatar(quadNativeAd.getContent().getString("app_logo"));
                                adItem.setAuthor(adAuthor);
                                adItem.setId("广告");
                                // The row is handed to the handler so that the list changes on the
                                // main thread.
                                Message msg2 = new Message();
                                msg2.what = 4;
                                handler.sendMessage(msg2);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


            }

            @Override
            public void onAdLoadFailed(int i, String s) {
                Log.e("ad failed: ", i+":"+s);
            }


        });


        videoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Positions are read on every scroll event, but firstVisiblePos is only updated
                // while scrolling down (dy > 0).
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisiblePos = layoutManager.findLastVisibleItemPosition();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                Log.i("adapterNowPos==========",""+lastVisiblePos);
                itemCount = layoutManager.getItemCount();
                visibleEnd = layoutManager.findLastVisibleItemPosition();
                if(dy>0){
                    firstVisiblePos=firstVisibleItem;
                    // Reports the impression once per inserted ad, when its row has come into view.
                    // adShowPending is set only when message 4 inserts the row, and is cleared after
                    // the first report.
                    if (visibleEnd>=adIndex&&adShowPending&&adIndex>0) {
                                try {
                                    if (nativeAd!=null){
                                        nativeAd.onAdShowed(videoList);
                                        adShowPending=false;
                                        Log.i("show",""+firstVisiblePos);

                                    }
                                } catch (JSONException e) {
                                  e.printStackTrace();
                                }

                      }

                    // Fires when the last visible position is 3, 9, 15 and so on, where position
                    // plus 3 is a multiple of 6. For example, with last visible 9, adIndex becomes
                    // 11 and "9" is recorded, so scrolling over 9 again starts no second load.
                    if ((lastVisiblePos+3)%6==0&&lastVisiblePos!=0) {
                        Log.i("adapterNowPos",""+lastVisiblePos);
                        if (adEnabled) {
                            adInsertFlag =1;
                        }
                        nextAdPosition=lastVisiblePos+2;
                        if(!shownAdPositions.contains(lastVisiblePos+"")){
                            if (adLoader!=null) {
                                adIndex = lastVisiblePos + 2;
                                shownAdPositions.add(lastVisiblePos + "");
                                if (adIndex>=firstVisiblePos) {
                                    adLoader.loadAds();

                                }
                            }
                            adEnabled = false;
                        }
                    }else  if ((firstVisibleItem-2)%10==0 && firstVisibleItem>2) {
                        adEnabled = true;
                    }

                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Each drag start posts a new timer event through EventBus.
                if(newState == RecyclerView.SCROLL_STATE_DRAGGING){
                    timerEvent = new GoldTimerEvent("OtherCommodity",true,getActivity().getClass().getSimpleName());
                    EventBus.getDefault().post(timerEvent);
                }
                // The bottom counts as reached when scrolling has stopped, rows exist and the list
                // cannot scroll further down.
                if(newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getChildCount() > 0){
                    if(!recyclerView.canScrollVertically(1)){
                        LogUtils.debug("harris","coupon list has ended");
                        // canLoadMore blocks repeated load-more calls at the bottom. Messages 2
                        // and 3 (the reply or its failure) set it back to true.
                        if(!refreshLayout.isRefreshing() && canLoadMore){
                            loadVideoList(false);
                            canLoadMore = false;
                        }
                    }
                }
            }
        });


    }

    /**
     * Called on success and on failure of a fetch, so both the dialog and the pull spinner end
     * either way.
     */
    private void hideLoading() {
        loadingDialog.dismiss();
        if(refreshLayout!=null&&refreshLayout.isRefreshing()){
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * The cursor is the backdata of the last good reply. A refresh sends it with "down" and
     * loadMode 2, and load-more sends it with "up" and loadMode 3.
     */
    public void loadVideoList(Boolean refresh){
        if(listInfo != null){
            if(refresh){
                loadMode = 2;
                fetchVideos("down",listInfo.getData().getBackdata());
            }else{
                loadMode = 3;
                fetchVideos("up",listInfo.getData().getBackdata());
            }
        }
    }

    /**
     * Main-thread sticky subscription. The newest tab list replaces the field, and fetchVideos
     * reads the tab at tabPosition from it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onReceiveMessage(VideoTabInfo tabInfo) {
        this.tabInfo=tabInfo;
    }

    /**
     * The URL is built from the id of the tab at tabPosition, the direction and the cursor, so
     * tabPosition must be a valid index into the tab list. The call does nothing while tabInfo is
     * null.
     */
    public void fetchVideos(String type,String backdata){
        if(tabInfo != null){
            requestUrl=HttpUtils.buildUrl("https://open.k.360kan.com/api/server/video/list",getContext(),""
                    +tabInfo.getData().get(tabPosition).getId(),type,backdata,"");
            Log.i("hehehe",tabInfo.getData().get(tabPosition).getName()+"===="+tabPosition);
            JinbiApi.getRequest(requestUrl, new AuthCallback() {
               @Override
               public void handleFailure(IOException e, Call call) {
                   Message msg = new Message();
                   msg.what = 3;
                   handler.sendMessage(msg);
               }
               @Override
               public void handleResponse(String responseBody, String status) {
                   VideoListInfo info = JsonUtils.fromJson(responseBody,VideoListInfo.class);
                   // Only errno 0 is kept (its backdata is the paging cursor) and changes the list;
                   // an unreadable reply or any other errno is a failure (message 3).
                   if(info != null && info.getErrno() == 0){
                       listInfo = info;
                       // loadMode 1 is the first page, 2 is pull-to-refresh (clears before adding)
                       // and 3 is load-more (appends). The handler changes the list on the main
                       // thread, where the adapter reads it.
                       if(loadMode == 1){
                           Message msg = new Message();
                           msg.what = 1;
                           msg.obj = info.getData().getList();
                           handler.sendMessage(msg);
                       }else{
                           // 刷新执行的代码
                           Message msg = new Message();
                           msg.what = 2;
                           msg.obj = info.getData().getList();
                           handler.sendMessage(msg);
                       }
                   }else{
                       handler.sendEmptyMessage(3);
                   }
               }
           });

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null) {
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }
    }

    private void commitVideoGold() {
        GoldCommitInfo commitInfo=new GoldCommitInfo();
        commitInfo.setCat_id(8);
        commitInfo.setMoney(Integer.valueOf(AppPrefs.getCoin()));
        commitInfo.setDescribe(AppPrefs.getIncomeTypeName(8));
        JinbiApi.coinAdd(JsonUtils.toJson(commitInfo), new MainThreadCallback() {
            @Override
            public void handleResponse(String responseStr, String desc) {
                // The reply handler calls Integer.valueOf on the stored coin text again, so that
                // text must stay numeric.
                CommitGoldResult result=JsonUtils.fromJson(responseStr, CommitGoldResult.class);
                if(result==null){
                    result=new CommitGoldResult();
                    result.setCode(40000);
                }
                result.setDes("native3");
                result.setGold(Integer.valueOf(AppPrefs.getCoin()));
                EventBus.getDefault().post(result);


            }
        });
    }
    /**
     * Acts only on results with code 200 and the "native3" tag from commitVideoGold. It shows the
     * reward dialog and reloads the browse count, and any other CommitGoldResult is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResponseMsg(CommitGoldResult message) {
        if(message.getCode()==200&& message.getDes().equals("native3")){
            //获得金币
            DialogUtils.showGetGoldDialog(getActivity(), Integer.valueOf(AppPrefs.getCoin()), AppPrefs.getIncomeTypeName(8));
            DataLoader.loadBrowseCount();
        }
    }

    /**
     * Each resume posts a new timer event, just as a drag start does.
     */
    @Override
    public void onResume() {
        super.onResume();
        timerEvent=new GoldTimerEvent("OtherCommodity",true,getActivity().getClass().getSimpleName());
        EventBus.getDefault().post(timerEvent);
    }
}
