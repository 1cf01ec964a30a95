/*
 * Shares a bundled image with a caption to the com.tencent.mm app's timeline screen. It first
 * checks that the package is installed, showing a toast and stopping if not. It then builds an
 * explicit SEND_MULTIPLE intent, writes R.mipmap.share_img as a JPEG named share.jpg, and attaches
 * it as a file Uri before Android N or as a MediaStore content Uri from N on. The activity starts
 * for result with code 1000, and any Throwable along the way ends in a "分享失败" toast.
 */
package com.bradavio.fastpat.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.bradavio.fastpat.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 微信分享工具
 */
public class WxShareUtils {

    private static boolean isAppInstalled(Context context, String uri) {
        boolean installed = false;
        try {
            // Lookups made through the same context object run one at a time.
            synchronized (context) {
                // getPackageInfo throws NameNotFoundException when the package is absent, which
                // maps to false.
                context.getPackageManager().getPackageInfo(uri, PackageManager.GET_META_DATA);
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public static void shareImageToTimeline(Activity activity, String content) {
        try {
            if (!isAppInstalled(activity, "com.tencent.mm")){
                Toast.makeText(activity,"未安装微信",Toast.LENGTH_LONG).show();
                return;
            }
            Intent intent = new Intent();
            // An explicit component sends the intent straight to that activity, with no chooser.
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
            intent.setComponent(comp);
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);//"android.intent.action.SEND_MULTIPLE"
            intent.setType("image/*");
            intent.putExtra("Kdescription", content);

            ArrayList<Uri> imageUris = new ArrayList<>();

            File filePath = activity.getExternalFilesDir(null);
            // Falls back to the external storage root when the app's external files directory is
            // unavailable.
            if (filePath == null || filePath.getAbsolutePath().equals("")) {
                filePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            }
            File fileIcon = new File(filePath, "share.jpg");
            // Deletion is only scheduled for when the JVM exits, so the file stays in place while
            // the share runs.
            fileIcon.deleteOnExit();

            BitmapDrawable drawable;
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                // The cast requires the mipmap to be a bitmap; otherwise the ClassCastException
                // reaches the outer catch and the failure toast.
                drawable = (BitmapDrawable) activity.getResources().getDrawable(R.mipmap.share_img);
            } else {
                drawable = (BitmapDrawable) activity.getDrawable(R.mipmap.share_img);
            }

            Bitmap bitmap = drawable.getBitmap();
            try {
                // The image is written as JPEG at quality 75. If the file cannot be opened, the
                // error is printed and the share continues with an unwritten file.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 75, new FileOutputStream(fileIcon));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                imageUris.add(Uri.fromFile(fileIcon));
            } else {
                String URL = MediaStore.Images.Media.insertImage(activity.getContentResolver(), fileIcon.getAbsolutePath(), "bigbang.jpg", null);
                imageUris.add(Uri.parse(URL));
            }

            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);

            // Code 1000 is what the activity's onActivityResult receives when the share screen
            // returns.
            activity.startActivityForResult(intent, 1000);
        } catch (Throwable e) {
            Toast.makeText(activity, "分享失败", Toast.LENGTH_LONG).show();
        }
    }

}
