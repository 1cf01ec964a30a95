/*
 * Builds one AlertDialog in the constructor and reuses it on every show(). Only the positive
 * button calls the listener, so the listener must be non-null by then. The negative button has no
 * listener, so it only closes the dialog.
 */
package com.bradavio.fastpat.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 确认对话框：点“确定”才回调 onConfirm
 */
public class ConfirmDialog {

    private AlertDialog dialog;

    public interface ConfirmListener {
        void onConfirm();
    }

    public ConfirmDialog(Context context, final ConfirmListener listener) {
        dialog = new AlertDialog.Builder(context)
                .setMessage("确认签到？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onConfirm();
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
