/*
 * One shared instance owns a one-second tick on the main looper and a seconds count shown on the
 * ProgressBar of whichever page is bound. bindProgressViewByType points the ring, tag and type at
 * a page. setRunning and setMode start, stop and limit the tick. When seconds reach ROUND_SECONDS,
 * the tick resets and commitBrowseGold sends ROUND_GOLD for the page bound at that moment. A
 * lifecycle callback registered on the first bind rebinds pages when they resume, so the count
 * carries across pages.
 */
package com.bradavio.fastpat.view;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.bradavio.fastpat.api.JinbiApi;
import com.bradavio.fastpat.http.MainThreadCallback;
import com.bradavio.fastpat.model.CommitGoldResult;
import com.bradavio.fastpat.model.GoldCommitInfo;
import com.bradavio.fastpat.utils.AppPrefs;
import com.bradavio.fastpat.utils.JsonUtils;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * 旋转金币计时器：浏览（或看视频）计满一圈，提交一次浏览金币。
 * 结果以 CommitGoldResult（des 为 "browse"，tag 为当前页面的类名）发到 EventBus。
 * 模式 0（默认，浏览页面、播放视频）：一直走，直到 setRunning(false)；
 * 模式 1（视频页滑动列表时）：每次 setRunning(true) 后只走 IDLE_SECONDS 秒，需要继续滑动。
 * 页面只在创建时绑定一次；回到一个绑定过的页面时，计时器重新绑定到它。
 */
public class GoldTimerManager {

    public static final int ROUND_SECONDS = 30;
    public static final int IDLE_SECONDS = 5;
    public static final int ROUND_GOLD = 10;

    private static GoldTimerManager instance;

    /**
     * Bound to the main looper, so tick runs on the main thread, where it may touch the
     * ProgressBar.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ProgressBar progressView;
    private String tag = "";
    private String type = "1";
    private int mode = 0;
    /**
     * Progress of the current round, from 0 to ROUND_SECONDS. It is shared by all pages, and only
     * reset() zeroes it.
     */
    private int seconds;
    /**
     * Ticks left in mode 1. Every setRunning and setMode call refills it to IDLE_SECONDS.
     */
    private int idleLeft;
    /**
     * True while a tick is queued. The tick clears it itself when mode 1 runs out.
     */
    private boolean running;
    /**
     * Set from outside. Once it is 100 or more, setRunning(true) is ignored, while
     * setRunning(false) still stops.
     */
    private int earnedCount;
    /**
     * Per page: {view id, type}. Weak keys let a collected Activity drop out without an unbind
     * call.
     */
    private final WeakHashMap<Activity, Object[]> bindings = new WeakHashMap<Activity, Object[]>();
    private WeakReference<Activity> bound = new WeakReference<Activity>(null);
    /**
     * Ensures rebinder is registered on the Application only once.
     */
    private boolean watching;

    /**
     * Created on the first call and never replaced, so every page shares one count.
     */
    public static GoldTimerManager getInstance() {
        if (instance == null) {
            instance = new GoldTimerManager();
        }
        return instance;
    }

    public void bindProgressView(Activity activity, int viewId) {
        bindProgressViewByType(activity, viewId, "1");
    }

    public void bindProgressViewByType(Activity activity, int viewId, String type) {
        if (!watching) {
            activity.getApplication().registerActivityLifecycleCallbacks(rebinder);
            watching = true;
        }
        // Records or overwrites this page's binding, so a later resume can restore its view id and
        // type.
        bindings.put(activity, new Object[]{viewId, type});
        bound = new WeakReference<Activity>(activity);
        // Null when the page has no such view. Every later view update checks for null and skips.
        this.progressView = (ProgressBar) activity.findViewById(viewId);
        this.tag = activity.getClass().getSimpleName();
        this.type = type;
        // Binding always returns to mode 0. A page that needs mode 1 must call setMode again after
        // each bind, including the rebind on resume.
        this.mode = 0;
        if (progressView != null) {
            progressView.setMax(ROUND_SECONDS);
            // Shows the shared seconds, so a page bound mid-round picks up the same partial ring.
            progressView.setProgress(seconds);
        }
    }

