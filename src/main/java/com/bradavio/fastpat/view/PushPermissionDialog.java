/*
 * Builds one AlertDialog in the constructor, and show() can reshow it. Only the positive button
 * acts: it opens this app's details screen in system settings, where notifications can be turned
 * on. The negative button just closes the dialog.
 */
package com.bradavio.fastpat.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 提示打开通知权限，去系统设置里打开
 */
public class PushPermissionDialog {

    private AlertDialog dialog;

    public PushPermissionDialog(final Context context) {
        dialog = new AlertDialog.Builder(context)
                .setTitle("开启推送")
                .setMessage("打开通知权限，第一时间收到优惠和金币消息")
                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // ACTION_APPLICATION_DETAILS_SETTINGS expects a URI of the form
                        // package:<name>. Using context.getPackageName() opens this app's page.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + context.getPackageName()));
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
