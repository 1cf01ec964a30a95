/*
 * Searches commodities by keyword and shows the results page by page in a two-column grid, while
 * driving the browsing gold timer. loadPage builds the request URL, records it in requestUrl and
 * sends it with responseCallback. responseCallback parses the answer and posts a Message to
 * messageHandler. The handler checks the answer against requestUrl, advances page, appends to
 * commodityList, and then builds or refreshes the adapter according to loadMode. The text watcher,
 * the IME search action and the end-of-list scroll listener each set page, loadMode and the list
 * before calling loadPage, so those fields must be set before the request goes out. The EventBus
 * subscribers feed the GoldTimerManager singleton with browse counts and gold results.
 */
package com.bradavio.fastpat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.adapter.SpecialAdapter3;
import com.bradavio.fastpat.api.DataLoader;
import com.bradavio.fastpat.api.JinbiApi;
import com.bradavio.fastpat.http.AuthCallback;
import com.bradavio.fastpat.http.MainThreadCallback;
import com.bradavio.fastpat.manager.SharePreferenceManager;
import com.bradavio.fastpat.model.BrowseCount;
import com.bradavio.fastpat.model.CommitGoldResult;
import com.bradavio.fastpat.model.CommodityInfo;
import com.bradavio.fastpat.model.TaskGoldCountInfo;
import com.bradavio.fastpat.utils.AppPrefs;
import com.bradavio.fastpat.utils.DialogUtils;
import com.bradavio.fastpat.utils.JsonUtils;
import com.bradavio.fastpat.utils.LogUtils;
import com.bradavio.fastpat.view.GoldTimerManager;
import com.bradavio.fastpat.view.LoadingDialogHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Search screen that pages through commodity results for the typed keyword in a two-column grid
 * and drives the browsing gold timer.
 */
