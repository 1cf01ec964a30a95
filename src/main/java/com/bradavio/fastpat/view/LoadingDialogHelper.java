/*
 * Wraps one ProgressDialog built in the constructor. show and dismiss check isShowing first, so
 * repeated calls do nothing instead of acting twice.
 */
package com.bradavio.fastpat.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载对话框
 */
public class LoadingDialogHelper {

    private ProgressDialog dialog;

    public LoadingDialogHelper(Context context, String message, boolean cancelable) {
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
    }

    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
