/*
 * Promo popup in dialog_popup with the popup_ad image. Close calls skipRegist and does not dismiss
 * the dialog itself.
 */
package com.bradavio.auctionbase.view;

import android.content.Context;
import android.view.View;

import com.bradavio.auctionbase.R;

/**
 * 启动时的弹窗：活动广告，点“关闭”回调 skipRegist
 */
public class MyAdvertisementView extends BaseDialogView {

    /**
     * Set it through setListener before Close is tapped, or the click throws NullPointerException.
     */
    private OnAdvertiseClickListener listener;

    public interface OnAdvertiseClickListener {
        void skipRegist();
    }

    public MyAdvertisementView(Context context) {
        super(context, R.layout.dialog_popup);
        // Shares dialog_popup with MyRedBagView; only the image and the text differ.
        setImage(R.id.popup_image, R.drawable.popup_ad);
        setText(R.id.popup_text, "精彩活动");
        setOnClick(R.id.popup_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.skipRegist();
            }
        });
    }

    public void setListener(OnAdvertiseClickListener listener) {
        this.listener = listener;
    }
}
