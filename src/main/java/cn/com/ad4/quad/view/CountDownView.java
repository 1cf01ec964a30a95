/*
 * Shows a countdown as text and reports its progress to a listener. startCountDown runs a Timer
 * that posts the current remainingSeconds once a second, and then decrements it. The Handler built
 * in the constructor turns each posted value into a listener callback and a text update on the
 * thread that created the view. pause stops further posts, and stopCountDown cancels the timer.
 */
package cn.com.ad4.quad.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatTextView;

import java.util.Timer;
import java.util.TimerTask;

public class CountDownView extends AppCompatTextView {

    private static final String TAG = CountDownView.class.getSimpleName();

    /**
     * Starting value of the count; a tick carrying exactly this value is treated as the start
     * event rather than a loading one.
     */
    private int totalSeconds = 5;
    private String skipSuffix = "秒后跳过广告";

    private Timer timer = null;
    private Boolean paused = false;
    /**
     * Decremented on the timer thread after each post; the UI side sees it only through the
     * message's arg1.
     */
    private int remainingSeconds = totalSeconds;

    private CountDownListener listener;

    private Handler handler;

    public CountDownView(Context context) {
        super(context);
        this.setText(remainingSeconds + skipSuffix);
        // Receives the ticks posted by the timer thread and updates the text on the UI thread
        handler = new Handler() {

            @Override
            public final void handleMessage(Message message) {
                super.handleMessage(message);
                // With totalSeconds 5, ticks 5,4,3,2,1,0 arrive a second apart: 5 fires start and
                // keeps the constructor's text, 4 to 1 fire loading and rewrite the text, and 0
                // fires finish.
                if (message.arg1 == totalSeconds) {
                    if (listener != null) listener.onCountDownStart();
                } else {
                    if (message.arg1 <= 0) {
                        if (listener != null) listener.onCountDownFinish();
                        timer.cancel();
                        setText("0" + skipSuffix);
                    } else {
                        if (listener != null) listener.onCountDownLoading(message.arg1);
                        setText(message.arg1 + skipSuffix);
                    }
                }
            }
        };
    }

    public final void startCountDown() {
        // remainingSeconds is not reset here, so a new timer continues from the current count.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public final void run() {
                // While paused, the task still runs every second but posts nothing, and the count
                // holds; nothing in this class clears the flag.
                if (!paused) {
                    Message message = new Message();
                    message.arg1 = remainingSeconds;
                    handler.sendMessage(message);
                    remainingSeconds--;
                }
            }
        }, 0, 1000);
    }

    public final void stopCountDown() {
        // timer stays null until startCountDown has run.
        if (timer != null) {
            timer.cancel();
        }
    }

    public final void pause() {
        paused = true;
    }

    public final void setCountDownListener(CountDownListener listener) {
        this.listener = listener;
    }

    public interface CountDownListener {

        public void onCountDownStart();

        public void onCountDownLoading(int remainingSeconds);

        public void onCountDownFinish();
    }
}
