package com.google.zxing.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Small working replacement for the app-side QR-code helper the code calls under this name (it is
 * not part of zxing; not served by any registry): black-on-white QR-code Bitmaps made with zxing
 * core's QRCodeWriter. createQRCode(context, content) sizes the code from the screen density
 * (160dp square), createQRCode(content) makes a fixed 400px square.
 */
public class QRCodeUtil {

    private static final int SIZE_DP = 160;
    private static final int FIXED_SIZE_PX = 400;

    public static Bitmap createQRCode(Context context, String content) throws WriterException {
        int size = (int) (SIZE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        return qrCode(content, size);
    }

    public static Bitmap createQRCode(String content) throws WriterException {
        return qrCode(content, FIXED_SIZE_PX);
    }

    private static Bitmap qrCode(String content, int size) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
    }
}
