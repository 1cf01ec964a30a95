/*
 * Static helpers that build and show the app's dialogs and the share panel, each taking the
 * calling Activity or Context. The gold and update dialogs check isFinishing first; when the
 * activity is closing they only log and attach no window. ApkUpdater uses the update dialog to ask
 * for install permission. The share helper fills a web media object from ShareInfo and hands
 * results to the caller's listener.
 */
package com.bradavio.fastpat.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.bradavio.fastpat.R;
import com.bradavio.fastpat.api.DataLoader;
import com.bradavio.fastpat.model.ShareInfo;
import com.bradavio.fastpat.view.ConfirmDialog;

import java.util.Timer;
import java.util.TimerTask;

public class DialogUtils {


    /**
     * 显示获取金币对话框
     *
     * @param activity
     * @param coin     获取的金币量
     * @param des      描述
     */
    public static AlertDialog showGetGoldDialog(Activity activity, int coin, String des) {
        // Stays null when the activity is finishing, so callers must check the returned value
        // before using it.
        AlertDialog goldDialog = null;
        if (activity.isFinishing()) {
            LogUtils.error("jdoe", "activity is finishing");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.GoldDialog);

            View view = LayoutInflater.from(activity).inflate(R.layout.get_gold_dialog, null);

            TextView tvCoin = (TextView) view.findViewById(R.id.get_gold_count_txt);
            TextView tvDes = (TextView) view.findViewById(R.id.get_gold_type);

            tvCoin.setText(String.valueOf(coin));
            tvDes.setText(des);

            builder.setView(view);
            goldDialog = builder.create();
            goldDialog.show();
            final AlertDialog finalGoldDialog = goldDialog;
            // A new Timer on each call closes the dialog after 2000 ms; the returned dialog lets a
            // caller close it sooner.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    finalGoldDialog.dismiss();
                }
            }, 2000);

            // Reached only when the dialog was shown; a finishing activity skips it.
            DataLoader.loadUserCoin();
        }
        return goldDialog;
    }

    /**
     * 更新版本弹框
     *
     * @param activity
     * @param content
     * @param listener
     */
    public static void showUpdateDialog(Activity activity, String content, DialogInterface.OnClickListener listener) {
        if (activity.isFinishing()) {
            LogUtils.error("jdoe", "activity is finishing");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            View view = LayoutInflater.from(activity).inflate(R.layout.update_version_dialog, null);

            TextView tvContent = (TextView) view.findViewById(R.id.update_version_des);
            // Cancel and OK share one click handler; only OK forwards to the caller's listener.
            TextView tvCancel = (TextView) view.findViewById(R.id.update_version_cancel);
            TextView tvOk = (TextView) view.findViewById(R.id.update_version_ok);

            tvContent.setText(content);

            builder.setView(view);
            final AlertDialog dialog = builder.create();
            dialog.show();

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.update_version_ok:
                            if (listener != null) {
                                // The view id is passed as the which argument, not a
                                // DialogInterface button constant.
                                listener.onClick(dialog, view.getId());
                            }
                            break;
                        default:
                            break;
                    }
                    // Runs for both buttons, after the listener, so the dialog closes whichever
                    // one is tapped.
                    dialog.dismiss();
                }
            };

            tvCancel.setOnClickListener(onClickListener);
            tvOk.setOnClickListener(onClickListener);
        }
    }


    /**
     * 显示确认对话框
     *
     * @param activity
     * @param listener
     */
    public static void showConfirmDialog(Context activity, ConfirmDialog.ConfirmListener listener) {
        ConfirmDialog dialog = new ConfirmDialog(activity, listener);
        dialog.show();
    }

    /**
     * 打开分享面板
     *
     * @param activity
     * @param info
     */
    public static void share(Activity activity, ShareInfo info, UMShareListener umShareListener) {
        // A null info opens nothing and reports nothing to the listener.
        if (info == null) return;

        Bitmap bitmap = info.getBitmap();
        // Falls back to the launcher icon when ShareInfo has no bitmap; this bitmap is used only
        // if there is no thumbnail URL.
        if (bitmap == null) {
            bitmap = ScreenUtils.getBitmap(activity, R.mipmap.ic_launcher);
        }

        UMImage thumb;
        // A non-empty thumbnail URL takes priority over any bitmap.
        if (!TextUtils.isEmpty(info.getThumbUrl())) {
            thumb = new UMImage(activity, info.getThumbUrl());
        } else {
            thumb = new UMImage(activity, bitmap);
        }
        UMWeb web = new UMWeb(info.getUrl());
        web.setTitle(info.getTitle());
        web.setThumb(thumb);
        web.setDescription(info.getDescribe());

        // Only the five listed platforms appear in the panel; the caller's listener receives the
        // share result callbacks.
        new ShareAction(activity).withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
                .setCallback(umShareListener).open();
    }

}
