/*
 * Step 4 of the 6-step guide, using the shared dialog_hand layout; Next calls skipFive on the
 * listener.
 */
package com.bradavio.auctionbase.view;

import android.content.Context;
import android.view.View;

import com.bradavio.auctionbase.R;

/**
 * 第一次登录后的新手指引，第 4 步（共 6 步）：点“下一步”看下一步
 */
public class NewHandFouthView extends BaseDialogView {

    /**
     * Set it through setNewHandFourListener before Next is tapped, or the click throws
     * NullPointerException.
     */
    private OnNewHandFourListener listener;

    public interface OnNewHandFourListener {
        void skipFive();
    }

    public NewHandFouthView(Context context) {
        super(context, R.layout.dialog_hand);
        setText(R.id.hand_text, "新手指引 4/6");
        // The dialog stays open; the listener moves the guide on.
        setOnClick(R.id.hand_next, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.skipFive();
            }
        });
    }

    public void setNewHandFourListener(OnNewHandFourListener listener) {
        this.listener = listener;
    }
}
