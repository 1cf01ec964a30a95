/*
 * Keeps Activities in one process-wide stack so they can all be finished together. Callers push an
 * Activity and later remove it, and finishAll pops and finishes whatever is still held.
 */
package com.bradavio.fastpat.manager;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * 打开中的 Activity 栈，退出应用时全部关闭
 */
public class ActivityStackManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares this one stack.
     */
    private static final ActivityStackManager INSTANCE = new ActivityStackManager();

    private final Stack<Activity> activities = new Stack<Activity>();

    public static ActivityStackManager getInstance() {
        return INSTANCE;
    }

    public void push(Activity activity) {
        activities.push(activity);
    }

    public void remove(Activity activity) {
        // Stack.remove drops only the first equal entry, and removing an Activity that was never
        // pushed changes nothing.
        activities.remove(activity);
    }

    public void finishAll(Context context) {
        // Pops from the top, so the most recently pushed Activity finishes first; on an empty
        // stack the loop does nothing.
        while (!activities.isEmpty()) {
            activities.pop().finish();
        }
    }
}
