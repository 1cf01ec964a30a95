/*
 * Step 2 of the 6-step guide, using the shared dialog_hand layout; Next calls skipRegist on the
 * listener.
 */
package com.bradavio.auctionbase.view;

import android.content.Context;
import android.view.View;

import com.bradavio.auctionbase.R;

/**
 * 第一次登录后的新手指引，第 2 步（共 6 步）：点“下一步”看下一步
 */
public class SecondHandView extends BaseDialogView {

    /**
     * Set it through setListener before Next is tapped, or the click throws NullPointerException.
     */
    private OnTwoClickListener listener;

    public interface OnTwoClickListener {
        void skipRegist();
    }

    public SecondHandView(Context context) {
        super(context, R.layout.dialog_hand);
        setText(R.id.hand_text, "新手指引 2/6");
        // The dialog stays open; the listener moves the guide on.
        setOnClick(R.id.hand_next, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.skipRegist();
            }
        });
    }

    public void setListener(OnTwoClickListener listener) {
        this.listener = listener;
    }
}
