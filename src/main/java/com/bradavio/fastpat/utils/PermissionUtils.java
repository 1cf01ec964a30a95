/*
 * Checks and requests runtime permissions through the support library, in two groups: location
 * (fine and coarse) and a storage group that also includes location and phone state. The two
 * request methods cast the context to Activity, so they need an Activity. Their results go to that
 * Activity's permission callback under request code 1 (storage) or LOCATION_PERMISSION_REQUEST
 * (2). The two location checks differ: hasLocationPermission needs both permissions, while
 * isAnyLocationPermissionGranted accepts either.
 */
package com.bradavio.fastpat.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;

/**
 * 权限工具
 */
public class PermissionUtils {
    /**
     * 地图权限请求code
     */
    public static final int LOCATION_PERMISSION_REQUEST = 2;
    /**
     * 读取本地存储权限请求code
     */
    private static final int STORAGE_PERMISSION_REQUEST = 1;
    /**
     * 存储、定位及手机状态权限组
     */
    private static String[] ALL_PERMISSIONS = new String[]{
            "android.permission.MOUNT_FORMAT_FILESYSTEMS",
            "android.permission.MOUNT_UNMOUNT_FILESYSTEMS",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.READ_PHONE_STATE"
    };

    /**
     * 地图权限组
     */
    private static String[] LOCATION_PERMISSIONS = new String[]{
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"
    };


    /**
     * 请求存储权限
     */
    public static void requestStoragePermission(Context context) {
        //检测SD卡写权限
        int permission = ActivityCompat.checkSelfPermission(context,
                "android.permission.WRITE_EXTERNAL_STORAGE");
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // Only write-storage is tested. If it is already granted, nothing is requested, even
            // when location or phone-state permissions in ALL_PERMISSIONS are still missing.
            ActivityCompat.requestPermissions(((Activity) context), ALL_PERMISSIONS, STORAGE_PERMISSION_REQUEST);
        }
    }

    /**
     * 判断是否拥有地图权限
     *
     * @return 返回结果
     */
    public static boolean hasLocationPermission(Context context) {
        int permission0 = ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION);
        int permission1 = ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION);


        // Both are required; having only coarse location returns false here but true from
        // isAnyLocationPermissionGranted.
        return (permission0 == PackageManager.PERMISSION_GRANTED) && (permission1 == PackageManager.PERMISSION_GRANTED);
    }


    /**
     * 自建检查权限的方法，任一地图权限已授予即返回true
     *
     * @return 返回结果
     */
    public static boolean isAnyLocationPermissionGranted(Context context) {
        // PermissionChecker also reports a permission as not granted when the matching app-op is
        // denied, which a plain checkSelfPermission can miss.
        int permission0 = PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int permission1 = PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

        return permission0 == PermissionChecker.PERMISSION_GRANTED || permission1 == PermissionChecker.PERMISSION_GRANTED;
    }

    /**
     * 开启地图权限
     */
    public static void requestLocationPermission(Context context) {
        int permission0 = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int permission1 = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

        // Both location permissions are requested together if either one is missing.
        if (permission0 != PackageManager.PERMISSION_GRANTED || permission1 != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(((Activity) context), LOCATION_PERMISSIONS, LOCATION_PERMISSION_REQUEST);
        }
    }


}
