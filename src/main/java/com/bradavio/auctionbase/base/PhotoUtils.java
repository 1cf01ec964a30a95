/*
 * Starts the system camera, gallery picker and crop screens with startActivityForResult, so each
 * result reaches the calling Activity's onActivityResult under the given requestCode. getPath
 * turns a returned Uri back into a file path.
 */
package com.bradavio.auctionbase.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 拍照、相册选图、裁剪（交给系统的相机、图库和裁剪界面）
 */
public class PhotoUtils {

    /** 拍照，照片存到 imageUri */
    public static void takePicture(Activity activity, Uri imageUri, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // Lets the camera app write into imageUri when it is a content Uri, such as one from
        // FileProvider.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /** 从相册选一张图，结果的 data 是它的 Uri */
    public static void openPic(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 裁剪 orgUri 的图片，结果存到 desUri
     *
     * @param aspectX 宽高比的宽
     * @param aspectY 宽高比的高
     * @param width   输出宽度
     * @param height  输出高度
     */
    public static void cropImageUri(Activity activity, Uri orgUri, Uri desUri, int aspectX, int aspectY,
                                    int width, int height, int requestCode) {
        // No handler is looked up first, so startActivityForResult throws
        // ActivityNotFoundException if no activity handles this action.
        Intent intent = new Intent("com.android.camera.action.CROP");
        // The cropper needs read access to orgUri when that is a content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(orgUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, desUri);
        // With return-data false, the cropped image goes to desUri instead of coming back as a
        // bitmap in the result.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, requestCode);
    }

    /** 图片 Uri（file 或图库的 content）对应的文件路径 */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Other Uris are looked up through the DATA column. A null cursor or an empty result gives
        // null, and the cursor is always closed.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