public class CouponSearchActivity extends BaseActivity{
   private EditText searchEdit;
   private TextView cancelView;
   private SwipeRefreshLayout refreshLayout;
   private RecyclerView resultList;
   private SpecialAdapter3 adapter;
   /**
    * Last parsed page. The handler stores msg.obj here and reads its end flag.
    */
   private CommodityInfo commodityInfo;
    private Boolean refreshFlag;
    private int listState;
    /**
     * Handed to the adapter when the adapter is built. The code only clears this same instance and
     * adds to it, and never reassigns it.
     */
    private List<CommodityInfo.DataBeanX.DataBean> commodityList=new ArrayList<>();
    /**
     * Next page to request. The message handler increments it after each page it appends, so it
     * points one past the last loaded page.
     */
    private int page=1;
    /**
     * The page asked last, as OkHttp writes its URL, until its answer is taken. An answer to
     * another URL (a keyword typed over) or a second answer to the same page is dropped.
     */
    private String requestUrl;
    /**
     * Kind of load the next response belongs to: 1 first load (builds the adapter), 2 search
     * submitted over existing results, 3 scrolled to the end, 4 text changed over existing
     * results. The message handler branches on it.
     */
    private int loadMode=0;
    private LoadingDialogHelper loadingDialog;
    private String keyword="";//搜索内容
    /**
     * Shared GoldTimerManager instance, bound below to this layout's donut progress view.
     */
    private GoldTimerManager progressView;
    private int lastVisiblePosition;//列表最后一项显示位置
    private int itemCount;
    private int firstVisiblePosition;
    private boolean hasMore=true;
    private int scrollOffset=0;
    private int pageState;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);
        // Registered here and unregistered in onDestroy. Both subscriber methods below depend on
        // this pairing.
        EventBus.getDefault().register(this);
        initViews();
    }

    private void initViews() {
        searchEdit= (EditText) findViewById(R.id.search_text);
        cancelView= (TextView) findViewById(R.id.search_cancel);
        refreshLayout= (SwipeRefreshLayout) findViewById(R.id.search_pull);
        resultList= (RecyclerView) findViewById(R.id.search_list);

        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);//设置键盘回车键为搜索
        searchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        // Every edit, deletions included, reaches afterTextChanged and starts a new page-1
        // request.
        searchEdit.addTextChangedListener(textWatcher);
        loadingDialog = new LoadingDialogHelper(this, "正在加载...", true);
        progressView= GoldTimerManager.getInstance();
        progressView.bindProgressView(this,R.id.donut_progress);
        // Mode 1 is set before the first request because the handler builds the adapter and layout
        // manager only in mode 1.
        loadMode=1;
        loadPage(page,keyword);//默认载入所有商品

        DataLoader.loadBrowseCount();//获取浏览次数
        // Runs independently of the list. It only stores gold type data in preferences.
        fetchTaskGold();//获取金币类型信息
        // onPause stops the timer, and only a drag or a browse gold result starts it again.
        progressView.setRunning(true);
        // Pull to refresh is off and no code here calls setRefreshing(true), so the isRefreshing
        // checks in this class normally read false.
        refreshLayout.setEnabled(false);//取消下拉刷新
        //搜索内容回调
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // For IME actions, event can be null, hence the null check. Returning true
                // consumes the action so the keyboard does not handle it further.
                if(actionId== EditorInfo.IME_ACTION_SEARCH
                        ||(event!=null&&event.getKeyCode()== KeyEvent.KEYCODE_ENTER)){
                    keyword=searchEdit.getText().toString();
                    // Switch to mode 2 only when there are results to replace. On an empty list
                    // loadMode keeps its previous value.
                    if(commodityList.size()!=0){
                        loadMode=2;
                        commodityList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    // The text watcher has usually already asked page 1 for the same text. This
                    // call sets requestUrl to the identical URL, so the handler takes the first
                    // answer and drops the second.
                    page=1;
                    loadPage(page,keyword);

                    return true;
                }
                return false;
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //列表滑动监听
        resultList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Runs once the list settles. canScrollVertically(1) returning false means the
                // bottom is reached, and the child count check keeps an empty list from counting
                // as the end.
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    int childCount = recyclerView.getChildCount();
                    if(childCount>0){
                        if(!recyclerView.canScrollVertically(1)){
                            LogUtils.debug("harris","coupon list has ended");
                            // A child count above zero means an adapter is set, so adapter is not
                            // null here. getNoMore reflects the end flag of the last page applied.
                            if(!refreshLayout.isRefreshing()&&!adapter.getNoMore()){
                                loadMode=3;
                                // The last response already advanced page, so this requests the
                                // following page.
                                reload(false);
                            }
                        }
                    }
                }
                // Dragging restarts the gold timer after onPause or any other stop.
                if(newState == RecyclerView.SCROLL_STATE_DRAGGING){
                    progressView.setRunning(true);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The list uses a GridLayoutManager, which extends LinearLayoutManager, so this
                // cast holds.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                firstVisiblePosition= layoutManager.findFirstVisibleItemPosition();
                Log.i("adapterNowPos==========",""+lastVisiblePosition);
                itemCount=layoutManager.getItemCount();
            }
        });
    }
    /**
     * refresh=false only requests the current page. refresh=true restarts from page 1 with an
     * empty list.
     */
    private void reload(boolean refresh){
        refreshFlag=refresh;
        if(refresh){
            page=1;
            loadMode=2;
            commodityList.clear();
            loadPage(page,keyword);
            if(!refreshLayout.isRefreshing()){
                loadingDialog.show();
            }
        }
        // Requests the current page with the current keyword. The loadMode the caller set decides
        // how the handler applies the answer.
        loadPage(page,keyword);
    }

    //隐藏界面加载动画
    private void hideLoading(){
        // Used after every applied page, so both the dialog and any refresh spinner end together.
        loadingDialog.dismiss();
        if(refreshLayout!=null){
            if(refreshLayout.isRefreshing()){
                refreshLayout.setRefreshing(false);
            }
        }
    }
    //更新浏览进度，达到100后重置
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(BrowseCount count){
        // The server count is applied only on code 200, but the reset at 100 runs on every event.
        if(count.getCode()==200){
            // The server's times value replaces the local earned count.
            progressView.setEarnedCount(count.getTimes());
        }
        // Example: a count of 100 from the server is applied and then reset at once in the same
        // event.
        if(progressView.getEarnedCount()>=100){
            progressView.reset();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResponseMsg(CommitGoldResult result){
        // Only this screen's browsing results are handled. Other gold results are ignored.
        if(result.getDes().equals("browse")&&result.getTag().equals(CouponSearchActivity.class.getSimpleName())){
            // The timer resumes whether the gold was credited or not.
            progressView.setRunning(true);
            if(result.getCode()==200){
                DialogUtils.showGetGoldDialog(this, result.getGold(), AppPrefs.getIncomeTypeName(1));

                // Fetch the count again so the progress reflects the newly credited browse.
                DataLoader.loadBrowseCount();

            }else{
                Toast.makeText(this,"金币领取失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so its messages are handled
     * there. what 1 brings a parsed page to append and what 4 means the response could not be read.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1){
                // not the answer to the page asked last
                if(!msg.getData().getString("url").equals(requestUrl)){
                    return;
                }
                // Clearing requestUrl makes a later answer to the same URL fail the equals check
                // above, because equals(null) is false.
                requestUrl=null;
                commodityInfo=(CommodityInfo)msg.obj;
                // page advances before the append, so after page 1 is applied, page is 2 and the
                // scroll listener asks for page 2.
                page++;
                commodityList.addAll(commodityInfo.getData().getData());
                hideLoading();
                // In mode 1 with no results, no adapter is built. Every other mode updates the
                // existing adapter.
                if(commodityList.size()!=0||loadMode!=1){
                    if(loadMode==1){//加载数据源并设置适配器（初次加载）
                        adapter=new SpecialAdapter3(CouponSearchActivity.this, commodityList);
                        // Created only in mode 1, so a later mode-1 load replaces both the layout
                        // manager and the adapter.
                        final GridLayoutManager layoutManager = new GridLayoutManager(CouponSearchActivity.this, 2);
                        //设置占用跨度
                        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                // Every item takes one of the two columns.
                                return 1;
                            }
                        });
                        resultList.setLayoutManager(layoutManager);
                        resultList.setAdapter(adapter);
                    }else if(loadMode==4){//输入变化时刷新列表，而不是重新设置适配器
                        if(commodityList.size()!=0){
                            listState=1;
                        }

                    }
                    // Every answer sets the end flag anew (a new search can page again) and
                    // shows the list as it now is, new rows, no rows or the last page.
                    adapter.setNoMore(commodityInfo.getData().isToEnd());
                    adapter.notifyDataSetChanged();
                }
                // (none yet after a first load without results)
                if(adapter==null){
                    return;
                }
                // Set again after every applied page. The listener reads commodityList by position
                // at click time, so it always sees the current rows.
                adapter.setListener(new SpecialAdapter3.OnItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                        // Album entries post their id and open the special page. Other entries
                        // open the detail page, with item_id passed as a string.
                        if(commodityList.get(position).getIs_album()==1){
                            EventBus.getDefault().post(commodityList.get(position).getId());
                            Intent intent=new Intent(CouponSearchActivity.this,SpecialActivity.class);
                            intent.putExtra("special_id",commodityList.get(position).getId());
                            startActivity(intent);
                        }else{
                            Intent intent=new Intent(CouponSearchActivity.this,CommodityDetailsActivity.class);
                            intent.putExtra("item_id",""+commodityList.get(position).getItem_id());
                            startActivity(intent);
                        }
                    }
                });
            }else if(msg.what==4){
                // A what-4 message carries no url, so it is shown even for a request that a newer
                // keyword has replaced. requestUrl stays set.
                Toast.makeText(CouponSearchActivity.this,"请求失败",Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * One callback serves every loadPage request. The url it receives is what the handler compares
     * with requestUrl.
     */
    private Callback responseCallback=new AuthCallback() {

        @Override
        public void handleFailure(IOException e, Call call) {
        }

        @Override
        public void handleResponse(String responseData, String url) {
            try {
                // Parse here; the handler advances page and appends on the main thread, where the
                // adapter reads the list. Missing data is reported through what 4.
                CommodityInfo info=JsonUtils.fromJson(responseData, CommodityInfo.class);
                Message message=new Message();
                // Only the inner list decides between 1 and 4. For 4, the handler ignores obj.
                message.what=info.getData().getData()!=null?1:4;
                message.obj=info;
                // The url travels in the message bundle because obj already holds the parsed page.
                message.getData().putString("url",url);
                messageHandler.sendMessage(message);
            } catch (JsonSyntaxException e) {

            } catch (NullPointerException e) {
                // A null info or a null info.getData() lands here and is reported as a failed
                // request.
                Message message=new Message();
                message.what=4;
                messageHandler.sendMessage(message);
            }

        }
    };

    //点击搜索和拉动加载更多
    public void loadPage(int pageNum,String name){
        // The page number and keyword go straight into the query string.
        final String url="https://api.example/articles?tag=&page="+pageNum+"&sort=newcommodity&cat=&q="+name;
        Log.i("result==============",url);
        // Set before sending. The handler runs on the main thread only after this call returns, so
        // it always compares against this value.
        requestUrl=HttpUrl.get(url).toString();
        JinbiApi.getRequest(url,responseCallback);
    }

    /**
     * 搜索框文本监听
     */
    TextWatcher textWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.i("beforeTextChanged",s.toString());

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.i("onTextChanged",s.toString());

        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.i("afterTextChanged",s.toString());
            int maxLength=20;//设置最多可输入文字长度为20
            // Example: pasting 25 characters deletes 5. The nested call loads the 20-character
            // text, then this call continues and loads the same URL again, and the repeated answer
            // is dropped.
            if(s.length()>maxLength){
                // Deleting from the Editable re-enters this watcher with the shortened text before
                // the rest of this call runs.
                s.delete(maxLength,s.length());
            }
            // Mode 1 when the list is already empty, so the answer builds a fresh adapter and
            // layout manager even if one exists.
            loadMode=1;
            if(commodityList.size()!=0){
                // Mode 4 keeps the existing adapter and only notifies it. Mode 1 builds a new one.
                loadMode=4;
            }
            commodityList.clear();
            if(adapter!=null){
                adapter.notifyDataSetChanged();
            }
            // The text is read from the view, not from s, so it reflects the truncation done
            // above.
            keyword=searchEdit.getText().toString();
            page=1;
            loadPage(page,keyword);
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the gold timer while the screen is not in front. Only a drag or a browse gold
        // result restarts it.
        progressView.setRunning(false);
    }

    private void fetchTaskGold() {
        JinbiApi.getCoinDetail(new MainThreadCallback() {
            @Override
            public void handleResponse(String responseData, String url) {
                TaskGoldCountInfo info = JsonUtils.fromJson(responseData, TaskGoldCountInfo.class);
                LogUtils.debug("harris", "Money info:" + responseData);
                if (info != null) {
                    // The full list is stored under task_gold and the entries whose name contains
                    // "sign" under sign_gold. A null parse result leaves both keys unchanged.
                    SharePreferenceManager.INSTANCE.saveString("task_gold", JsonUtils.toJson(info.getData()));
                    ArrayList<TaskGoldCountInfo.Money> signGold = new ArrayList<>();
                    for (TaskGoldCountInfo.Money money : info.getData()) {
                        if (money.getName().contains("sign")) {
                            signGold.add(money);
                        }
                    }
                    LogUtils.debug("harris", "sign :" + JsonUtils.toJson(signGold));
                    SharePreferenceManager.INSTANCE.saveString("sign_gold", JsonUtils.toJson(signGold));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so no events reach a destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
