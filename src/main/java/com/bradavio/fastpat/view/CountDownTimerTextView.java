/*
 * A TextView that counts down and shows the remaining time as "00:MM:SS", reporting each tick and
 * the finish to an optional listener. setTimer must come before startTimer. startTimer records the
 * tag of the bound item. On each reattach the timer is cancelled if the view's tag no longer
 * matches. A recycled view therefore stops counting for an item it no longer shows.
 */
package com.bradavio.fastpat.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CountDownTimerTextView extends AppCompatTextView {

    private CountDownTimer timer;

    private TimerChangedListener listener;

    /**
     * Tag passed to the last startTimer that actually started a timer; 0 until then.
     */
    private int boundTag = 0;

    public CountDownTimerTextView(Context context) {
        this(context, null);
    }

    public CountDownTimerTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownTimerTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTimerChangedListener(TimerChangedListener listener) {
        this.listener = listener;
    }

    /**
     * 设置倒计时长以及tick时长
     *
     * @param millis   总时长
     * @param interval tick时长
     */
    public void setTimer(long millis, long interval) {
        // A timer set before (a recycled holder's) is stopped and replaced by one of this duration.
        cancelTimer();
        timer = new TickTimer(millis, interval);

        //时分秒
        long time = millis / 1000;
        // There is no hour part, so every full minute lands in the minutes field. For example,
        // 90500 ms gives 90 s and shows "00:01:30" before the first tick.
        long minute = time / 60;
        long seconds = time % 60;
        setTimeText(String.format("00:%02d:%02d", minute, seconds));
    }

    /**
     * 通过该textview所绑定的数据的唯一标志符开启计时，避免在viewholder的切换过程中
     * 计时混乱
     *
     * @param tag 标志符
     */
    public void startTimer(int tag) {
        // Does nothing when no timer is set or it was cancelled; boundTag then keeps its old
        // value.
        if (timer != null) {
            timer.start();
            boundTag = tag;
        }
    }

    /**
     * 取消计时
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 设置时间文本
     *
     * @param timeText
     */
    private void setTimeText(String timeText) {
        setText(timeText);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The view's tag must be an Integer by now, since the cast unboxes it.
        if (boundTag != (int) getTag()) {
            cancelTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching does not stop the timer; a mismatched tag is handled on the next attach.
        super.onDetachedFromWindow();
    }

    private class TickTimer extends CountDownTimer {

        public TickTimer(long millis, long tick) {
            super(millis, tick);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Seconds are truncated, so 61999 ms remaining becomes 61 s and shows "00:01:01".
            long time = millisUntilFinished / 1000;
            if (time <= 59) {
                //秒以内,不显示分钟和小时
                setTimeText(String.format("00:00:%02d",time));
            } else {
                long minute = time / 60;
                long second = time % 60;
                setTimeText(String.format("00:%02d:%02d", minute, second));
            }
            if (listener != null) {
                listener.onTimerChanged(millisUntilFinished, false);
            }
        }

        @Override
        public void onFinish() {
            // The text is left as the last tick wrote it; only the listener learns of the finish,
            // with 0 and true.
            if (listener != null) {
                listener.onTimerChanged(0, true);
            }
        }
    }

    public interface TimerChangedListener {
        void onTimerChanged(long millisUntilFinished, boolean isFinished);
    }
}
