/*
 * Last guide step, in its own dialog_hand_six layout with no text set here. Again calls skipFirst
 * to restart at step 1, and Done calls dialogDismis.
 */
package com.bradavio.auctionbase.view;

import android.content.Context;
import android.view.View;

import com.bradavio.auctionbase.R;

/**
 * 新手指引的最后一步：“再看一遍”从第 1 步重来，“我知道了”结束指引
 */
public class NewHandSixView extends BaseDialogView {

    /**
     * Set it through setSixListener before either button is tapped, or the click throws
     * NullPointerException.
     */
    private OnNewHandSixListener listener;

    public interface OnNewHandSixListener {
        void skipFirst();

        void dialogDismis();
    }

    public NewHandSixView(Context context) {
        super(context, R.layout.dialog_hand_six);
        setOnClick(R.id.hand_again, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.skipFirst();
            }
        });
        // Neither button closes this dialog itself; the listener must do it.
        setOnClick(R.id.hand_done, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.dialogDismis();
            }
        });
    }

    public void setSixListener(OnNewHandSixListener listener) {
        this.listener = listener;
    }
}
