/*
 * Owns one Dialog built from a layout in the card_dialog style. Subclasses fill its views through
 * setText, setImage and setOnClick, and callers use showDialog and dismiss.
 */
package com.bradavio.auctionbase.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavio.auctionbase.R;

/**
 * 弹窗的共同部分：用一个布局建 Dialog，showDialog 显示，dismiss 关掉
 */
abstract class BaseDialogView {

    private final Dialog dialog;

    BaseDialogView(Context context, int layoutId) {
        dialog = new Dialog(context, R.style.card_dialog);
        dialog.setContentView(layoutId);
    }

    public void showDialog() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * The id must name a TextView in the layout, or the lookup or cast fails at runtime.
     */
    void setText(int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    void setImage(int id, int resId) {
        ((ImageView) dialog.findViewById(id)).setImageResource(resId);
    }

    /**
     * A click does not dismiss the dialog; the listener has to call dismiss.
     */
    void setOnClick(int id, View.OnClickListener listener) {
        dialog.findViewById(id).setOnClickListener(listener);
    }
}