    public void setRunning(boolean run) {
        // The order matters. The cap is checked before idleLeft is refilled, and the refill comes
        // before the same-state return. So calling setRunning(true) while already running in mode
        // 1 gives another IDLE_SECONDS without queuing a second tick.
        if (run && earnedCount >= 100) {
            return;
        }
        idleLeft = IDLE_SECONDS;
        if (run == running) {
            return;
        }
        running = run;
        // Cleared first so a start never leaves two ticks queued. The first tick comes a full
        // second after starting.
        handler.removeCallbacks(tick);
        if (run) {
            handler.postDelayed(tick, 1000);
        }
    }

    /**
     * Neither starts nor stops the tick; it only changes how the running tick ends.
     */
    public void setMode(int mode) {
        this.mode = mode;
        idleLeft = IDLE_SECONDS;
    }

    /** Shows or hides the whole timer: the ring and the 金币 disc it sits on (layout gold_timer). */
    public void setVisible(boolean visible) {
        if (progressView != null) {
            ((View) progressView.getParent()).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setEarnedCount(int count) {
        this.earnedCount = count;
    }

    public int getEarnedCount() {
        return earnedCount;
    }

    /**
     * 清零当前一圈并停下
     */
    public void reset() {
        // Stops first, so no queued tick can raise seconds after it is zeroed.
        setRunning(false);
        seconds = 0;
        if (progressView != null) {
            progressView.setProgress(0);
        }
    }

    /**
     * Round completion is checked before the idle limit. Example in mode 1: setRunning(true) with
     * seconds at 10 gives ticks at 1 to 5 s, and idleLeft falls from 5 to 0. The fifth tick leaves
     * seconds at 15 and stops. Had seconds been 28, the second tick would reach 30 and commit
     * instead.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            seconds++;
            if (progressView != null) {
                progressView.setProgress(seconds);
            }
            if (seconds >= ROUND_SECONDS) {
                reset();
                // tag is read after reset, so it names the page bound when the round finished.
                commitBrowseGold(tag);
                return;
            }
            if (mode == 1 && --idleLeft <= 0) {
                // No removeCallbacks is needed, because this tick was the only one queued and is
                // not posted again. Clearing running lets the next setRunning(true) post a new
                // one.
                running = false;
                return;
            }
            handler.postDelayed(this, 1000);
        }
    };

    private void commitBrowseGold(final String pageTag) {
        // With an empty stored token, no request is made and no event is posted, yet the round has
        // already been reset.
        if (AppPrefs.getToken().equals("")) {
            return;
        }
        // Type "1" maps to category 1, and any other type to 8. The describe text comes from
        // AppPrefs for that category.
        int catId = type.equals("1") ? 1 : 8;
        GoldCommitInfo info = new GoldCommitInfo();
        info.setCat_id(catId);
        info.setMoney(ROUND_GOLD);
        info.setDescribe(AppPrefs.getIncomeTypeName(catId));
        JinbiApi.coinAdd(JsonUtils.toJson(info), new MainThreadCallback() {
            @Override
            public void handleResponse(String result, String url) {
                CommitGoldResult goldResult = JsonUtils.fromJson(result, CommitGoldResult.class);
                // des, tag and gold are set here, not taken from the server. gold is always
                // ROUND_GOLD, and tag is the page captured when the round ended.
                goldResult.setDes("browse");
                goldResult.setTag(pageTag);
                goldResult.setGold(ROUND_GOLD);
                EventBus.getDefault().post(goldResult);
            }
        });
    }

    /**
     * Only resume acts. A page bound before, and not the current one, is rebound with its stored
     * view id and type. A page never bound leaves the timer on the last bound page. The empty
     * methods are there only because the interface requires them.
     */
    private final Application.ActivityLifecycleCallbacks rebinder = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            Object[] binding = bindings.get(activity);
            if (binding != null && bound.get() != activity) {
                bindProgressViewByType(activity, (Integer) binding[0], (String) binding[1]);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
}
