/*
 * Prompt dialog asking the user to turn on notifications. The OK button calls skipRegists and the
 * later button calls last, both on the listener given to setNoticePushListener.
 */
package com.bradavio.auctionbase.view;

import android.content.Context;
import android.view.View;

import com.bradavio.auctionbase.R;

/**
 * 提示打开通知：“去开启”回调 skipRegists，“以后再说”回调 last
 */
public class NoticePushView extends BaseDialogView {

    /**
     * Must be set before either button is tapped, or the click throws NullPointerException.
     */
    private OnNoticePushClickListener listener;

    public interface OnNoticePushClickListener {
        void skipRegists();

        void last();
    }

    public NoticePushView(Context context) {
        super(context, R.layout.dialog_prompt);
        setText(R.id.prompt_title, "开启通知");
        setText(R.id.prompt_message, "打开通知，及时收到竞拍消息");
        setText(R.id.prompt_cancel, "以后再说");
        setText(R.id.prompt_ok, "去开启");
        // Neither handler closes the dialog, so the listener decides when to call dismiss.
        setOnClick(R.id.prompt_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.skipRegists();
            }
        });
        setOnClick(R.id.prompt_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.last();
            }
        });
    }

    public void setNoticePushListener(OnNoticePushClickListener listener) {
        this.listener = listener;
    }
}
