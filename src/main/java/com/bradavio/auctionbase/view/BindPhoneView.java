/*
 * Prompt dialog asking the user to bind a phone number. The OK button calls skipRegists and Cancel
 * calls last, both on the listener given to setBindPhoneListener.
 */
package com.bradavio.auctionbase.view;

import android.content.Context;
import android.view.View;

import com.bradavio.auctionbase.R;

/**
 * 提示绑定手机：“去绑定”回调 skipRegists，“取消”回调 last
 */
public class BindPhoneView extends BaseDialogView {

    /**
     * Must be set before either button is tapped, or the click throws NullPointerException.
     */
    private OnBindPhoneClickListener listener;

    public interface OnBindPhoneClickListener {
        void skipRegists();

        void last();
    }

    public BindPhoneView(Context context) {
        super(context, R.layout.dialog_prompt);
        setText(R.id.prompt_title, "绑定手机");
        setText(R.id.prompt_message, "绑定手机号，账号更安全");
        setText(R.id.prompt_cancel, "取消");
        setText(R.id.prompt_ok, "去绑定");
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

    public void setBindPhoneListener(OnBindPhoneClickListener listener) {
        this.listener = listener;
    }
}
