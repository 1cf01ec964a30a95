/*
 * Runs the task-center screen: a daily sign-in row, newbie and daily task lists, an "awake" app
 * grid, a red-packet row, a banner and an apprentice summary. Every load follows the same path. A
 * request method calls JinbiApi, its callback parses the reply and posts a model on EventBus, and
 * an @Subscribe handler updates views and adapters on the main thread. Task clicks go through
 * handleTaskClick, which launches activities, shares, or sends rewards through commitTask and
 * commitTaskGold. refreshData starts all loads at once and resets the shared counters they use.
 * Awake tasks are timed through a "<millis>_<id>" preference record that checkAwakeTask reads on
 * each resume.
 */
package com.bradavio.fastpat.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.sq.banner.Banner;
import com.sq.banner.listener.BannerClickListener;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.adapter.AwakeTaskAdapter;
import com.bradavio.fastpat.adapter.RedPacketAdapter;
import com.bradavio.fastpat.adapter.SignAdapter;
import com.bradavio.fastpat.adapter.TaskAdapter;
import com.bradavio.fastpat.activity.LoginActivity;
import com.bradavio.fastpat.activity.OpenRedPacketActivity;
import com.bradavio.fastpat.activity.ShareGoldActivity;
import com.bradavio.fastpat.activity.SignAdActivity;
import com.bradavio.fastpat.activity.SplashActivity;
import com.bradavio.fastpat.activity.TakeApprenticeActivity;
import com.bradavio.fastpat.activity.VideoActivity;
import com.bradavio.fastpat.activity.WebActivity;
import com.bradavio.fastpat.manager.RecyclerViewNoBugLinearLayoutManager;
import com.bradavio.fastpat.manager.SharePreferenceManager;
import com.bradavio.fastpat.model.BindingInfo;
import com.bradavio.fastpat.model.CommitGoldResult;
import com.bradavio.fastpat.model.GoldCommitInfo;
import com.bradavio.fastpat.model.ListItem;
import com.bradavio.fastpat.model.MainTabEvent;
import com.bradavio.fastpat.model.PupilOfferCoinTotalInfo;
import com.bradavio.fastpat.model.ResponseState;
import com.bradavio.fastpat.model.ShareCodeInfo;
import com.bradavio.fastpat.model.ShareGoldEvent;
import com.bradavio.fastpat.model.SignInfo;
import com.bradavio.fastpat.model.SignMoneyEvent;
import com.bradavio.fastpat.model.TaskGoldCountInfo;
import com.bradavio.fastpat.model.TaskInfo;
import com.bradavio.fastpat.model.WxUserInfo;
import com.bradavio.fastpat.utils.GlideImageLoader;
import com.bradavio.fastpat.api.DataLoader;
import com.bradavio.fastpat.api.JinbiApi;
import com.bradavio.fastpat.http.AuthCallback;
import com.bradavio.fastpat.http.MainThreadCallback;
import com.bradavio.fastpat.utils.ApkUpdater;
import com.bradavio.fastpat.utils.AppPrefs;
import com.bradavio.fastpat.utils.DialogUtils;
import com.bradavio.fastpat.utils.JsonUtils;
import com.bradavio.fastpat.utils.LogUtils;
import com.bradavio.fastpat.utils.ScreenUtils;
import com.bradavio.fastpat.utils.ShareUtils;
import com.bradavio.fastpat.utils.ToastUtils;
import com.bradavio.fastpat.view.ConfirmDialog;
import com.bradavio.fastpat.view.PushPermissionDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskCenterFragment extends Fragment {
    private static final String TAG = TaskCenterFragment.class.getSimpleName();

    private SwipeRefreshLayout refreshLayout;
    /**
     * Title rows and task rows built by bindTaskList. The same list object handed to TaskAdapter
     * in initViews is cleared and refilled on each reload, never replaced.
     */
    private ArrayList<ListItem> taskItems;
    private ArrayList<ListItem> redPacketItems;
    /**
     * Holds only daily "awake" tasks whose URL some installed app can open. It drives
     * awakeTaskList and the "+gold * count" text.
     */
    private ArrayList<ListItem> awakeItems;
    private RecyclerView taskList;
    private RecyclerView signList;
    private RecyclerView awakeTaskList;
    private RecyclerView redPacketList;
    private LinearLayout signLayout;
    private NestedScrollView scrollView;
    /**
     * Posts toasts and clipboard work from network callbacks, and delays the share_wxq commit by 5
     * seconds.
     */
    private final Handler handler = new Handler();
    private Activity activity;
    /**
     * One instance for the fragment's life, also given to SignAdapter. signCallback copies new
     * values into it instead of swapping it, so every reader sees the latest sign state.
     */
    private SignInfo signInfo;
    private TextView signTextView,totalText;
    private LinearLayout adLayout;
    private LinearLayout questionLayout;
    /**
     * Gold per sign-in day, filled from the cached "sign_gold" JSON. Lookups use the key "sign_"
     * plus a day number, and a missing key yields null.
     */
    private HashMap<String, Integer> signMoneyMap = new HashMap<>();
    /**
     * Refreshed from preferences at each refreshData. autoCommitTask compares it with 2 and 10.
     */
    private int browseCount = 0;
    private Banner banner;
    private RelativeLayout taskDialogLayout;
    private TextView awakeGoldText;
    private LinearLayout awakeTaskLayout;
    private View inviteDialogView;
    /**
     * Label shown on the sign button whenever today's sign-in is still open.
     */
    private final String signButtonText = "          签到        ";
    /**
     * Empty until loadInviteContent gets a "200" code. It is then passed to shareAfterDelay for
     * share_wxq clicks.
     */
    private String inviteContent = "";
    /**
     * Public flag that becomes true once initViews has wired the views and started the first
     * refresh.
     */
    public boolean isLoaded = false;
    /**
     * Remembered by the share_pyq click so that onShareCodeMsg can commit the same task when a
     * ShareCodeInfo arrives.
     */
    private int shareTaskId = 0;
    /**
     * Starts true and is set false only in onShareCodeMsg, so that handler commits at most once
     * per fragment instance.
     */
    private Boolean shareSent = true;
    private List<Integer> bannerImages = new ArrayList<Integer>();
    /**
     * Set after openTaobaoTkl launches the external app, so the next onResume reloads everything.
     */
    private Boolean needRefresh = false;
    /**
     * Hidden in initViews and shown only after onPupilOfferCoinTotal fills in the totals.
     */
    private RelativeLayout newsLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps all @Subscribe handlers live for
        // the whole instance, including while the tab is off screen.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Dropping the pending awake record means a visit timed by this instance is never counted
        // by a later one.
        SharePreferenceManager.INSTANCE.remove("awakeTask");
    }

    @Override
    public void onResume() {
        super.onResume();
        // This must run before refreshData. refreshData reaches loadTasks, which removes the
        // "awakeTask" record that checkAwakeTask needs to read.
        checkAwakeTask();
        // Either the AppPrefs flag or needRefresh forces a full reload on return. Only needRefresh
        // is cleared here.
        if (AppPrefs.getWenjuanFlag() || needRefresh) {
            refreshData();
            needRefresh = false;
        }
    }

    // The awake task is stored as "<start time>_<task id>" and only counts after more than 30 seconds
    private void checkAwakeTask() {
        String awakeTask = SharePreferenceManager.INSTANCE.getString("awakeTask");
        LogUtils.debug("tracker", "awake task:" + awakeTask);
        if (!TextUtils.isEmpty(awakeTask) && awakeTask.contains("_")) {
            String[] tasks = awakeTask.split("_");
            if (tasks.length > 1) {
                // Worked example: a record "1000_12" read at time 32500 gives 31500 ms. Integer
                // division gives 31, which is more than 30, so task 12 is committed. At 30999 ms
                // the quotient is 30 and the visit is too short.
                long time = System.currentTimeMillis() - Long.parseLong(tasks[0]);
                if (time / 1000 > 30) {
                    // A 200 reply makes commitTask call loadTasks, which clears the record, so one
                    // visit commits once.
                    commitTask(Integer.parseInt(tasks[1]), "", "", "");
                } else {
                    Toast.makeText(activity, "浏览时长不够，加油哦", Toast.LENGTH_SHORT).show();
                    // A short visit discards the record, so later resumes can't count it.
                    SharePreferenceManager.INSTANCE.remove("awakeTask");
                }
                LogUtils.debug("tracker", "awake time:" + time / 1000 + " id:" + tasks[1]);
            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.task_center_fragment, container, false);
        initViews(v);
        return v;
    }

    private void initViews(View view) {
        scrollView = (NestedScrollView) view.findViewById(R.id.task_center_scroll_view);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.task_center_refresh_layout);
        redPacketList = (RecyclerView) view.findViewById(R.id.task_center_red_packet);
        taskList = (RecyclerView) view.findViewById(R.id.task_center_task);
        signList = (RecyclerView)
                view.findViewById(R.id.task_center_sign_list);
        awakeTaskList = (RecyclerView) view.findViewById(R.id.awake_task_list);
        signLayout = (LinearLayout) view.findViewById(R.id.task_center_sign_layout);
        banner = (Banner) view.findViewById(R.id.st_banner);
        signTextView = (TextView) view.findViewById(R.id.task_center_sign_txt);
        taskDialogLayout = (RelativeLayout) view.findViewById(R.id.task_dialog);
        totalText=(TextView) view.findViewById(R.id.task_money);
        awakeGoldText = (TextView) view.findViewById(R.id.awake_task_gold_txt);
        awakeTaskLayout = (LinearLayout) view.findViewById(R.id.awake_task);
        adLayout = (LinearLayout) view.findViewById(R.id.task_center_ad_layout);
        questionLayout = (LinearLayout) view.findViewById(R.id.task_center_question_layout);
        newsLayout = (RelativeLayout) view.findViewById(R.id.task_news);
        // Kept hidden until apprentice totals arrive from loadPupilCoinTotal.
        newsLayout.setVisibility(View.GONE);

        signTextView.setText(signButtonText);

        signInfo = new SignInfo();
        // The overlay stays visible unless the dialog flag is set and a login token exists. A tap
        // with no token opens LoginActivity with type 2; with a token, the tap only hides it.
        if (AppPrefs.getDialogFlag() && !AppPrefs.getToken().equals("")) {
            taskDialogLayout.setVisibility(View.GONE);
        }

        taskDialogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppPrefs.getToken().equals("")) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("type", 2);
                    startActivity(intent);
                } else {
                    taskDialogLayout.setVisibility(View.GONE);
                }
            }
        });

        // Banner pages follow list order. Position 1 (R.mipmap.sp) opens VideoActivity, and every
        // other position, here 0, opens TakeApprenticeActivity.
        bannerImages.add(R.mipmap.shoutu);
        bannerImages.add(R.mipmap.sp);
        banner.setImageLoader(new GlideImageLoader());
        banner.setImages(bannerImages);
        banner.setAutoPlay(true);
        banner.setDelayTime(3000);
        banner.setIndicatorGravity(6);
        banner.start();
        banner.setOnBannerListener(new BannerClickListener() {
            @Override
            public void onBannerClick(int position) {
                if (position == 1) {
                    Intent intent = new Intent(activity, VideoActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, TakeApprenticeActivity.class);
                    intent.putExtra("title", "邀请收徒");
                    startActivity(intent);
                }
            }
        });

        SignAdapter signAdapter = new SignAdapter(activity, signMoneyMap, signInfo);
        // Seven columns lay the sign-in days out as one week per row.
        GridLayoutManager manager = new GridLayoutManager(activity, 7);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        signList.setLayoutManager(manager);
        signList.setAdapter(signAdapter);

        // Stays disabled until onSignMsg sees that today's sign-in is still open. Until then, taps
        // do nothing.
        signLayout.setEnabled(false);

        signLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nextInt(5) returns 0 to 4. So about one tap in five goes through ConfirmDialog
                // before signToday, and the rest sign immediately.
                Random rand = new Random();
                int num = rand.nextInt(5);
                if (num == 4) {
                    DialogUtils.showConfirmDialog(activity, new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            signToday();
                        }
                    });
                } else {
                    signToday();
                }
            }
        });

        questionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("title", "如何赚钱");
                intent.putExtra("url", "http://api.example/h5_sqsc/guide/index.html");
                startActivity(intent);
            }
        });


        refreshLayout.setColorSchemeResources(android.R.color.holo_red_dark,
                android.R.color.holo_orange_dark, android.R.color.holo_green_dark);
        // A pull reruns the full load. The spinner is stopped by onTaskDataMsg, or by
        // onExceptionMsg if a request fails.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        redPacketItems = new ArrayList<>();
        RedPacketAdapter redPacketAdapter = new RedPacketAdapter(activity, redPacketItems);
        // A single column. Any row tap opens OpenRedPacketActivity, whatever its position.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 1);
        redPacketList.setLayoutManager(gridLayoutManager);
        redPacketList.setAdapter(redPacketAdapter);
        redPacketAdapter.setClickListener(new RedPacketAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                Intent intent = new Intent(activity, OpenRedPacketActivity.class);
                activity.startActivity(intent);
            }
        });

        taskItems = new ArrayList<>();
        TaskAdapter taskAdapter = new TaskAdapter(activity, taskItems);
        RecyclerViewNoBugLinearLayoutManager taskLayoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);
        taskList.setLayoutManager(taskLayoutManager);
        taskList.setAdapter(taskAdapter);
        // The task list and the awake grid both route taps through handleTaskClick, so status and
        // name choose the action the same way for both.
        taskAdapter.setActionListener(new TaskAdapter.OnTaskActionListener() {
            @Override
            public void onTaskAction(View view, TaskInfo.Task task) {
                LogUtils.debug("tracker", "task:" + task.getTitle() + " name:" + task.getName());
                handleTaskClick(task);
            }
        });

        awakeItems = new ArrayList<>();
        AwakeTaskAdapter awakeTaskAdapter = new AwakeTaskAdapter(activity, awakeItems);
        awakeTaskList.setLayoutManager(new GridLayoutManager(activity, 4));
        awakeTaskList.setAdapter(awakeTaskAdapter);
        awakeTaskAdapter.setListener(new AwakeTaskAdapter.TaskClickListener() {
            @Override
            public void onTaskClick(RecyclerView.ViewHolder holder, TaskInfo.Task task) {
                LogUtils.debug("tracker", "awake:" + task.getTitle());
                handleTaskClick(task);
            }
        });

        // The placeholder calls notifyDataSetChanged on the adapter set just above, so it must
        // come after the adapter setup. refreshData then fires every request.
        loadRedPacketPlaceholder();
        refreshData();
        isLoaded = true;
    }

    private void loadSignMoney() {
        // When the cached table parses, the map is rebuilt from it. Otherwise the map is left
        // empty and DataLoader.loadTaskGoldCount is asked to fetch it; onMsg reloads the map when
        // a SignMoneyEvent arrives.
        ArrayList<TaskGoldCountInfo.Money> list = JsonUtils.fromJsonList(SharePreferenceManager.INSTANCE.getString("sign_gold"), TaskGoldCountInfo.Money.class);
        signMoneyMap.clear();
        if (list != null) {
            LogUtils.debug("tracker", "init sign money");
            for (TaskGoldCountInfo.Money money : list) {
                signMoneyMap.put(money.getName(), money.getMoney());
            }
        } else {
            DataLoader.loadTaskGoldCount();
        }
    }

    private void handleTaskClick(TaskInfo.Task task) {
        // STATUS_AWARD claims the reward through commitTaskGold. Every other branch needs
        // STATUS_GO plus a matching name. The checks are separate ifs, so each matching branch
        // runs.
        if (task.getStatus() == TaskAdapter.STATUS_AWARD) {
            commitTaskGold(task);
        }
        // For bind_phone, SplashActivity gets "binding" and the task id. The commit follows when a
        // BindingInfo event reaches onBindPhoneMsg.
        if (task.getName().equals("bind_phone") && task.getStatus() == TaskAdapter.STATUS_GO) {
            Intent intent = new Intent(activity, SplashActivity.class);
            intent.putExtra("login", "binding");
            intent.putExtra("taskId", task.getId());
            activity.startActivity(intent);
        }
        if (task.getName().equals("bind_wx") && task.getStatus() == TaskAdapter.STATUS_GO) {
            fetchWxUserInfo(task.getId());
        }
        if (task.getName().equals("asq") && task.getStatus() == TaskAdapter.STATUS_GO) {
            Intent intent = new Intent(activity, WebActivity.class);
            intent.putExtra("title", task.getTitle());
            intent.putExtra("url", task.getUrl());
            activity.startActivity(intent);
        }
        if (task.getName().equals("write_master") && task.getStatus() == TaskAdapter.STATUS_GO) {
            showInviteCodeDialog(activity, task);
        }
        if (task.getName().equals("push") && task.getStatus() == TaskAdapter.STATUS_GO) {
            new PushPermissionDialog(activity).show();
        }
        if (task.getName().equals("guang_tb") && task.getStatus() == TaskAdapter.STATUS_GO) {
            openTaobaoTkl();
        }
        // These reading and sharing tasks are not committed here. Posting MainTabEvent(0) leaves
        // the rest to the host, and the read_quan tasks commit later through autoCommitTask once
        // browseCount is high enough.
        if ((task.getName().equals("read_quan") || task.getName().equals("share_wx")
                || task.getName().equals("read_quan5")) && task.getStatus() == TaskAdapter.STATUS_GO) {
            EventBus.getDefault().post(new MainTabEvent(0));
        }
        if ((task.getName().equals("recruit") || task.getName().equals("first_recruit"))
                && task.getStatus() == TaskAdapter.STATUS_GO) {
            Intent intent = new Intent(activity, TakeApprenticeActivity.class);
            intent.putExtra("title", "邀请收徒");
            intent.putExtra("url", task.getUrl());
            activity.startActivity(intent);
        }
        if (task.getName().equals("share_pyq") && task.getStatus() == TaskAdapter.STATUS_GO) {
            // The id is kept so that both ShareCallback and onShareCodeMsg can commit this share.
            shareTaskId = task.getId();
            shareImage(shareTaskId, "wxpyq");
        }
        if (task.getName().equals("share_wxq") && task.getStatus() == TaskAdapter.STATUS_GO) {
            shareAfterDelay(task.getId(), inviteContent);
        }
        if ((task.getName().equals("rank_list") || task.getName().equals("active_1") || task.getName().equals("active_2"))
                && task.getStatus() == TaskAdapter.STATUS_GO) {
            Intent intent = new Intent(activity, WebActivity.class);
            intent.putExtra("title", task.getTitle());
            intent.putExtra("url", task.getUrl());
            startActivity(intent);
        }
        if (task.getName().equals("awake") && task.getStatus() == TaskAdapter.STATUS_GO) {
            // The URL is opened first, then "<now millis>_<id>" is stored for checkAwakeTask to
            // time when the user comes back.
            openUrl(activity, task.getUrl());
            SharePreferenceManager.INSTANCE.saveString("awakeTask", System.currentTimeMillis() + "_" + task.getId());
        }
        if (task.getName().equals("show_income") && task.getStatus() == TaskAdapter.STATUS_GO) {
            Intent intent = new Intent(activity, ShareGoldActivity.class);
            intent.putExtra("taskId", task.getId());
            startActivity(intent);
        }
        if (task.getName().equals("video") && task.getStatus() == TaskAdapter.STATUS_GO) {
            Intent intent = new Intent(activity, VideoActivity.class);
            startActivity(intent);
        }
    }

    private void openUrl(Context context, String url) {
        // A null or empty URL starts nothing.
        if (!TextUtils.isEmpty(url)) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url)));
        }
    }

    private boolean canResolveIntent(Context context, Intent intent) {
        List<ResolveInfo> resolveInfo = context.getPackageManager()
                .queryIntentActivities(intent, 0);
        // True when at least one activity accepts the intent. bindTaskList uses this to leave out
        // awake tasks that no installed app can open.
        return resolveInfo.size() > 0;
    }

    /**
     * Sends category 6 with the task's own money and id. The result is posted tagged "task", so
     * onResponseMsg shows the gold dialog and reloads the tasks. An unparsable reply becomes code
     * 40000, which counts as a failure and is silent for tasks.
     */
    private void commitTaskGold(final TaskInfo.Task task) {
        GoldCommitInfo info = new GoldCommitInfo();
        info.setCat_id(6);
        info.setMoney(task.getMoney());
        info.setTask_id(task.getId());
        info.setDescribe(AppPrefs.getIncomeTypeName(6));
        JinbiApi.coinAdd(JsonUtils.toJson(info), new MainThreadCallback() {
            @Override
            public void handleResponse(String content, String code) {
                LogUtils.debug("tracker", "task gold:" + content);
                CommitGoldResult result = JsonUtils.fromJson(content, CommitGoldResult.class);
                if (result == null) {
                    result = new CommitGoldResult();
                    result.setCode(40000);
                }
                result.setDes("task");
                result.setGold(task.getMoney());
                EventBus.getDefault().post(result);
            }
        });
    }

    /**
     * Optional fields are sent only when non-empty. master_invite comes from the invite dialog,
     * and open_account_id and account_token come from BindingInfo. Other callers send task_id
     * alone.
     */
    private void commitTask(int taskId, String inviteCode, String userId, String token) {
        HashMap<String, String> info = new HashMap<>();
        info.put("task_id", String.valueOf(taskId));
        if (!TextUtils.isEmpty(inviteCode)) {
            info.put("master_invite", inviteCode);
        }
        if (!TextUtils.isEmpty(userId)) {
            info.put("open_account_id", userId);
        }
        if (!TextUtils.isEmpty(token)) {
            info.put("account_token", token);
        }
        JinbiApi.submitTask(JsonUtils.toJson(info), new MainThreadCallback() {
            @Override
            public void handleResponse(String content, String code) {
                LogUtils.debug("tracker", "task commit result:" + content);
                final ResponseState state = JsonUtils.fromJson(content, ResponseState.class);
                // A null parse result does nothing. Code 200 reloads the list so the new status
                // shows. Code 1003 shows the already-claimed toast and saves the countdown flag.
                // Any other code toasts the server message, unless it is the duplicate-submission
                // text.
                if (state != null) {
                    if (state.getCode() == 200) {
                        loadTasks();
                    } else if (state.getCode() == 1003) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "已领取当前时段宝箱金币", Toast.LENGTH_SHORT).show();
                            }
                        });
                        AppPrefs.saveCountdown(true);
                    } else if (!state.getMsg().contains("重复提交任务")) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, state.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        });
    }

    private void refreshData() {
        // browseCount is read before loadTasks so autoCommitTask sees the current count.
        // errorCount is reset so that each refresh can show one network-error toast.
        browseCount = SharePreferenceManager.INSTANCE.getInt("browseCount");
        loadSignMoney();
        errorCount = 0;
        loadSignInfo();
        loadTasks();
        loadRedCount();
        loadPupilCoinTotal();
        // The invite text is only fetched when a login token exists.
        if (!AppPrefs.getToken().equals("")) {
            loadInviteContent();
        }
    }

    private void loadRedCount() {
        JinbiApi.getRedPackCount(new MainThreadCallback() {
            @Override
            public void handleResponse(String content, String code) {
                try {
                    JSONObject object = new JSONObject(content);
                    // The count is stored under "red_count" for other readers. Malformed JSON only
                    // prints a stack trace.
                    SharePreferenceManager.INSTANCE.saveInt("red_count", object.getInt("count"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadTasks() {
        if (taskItems == null) {
            taskItems = new ArrayList<>();
        }
        // Every reload, not only a successful commit, removes a pending awake record.
        SharePreferenceManager.INSTANCE.remove("awakeTask");
        // Sends the app's version name with the request. The reply is handled by taskCallback.
        JinbiApi.getTaskList(taskCallback, ApkUpdater.getVersionName(activity));
    }

    private void loadRedPacketPlaceholder() {
        if (redPacketItems == null) {
            redPacketItems = new ArrayList<>();
        }
        redPacketItems.clear();
        // The loop runs once, so the list always holds exactly one red-packet row.
        for (int i = 0; i < 1; i++) {
            ListItem item = new ListItem();
            item.setType(RedPacketAdapter.TYPE_RED_PACKET);
            item.setData("红包");
            redPacketItems.add(item);
        }
        redPacketList.getAdapter().notifyDataSetChanged();
    }

    private void stopRefreshing() {
        // The null check allows calls before onCreateView has created the layout.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hiding the tab stops the spinner. Showing it reloads only when isVisible() is true,
        // meaning the view exists and is shown; the first load comes from initViews.
        if (!isVisibleToUser) {
            stopRefreshing();
        } else {
            if (isVisible()) {
                refreshData();
            }
        }
    }

    private Callback taskCallback = new MainThreadCallback() {
        @Override
        public void handleResponse(String content, String code) {
            // A failed parse still posts an empty TaskInfo. onTaskDataMsg then still runs, stops
            // the spinner and redraws, and bindTaskList accepts a null task list.
            TaskInfo taskInfo = JsonUtils.fromJson(content, TaskInfo.class);
            if (taskInfo != null) {
                EventBus.getDefault().post(taskInfo);
            } else {
                EventBus.getDefault().post(new TaskInfo());
            }
        }
    };

    private void bindTaskList(ArrayList<TaskInfo.Task> taskList) {
        ArrayList<ListItem> items = new ArrayList<>();
        ArrayList<ListItem> awakeTasks = new ArrayList<>();
        ArrayList<TaskInfo.Task> newbieTasks = new ArrayList<>();
        ArrayList<TaskInfo.Task> dailyTasks = new ArrayList<>();
        if (taskList != null) {
            for (TaskInfo.Task task : taskList) {
                // Only is_show == 1 tasks are kept. Newbie means is_daily 0 with a status other
                // than 2; daily means is_daily 1. Any other is_daily value is dropped.
                if (task.getIs_show() == 1) {
                    if (task.getIs_daily() == 0 && task.getStatus() != 2) {
                        newbieTasks.add(task);
                    }
                    if (task.getIs_daily() == 1) {
                        dailyTasks.add(task);
                    }
                }
            }
        }

        ListItem newbieHeader = new ListItem();  //新手任务
        newbieHeader.setType(TaskAdapter.TYPE_TITLE);
        newbieHeader.setData("新手任务");
        items.add(newbieHeader);
        // The newbie header is added and then removed when no newbie task survives, which leaves
        // the daily header at the top.
        if (newbieTasks.size() == 0) {
            items.remove(0);
        } else {
            for (TaskInfo.Task task : newbieTasks) {
                ListItem newbieItem = new ListItem();
                newbieItem.setType(TaskAdapter.TYPE_TASK);
                newbieItem.setData(task);
                items.add(newbieItem);
                // autoCommitTask may send read_quan commits while the list is being built. Each
                // success triggers another loadTasks.
                autoCommitTask(task);
            }
        }

        ListItem dailyHeader = new ListItem();//日常任务
        dailyHeader.setType(TaskAdapter.TYPE_TITLE);
        dailyHeader.setData("日常任务");
        items.add(dailyHeader);
        for (TaskInfo.Task task : dailyTasks) {
            if (task.getName().equals("awake")) {
                // Awake tasks go only to the grid, and only when canResolveIntent finds an app for
                // their URL. Type 1 is the row type given to AwakeTaskAdapter.
                if (canResolveIntent(activity, new Intent(Intent.ACTION_VIEW,
                        Uri.parse(task.getUrl())))) {
                    ListItem awake = new ListItem();
                    awake.setType(1);
                    awake.setData(task);
                    awakeTasks.add(awake);
                }
            } else {
                ListItem dailyItem = new ListItem();
                dailyItem.setType(TaskAdapter.TYPE_TASK);
                dailyItem.setData(task);
                items.add(dailyItem);
                autoCommitTask(task);
            }
        }
        // Refills the lists the adapters were built with. onTaskDataMsg makes the notify calls.
        taskItems.clear();
        taskItems.addAll(items);
        awakeItems.clear();
        awakeItems.addAll(awakeTasks);
    }

    private void autoCommitTask(TaskInfo.Task task) {
        // Only STATUS_GO tasks qualify. Example: browseCount 5 commits read_quan, which needs at
        // least 2, but not read_quan5, which needs 10.
        if (task.getStatus() == TaskAdapter.STATUS_GO) {
            if (task.getName().equals("read_quan") && browseCount >= 2) {
                commitTask(task.getId(), "", "", "");
            }
            if (task.getName().equals("read_quan5") && browseCount >= 10) {
                commitTask(task.getId(), "", "", "");
            }
        }
    }

    public void loadSignInfo() {
        JinbiApi.getSignMessage(signCallback);
    }

    /**
     * qiandao carries the day being signed, so signDay 2 sends "3". The view rides on the result
     * so onResponseMsg can mark it selected on success.
     */
    private void commitSignGold(final View view, final int signGold, final int signDay) {
        GoldCommitInfo info = new GoldCommitInfo();
        info.setCat_id(6);
        info.setQiandao(String.valueOf(signDay + 1));
        info.setMoney(signGold);
        info.setDescribe(AppPrefs.getIncomeTypeName(6));
        JinbiApi.coinAdd(JsonUtils.toJson(info), new MainThreadCallback() {
            @Override
            public void handleResponse(String content, String code) {
                CommitGoldResult result = JsonUtils.fromJson(content, CommitGoldResult.class);
                if (result == null) {
                    result = new CommitGoldResult();
                    result.setCode(40000);
                }
                result.setDes("sign");
                result.setData(view);
                result.setGold(signGold);
                EventBus.getDefault().post(result);
            }
        });
    }

    private Callback signCallback = new MainThreadCallback() {
        @Override
        public void handleResponse(String content, String code) {
            // An unparsable reply is replaced by a SignInfo with code 40000. Code and sign are
            // then copied into the shared signInfo, and that same object is posted.
            SignInfo info = JsonUtils.fromJson(content, SignInfo.class);
            if (info == null) {
                info = new SignInfo();
                info.setCode(40000);
            }

            signInfo.setCode(info.getCode());
            signInfo.setSign(info.getSign());
            EventBus.getDefault().post(signInfo);
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSignMsg(SignInfo signInfo) {
        SignInfo.Sign sign = signInfo.getSign();
        if (sign != null) {
            // The button is enabled and unselected only while today is unsigned. Once signed, the
            // label names tomorrow's reward.
            signLayout.setEnabled(!sign.isToday_sign());
            signLayout.setSelected(sign.isToday_sign());
            // Past six days the key wraps with %7, so time 7 gives "sign_" + (8 % 7) = "sign_1".
            // Otherwise time 2 gives "sign_3" and time 6 gives "sign_7".
            if(sign.getTime()>6){
                signTextView.setText(sign.isToday_sign() ? "明日签到获得" + String.valueOf(signMoneyMap.get("sign_" + ((sign.getTime()+1))%7)) + "金币" : signButtonText);
            }else {
                signTextView.setText(sign.isToday_sign() ? "明日签到获得" + String.valueOf(signMoneyMap.get("sign_" + ((sign.getTime()+1)))) + "金币" : signButtonText);
            }
        }
        signList.getAdapter().notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBindPhoneMsg(BindingInfo bindInfo) {
        // Passes the bound account's user id and token, so commitTask sends open_account_id and
        // account_token.
        commitTask(bindInfo.getTask_id(), "", bindInfo.getUserid(), bindInfo.getToken());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareGoldMsg(ShareGoldEvent event) {
        commitTask(event.taskId, "", "", "");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTaskDataMsg(TaskInfo info) {
        bindTaskList(info.getData());
        stopRefreshing();
        if (taskList != null) {
            taskList.getAdapter().notifyDataSetChanged();
        }
        if (awakeTaskList != null) {
            if (awakeItems.size() > 0) {
                // Example: three awake tasks whose first has money 10 show "+10 * 3". Only the
                // first task's amount is used.
                awakeGoldText.setText("+" + ((TaskInfo.Task) awakeItems.get(0).getData()).getMoney() + " * " + awakeItems.size());
            }
            awakeTaskList.setVisibility(awakeItems.size() > 0 ? View.VISIBLE : View.GONE);
            awakeTaskList.getAdapter().notifyDataSetChanged();
        }
    }

    private int errorCount = 0;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExceptionMsg(Exception exception){
        // refreshData resets errorCount, so when several requests of one refresh fail, only the
        // first shows a toast, and only while the tab is visible. Counting and stopping the
        // spinner happen either way.
        if(errorCount<1){
            if (getUserVisibleHint()) {
                ToastUtils.showNetworkError(exception);
            }
        }
        errorCount++;
        stopRefreshing();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResponseMsg(ResponseState responseState) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg(SignMoneyEvent event) {
        // Rebuilds the money map, then re-runs onSignMsg on the stored signInfo so the
        // tomorrow-reward label uses the new amounts.
        loadSignMoney();
        onSignMsg(signInfo);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareCodeMsg(ShareCodeInfo codeInfo) {
        // Commits only for a 200 code, a remembered share task, and only the first time, since
        // shareSent then stays false.
        if (codeInfo.getCode() == 200 && shareTaskId != 0 && shareSent) {
            commitTask(shareTaskId, "", "", "");
            shareSent = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResponseMsg(CommitGoldResult result) {
        // On 200, "sign" opens SignAdActivity with the gold, marks the passed view selected and
        // reloads sign info, while "task" shows the gold dialog and reloads tasks. Otherwise only
        // "sign" shows a failure toast.
        if (result.getCode() == 200) {
            if (result.getDes().equals("sign")) {
                Intent intent = new Intent(activity, SignAdActivity.class);
                intent.putExtra("signGold", result.getGold());
                startActivity(intent);
                if (result.getData() instanceof View) {
                    ((View) result.getData()).setSelected(true);
                }
                loadSignInfo();
            }
            if (result.getDes().equals("task")) {
                DialogUtils.showGetGoldDialog(activity, result.getGold(), "任务奖励");
                loadTasks();
            }
        } else {
            if (result.getDes().equals("sign")) {
                Toast.makeText(activity, "签到失败", Toast.LENGTH_SHORT).show();
            }
        }
        // A "red" result, whatever its code, refreshes the stored red-packet count and redraws the
        // single red-packet row.
        if (result.getDes().equals("red")) {
            loadRedCount();
            redPacketList.getAdapter().notifyItemChanged(0);
        }
    }

    private void showInviteCodeDialog(Context context, final TaskInfo.Task task) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The inflated view is kept in the field; signToday later hands that field to
        // commitSignGold.
        inviteDialogView = LayoutInflater.from(context).inflate(
                R.layout.invite_code_dialog_layout, null);
        final EditText edit = (EditText) inviteDialogView
                .findViewById(R.id.invite_code_edit);
        final Button commitButton = (Button)
                inviteDialogView.findViewById(R.id.invite_code_commit);
        builder.setView(inviteDialogView);
        final AlertDialog dialog = builder.create();
        dialog.show();
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = edit.getText().toString();
                // An empty code keeps the dialog open with a prompt. A non-empty code is sent as
                // master_invite, and the dialog closes without waiting for the reply.
                if (!TextUtils.isEmpty(code)) {
                    commitTask(task.getId(), code, "", "");
                    dialog.dismiss();
                } else {
                    Toast.makeText(activity, "请输入师傅邀请码", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void openTaobaoTkl() {
        JinbiApi.getByUrl("https://api.example/tkl/getTkl",
                new AuthCallback() {
                    @Override
                    public void handleResponse(String content, String code) {
                        // The reply is accepted if "200" appears anywhere in its text. data.tkl is
                        // then copied to the clipboard on the main thread, a fixed package's
                        // launch intent is started when it exists, and needRefresh is set.
                        if (content.indexOf("200") != -1) {
                            try {
                                JSONObject object = new JSONObject(content);
                                JSONObject dataObj = object.optJSONObject("data");
                                final String tkl = dataObj.optString("tkl");
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                                        clipboard.setPrimaryClip(ClipData.newPlainText("simple text copy", tkl));
                                        PackageManager packageManager = activity.getPackageManager();
                                        Intent intent = packageManager.
                                                getLaunchIntentForPackage("com.taobao.taobao");
                                        if (intent != null) {
                                            activity.startActivity(intent);
                                        }
                                        needRefresh = true;
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void handleFailure(IOException exception, Call call) {

                    }
                });
    }

    /**
     * Binds one task id to a share. Only onResult commits, and only for a non-zero id; error and
     * cancel just log and toast.
     */
    private class ShareCallback implements UMShareListener {

        private int taskId;

        public ShareCallback(int id) {
            taskId = id;
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            LogUtils.debug("tracker", share_media + " 分享成功");
            Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
            if (taskId != 0) {
                commitTask(taskId, "", "", "");
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            LogUtils.debug("tracker", share_media + " 分享错误");
            Toast.makeText(activity, "分享错误", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            LogUtils.debug("tracker", share_media + " 分享取消");
            Toast.makeText(activity, "分享取消", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shares to "wx" and schedules commitTask 5000 ms later, whatever the share outcome.
     * ShareCallback.onResult commits the same id again on success, and commitTask shows no toast
     * for the server's duplicate-submission message.
     */
    private void shareAfterDelay(final int taskId, String title) {
        shareImage(taskId, "wx");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                commitTask(taskId, "", "", "");
            }
        }, 5000);
    }

    /**
     * Downloads the background image, builds a QR code for the invite page from the cached
     * inviteCode, and draws both with the gold balance through composeBitmap. The type string then
     * picks the platform; an unknown type or a null bitmap shares nothing, and a WriterException
     * from QR creation only prints.
     */
    private void shareImage(final int taskId, final String type) {
        ScreenUtils.loadBitmap("http://api.example/img_sqsc/wx_share/wx_share.png",
                new ScreenUtils.BitmapCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        try {
                            float gold = AppPrefs.getGoldBalance();
                            String inviteCode = SharePreferenceManager.INSTANCE.getString("inviteCode");
                            String url = "http://api.example/h5_sqsc/wechat_h5/index.html?invited_code=" + inviteCode;
                            Bitmap code = com.google.zxing.common.QRCodeUtil.createQRCode(activity, url);
                            Bitmap result = ScreenUtils.composeBitmap(activity, bitmap, code, gold);
                            if (result != null) {
                                if (type.equals("wx")) {
                                    ShareUtils.shareBitmap(activity, SHARE_MEDIA.WEIXIN, result, new ShareCallback(taskId));
                                }else if(type.equals("wxpyq")){
                                    ShareUtils.shareBitmap(activity, SHARE_MEDIA.WEIXIN_CIRCLE, result, new ShareCallback(taskId));
                                }else if(type.equals("qq")){
                                    ShareUtils.shareBitmap(activity, SHARE_MEDIA.QQ, result, new ShareCallback(taskId));
                                }else if(type.equals("qqZone")){
                                    ShareUtils.shareBitmap(activity, SHARE_MEDIA.QZONE, result, new ShareCallback(taskId));
                                }else if(type.equals("wb")){
                                    ShareUtils.shareBitmap(activity, SHARE_MEDIA.SINA, result, new ShareCallback(taskId));
                                }
                            }
                        } catch (WriterException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void shareWxCircle(int taskId, String title, String url, String imgUrl) {
        ShareUtils.shareText(activity, SHARE_MEDIA.WEIXIN_CIRCLE, url, new ShareCallback(taskId));
    }

    private void fetchWxUserInfo(final int taskId) {
        final UMShareAPI umShareAPI = UMShareAPI.get(activity);
        // Asks the share SDK for the WEIXIN profile. On completion it commits the task at once,
        // posts a WxUserInfo built from screen_name, openid and profile_image_url, and toasts.
        // Error and cancel only log.
        umShareAPI.getPlatformInfo(activity, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                LogUtils.debug("tracker", "wx auth result:" + (map != null ? map.keySet() : null));
                commitTask(taskId, "", "", "");
                WxUserInfo wxUserInfo = new WxUserInfo();
                wxUserInfo.setNickname(map.get("screen_name"));
                wxUserInfo.setOpenid(map.get("openid"));
                wxUserInfo.setHeadimgurl(map.get("profile_image_url"));
                EventBus.getDefault().post(wxUserInfo);
                Toast.makeText(activity, "微信绑定成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                LogUtils.error("tracker", "onError:" + throwable.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                LogUtils.error("tracker", "onCancel:" + i);
            }
        });
    }

    public void loadInviteContent() {
        JinbiApi.getByUrl("https://api.example/invited/doc?platform=2",
                new AuthCallback() {
                    @Override
                    public void handleResponse(String content, String code) {
                        try {
                            JSONObject object = new JSONObject(content);
                            String resultCode = object.optString("code");
                            // Only a "200" code replaces inviteContent. Failures and bad JSON keep
                            // the previous text.
                            if (resultCode.equals("200")) {
                                inviteContent = object.optString("content");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void handleFailure(IOException exception, Call call) {

                    }
                });
    }

    public void signToday() {
        // Needs sign info and the money map to be loaded. Valid days are 0 to 6: time 3 looks up
        // "sign_4" and commits day 4, while time 7 or more toasts a day-count error and sends
        // nothing.
        SignInfo.Sign sign = signInfo.getSign();
        if (sign != null && signMoneyMap != null) {
            LogUtils.debug("tracker",
                    " sign times:" + sign.getTime()+" money:"+String.valueOf(signMoneyMap.get("sign_" + ((sign.getTime()+1)))));
            if (sign.getTime() >= 0 && sign.getTime() < 7) {
                // The day's reward comes with the task gold table (loadSignMoney); a tap before the
                // table is cached does nothing.
                if (signMoneyMap.get("sign_" + ((sign.getTime()+1))) != null) {
                    commitSignGold(inviteDialogView, signMoneyMap.get("sign_" + ((sign.getTime()+1))), sign.getTime());
                }
            } else {
                Toast.makeText(activity, "连续签到天数错误,签到失败 天数：" + sign.getTime(), Toast.LENGTH_SHORT).show();
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void loadPupilCoinTotal(){
        JinbiApi.getPupilOfferCoinTotal(new MainThreadCallback() {
            @Override
            public void handleResponse(String content, String code) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // Codes 200 and 1002 both carry totals to post. Other codes are ignored, and
                    // any exception only prints.
                    if(jsonObject.optInt("code")== 200||jsonObject.optInt("code")==1002)
                    {
                        PupilOfferCoinTotalInfo pupilOfferCoinTotalInfo=JsonUtils.fromJson(content,PupilOfferCoinTotalInfo.class);
                        EventBus.getDefault().post(pupilOfferCoinTotalInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPupilOfferCoinTotal(PupilOfferCoinTotalInfo pupilOfferCoinTotalInfo){
        // Grey spans wrap the labels and red spans wrap invite_total and coin_total; Html.fromHtml
        // turns the font tags into coloured text.
        String str="<font color=\"#666666\">你收了</font><font color=\"#ff554e\">"
                +pupilOfferCoinTotalInfo.getData().getInvite_total()+"</font>"
                +"<font color=\"#666666\">个徒弟，徒弟贡献了</font>"
                +"<font color=\"#ff554e\">" +pupilOfferCoinTotalInfo.getData().getCoin_total()+"</font>" +"<font color=\"#666666\">金币</font>";
        totalText.setText(Html.fromHtml(str));
        newsLayout.setVisibility(View.VISIBLE);
        // A tap on the summary opens TakeApprenticeActivity without a URL extra, unlike the
        // recruit task branch.
        newsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, TakeApprenticeActivity.class);
                intent.putExtra("title", "邀请收徒");
                startActivity(intent);

            }
        });
    }
}
