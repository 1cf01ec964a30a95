/*
 * Red packet popup in dialog_popup with the popup_red_bag image. Close calls skipRegists and does
 * not dismiss the dialog itself.
 */
package com.bradavio.auctionbase.view;

import android.content.Context;
import android.view.View;

import com.bradavio.auctionbase.R;

/**
 * 启动时的弹窗：红包，点“关闭”回调 skipRegists
 */
public class MyRedBagView extends BaseDialogView {

    /**
     * Set it through setRedBagListener before Close is tapped, or the click throws
     * NullPointerException.
     */
    private OnRedBagClickListener listener;

    public interface OnRedBagClickListener {
        void skipRegists();
    }

    public MyRedBagView(Context context) {
        super(context, R.layout.dialog_popup);
        // Shares dialog_popup with MyAdvertisementView; only the image and the text differ.
        setImage(R.id.popup_image, R.drawable.popup_red_bag);
        setText(R.id.popup_text, "新人红包");
        setOnClick(R.id.popup_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.skipRegists();
            }
        });
    }

    public void setRedBagListener(OnRedBagClickListener listener) {
        this.listener = listener;
    }
}
