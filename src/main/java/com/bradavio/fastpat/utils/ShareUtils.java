/*
 * Wraps the Umeng social SDK's ShareAction builder to share text, images, bitmaps and web links.
 * It also has one route that sends several image files straight to another app's timeline screen
 * through an explicit Intent. Each SDK method builds a fresh ShareAction from the activity and
 * attaches the content and listener. It then either calls share() to go straight to the given
 * platform, or open() to show a chooser panel. Outcomes reach the caller through the
 * UMShareListener. Missing input, such as a null bitmap or empty URL, is only logged and no share
 * starts.
 */
package com.bradavio.fastpat.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.bradavio.fastpat.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 分享帮助类
 */
public class ShareUtils {

    /**
     * 分享文本
     * @param activity
     * @param media
     * @param text
     * @param listener
     */
    public static void shareText(Activity activity, SHARE_MEDIA media, String text,
                                 UMShareListener listener){
        // share() targets the given platform directly, with no panel.
        new ShareAction(activity).setPlatform(media)
                .withText(text)
                .setCallback(listener)
                .share();
    }

    /**
     * 分享文本(使用默认的图片)
     * @param activity
     * @param media
     * @param text
     * @param listener
     */
    public static void shareTextWithDefaultImage(Activity activity, SHARE_MEDIA media,
                                                 String text, UMShareListener listener){
        // Attaches the bundled share_img image so the shared text always travels with a picture.
        UMImage image = new UMImage(activity,R.mipmap.share_img);
        new ShareAction(activity).setPlatform(media)
                .withText(text)
                .withMedia(image)
                .setCallback(listener)
                .share();
    }

    /**
     * 分享图片
     * @param activity
     * @param media
     * @param text
     * @param filePath
     * @param listener
     */
    public static void shareImage(Activity activity, SHARE_MEDIA media, String text, String filePath,
                                  int resId,  UMShareListener listener) {
        UMImage umImage;
        // A non-empty file path wins; otherwise the resource id is used, so callers must pass a
        // valid resId whenever filePath may be empty.
        if (!TextUtils.isEmpty(filePath)) {
            umImage = new UMImage(activity, filePath);
        } else {
            umImage = new UMImage(activity, resId);
        }
        umImage.compressStyle = UMImage.CompressStyle.SCALE;
        new ShareAction(activity).setPlatform(media)
                .withText(text)
                .withMedia(umImage)
                .setCallback(listener)
                .share();
    }

    /**
     * 分享图片
     * @param activity
     * @param bitmap
     * @param listener
     */
    public static void shareBitmapPanel(Activity activity, Bitmap bitmap, UMShareListener listener){
        // The method returns before any ShareAction exists, so the listener receives no callback
        // for a null bitmap.
        if(bitmap == null){
            LogUtils.error("ShareUtils", "img is null");
            return ;
        }
        UMImage umImage = new UMImage(activity, bitmap);
        umImage.compressStyle = UMImage.CompressStyle.SCALE;
        // open() shows a panel limited to these five platforms instead of sharing to one; the
        // user's pick decides where the image goes.
        new ShareAction(activity).withMedia(umImage)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA)
                .setCallback(listener)
                .open();
    }

    /**
     * 分享图片
     * @param activity
     * @param media
     * @param bitmap
     * @param listener
     */
    public static void shareBitmap(Activity activity, SHARE_MEDIA media, Bitmap bitmap, UMShareListener listener){
        // Same null guard as shareBitmapPanel, but a valid image is sent straight to the given
        // platform.
        if(bitmap == null){
            LogUtils.error("ShareUtils", "img is null");
            return ;
        }
        UMImage umImage = new UMImage(activity, bitmap);
        umImage.compressStyle = UMImage.CompressStyle.SCALE;
        new ShareAction(activity).setPlatform(media)
                .withMedia(umImage)
                .setCallback(listener)
                .share();
    }

    /**
     * 分享网页链接
     * @param activity
     * @param media
     * @param description
     * @param title
     * @param thumbUrl
     * @param url
     * @param resId
     * @param listener
     */
    public static void shareWebLink(Activity activity, SHARE_MEDIA media, String url, String description,
                              String title, String thumbUrl, int resId, UMShareListener listener) {
        // An empty or null URL is only logged: no share starts and the listener is never called.
        if (TextUtils.isEmpty(url)) {
            LogUtils.error("ShareUtils", "url is null");
        } else {
            UMImage image;
            // A non-empty thumbUrl string is used as the thumbnail; otherwise the resource id is
            // used.
            if (!TextUtils.isEmpty(thumbUrl)) {
                image = new UMImage(activity, thumbUrl);
            } else {
                image = new UMImage(activity, resId);
            }

            UMWeb web = new UMWeb(url);
            web.setTitle(description);
            web.setThumb(image);
            web.setDescription(title);
            new ShareAction(activity).setPlatform(media)
                    .withMedia(web)
                    .setCallback(listener)
                    .share();
        }
    }

    /**
     * 微信分享多张图片
     * @param context
     * @param description  分享的文字描述
     * @param paths
     */
    public static void shareFilesToWeixinTimeline(Context context, String description, File... paths) {

        // Checks the target package first; if it is absent the user sees a short toast and no
        // Intent is sent.
        if (!isAppInstalled(context, "com.tencent.mm")) {
            LogUtils.error("ShareUtils", "weixin is not installed");
            Toast.makeText(context, "微信未安装", Toast.LENGTH_SHORT).show();
        } else {
            ArrayList<Uri> files = new ArrayList<Uri>();
            // Files that don't exist are logged and skipped, so the list may be shorter than paths
            // or even empty; the Intent is sent anyway.
            for (File path : paths) {
                if (!path.exists()) {
                    LogUtils.error("ShareUtils", "path:" + path.getAbsolutePath());
                    continue;
                }
                Uri uri = Uri.fromFile(path);
                files.add(uri);
            }
            Intent intent = new Intent();
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
            intent.setComponent(comp);
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
            intent.putExtra("Kdescription", description);
            context.startActivity(intent);
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        boolean isInstalled = false;
        PackageManager packageManager = context.getPackageManager();//获取packagemanager
        try {
            // An unknown package makes getPackageInfo throw NameNotFoundException; that is caught
            // and the result stays false.
            if (packageManager.getPackageInfo(packageName, 0) != null) {
                isInstalled = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return isInstalled;
    }


}
