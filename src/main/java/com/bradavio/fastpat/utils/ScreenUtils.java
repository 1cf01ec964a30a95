/*
 * Static bitmap helpers with no shared state. loadBitmap fetches an image on a new thread and
 * hands it to a callback. createCircleBitmap and composeBitmap draw into new ARGB_8888 bitmaps, so
 * the input bitmaps are never changed. drawableToBitmap turns any Drawable into a Bitmap, and
 * getBitmap decodes a resource.
 */
package com.bradavio.fastpat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片的下载、裁剪与分享图合成
 */
public class ScreenUtils {

    public interface BitmapCallback {
        /**
         * 在下载线程回调，不是主线程
         */
        void onBitmapLoaded(Bitmap bitmap);
    }

    /**
     * 后台下载图片；失败时不回调
     */
    public static void loadBitmap(final String url, final BitmapCallback callback) {
        // Each call starts its own thread. Only a connect timeout is set. A null decode result and
        // any exception both end without a callback, so a caller can't tell a failure from a slow
        // load.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    InputStream in = connection.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    if (bitmap != null) {
                        callback.onBitmapLoaded(bitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 裁成 size×size 的圆形头像
     */
    public static Bitmap createCircleBitmap(Bitmap bitmap, int size) {
        // Scales to a square first, so a non-square source is stretched, not cropped. With size
        // 100 the circle has centre (50, 50) and radius 50. The shader fills only the circle, and
        // the corners stay transparent in the ARGB_8888 output.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size, size, true);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }

    public static Bitmap getBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * 分享图：背景图上，下方居中画二维码，二维码上方写余额（元）
     */
    public static Bitmap composeBitmap(Context context, Bitmap background, Bitmap qrCode, float gold) {
        // Draws on a mutable copy, so background is not touched. Example with 720×1280: qrSize
        // 240, qrTop 1280 - 240 - 106.67 ≈ 933.3, QR left edge 240. Text size 720/14 ≈ 51.4, with
        // its baseline at ≈ 881.9, centred at x 360.
        Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        int width = result.getWidth();
        int height = result.getHeight();
        int qrSize = width / 3;
        // filter false scales by nearest neighbour, so the code's square modules keep hard edges.
        Bitmap qr = Bitmap.createScaledBitmap(qrCode, qrSize, qrSize, false);
        float qrTop = height - qrSize - height / 12f;
        canvas.drawBitmap(qr, (width - qrSize) / 2f, qrTop, null);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setTextSize(width / 14f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("我已赚了" + String.format("%.2f", gold) + "元", width / 2f, qrTop - paint.getTextSize(), paint);
        return result;
    }

    /**
     * null yields null. A BitmapDrawable yields its own bitmap, so drawing on the result draws on
     * that drawable.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Intrinsic sizes can be -1, for example for a ColorDrawable, and createBitmap throws for
        // sizes below 1. So each side is at least 1 px.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
