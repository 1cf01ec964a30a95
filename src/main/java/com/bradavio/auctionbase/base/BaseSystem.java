/*
 * Names photo files by the current time and supplies the upload directory.
 */
package com.bradavio.auctionbase.base;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 图片文件的位置和名字
 */
public class BaseSystem {

    /** 一个新的图片文件名（按时间） */
    public static String getPhotoFileName() {
        // Millisecond resolution: two calls in the same millisecond return the same name.
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.CHINA).format(new Date()) + ".jpg";
    }

    /** 裁剪后待上传图片的目录（SD 卡上，没有就建） */
    public static String getUploadImgPath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "auctionbase/upload");
        // The mkdirs result is not checked, so the path is returned even if no directory could be
        // created.
        dir.mkdirs();
        return dir.getPath();
    }
}
