/*
 * Base for the app's activities: each one is pushed onto ActivityStackManager when created and
 * removed when destroyed, and resume and pause are reported to MobclickAgent. It also offers a
 * runtime permission helper: checkAndRequestPermissions stores the callback and asks only for the
 * permissions not yet granted, using request code 1, and onRequestPermissionsResult sends the
 * outcome to that stored callback.
 */
package com.bradavio.fastpat.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.bradavio.fastpat.MagicCouponApplication;
import com.bradavio.fastpat.d.ListCallback;
import com.bradavio.fastpat.manager.ActivityStackManager;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseActivity
 * Activity 基类
 *
 */
public class BaseActivity extends AppCompatActivity {

    private MagicCouponApplication app;

    private Activity activity;

    /**
     * Callback from the latest checkAndRequestPermissions call; a second call made before the
     * answer arrives replaces it.
     */
    private ListCallback permissionCallback;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        ActivityStackManager.getInstance().push(this);
        Log.i("activityName", activity.getClass().getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStackManager.getInstance().remove(this);
    }

    /**
     * If every permission is already granted, onStart is called at once and no dialog is shown.
     * Otherwise only the missing ones are asked for: asking for camera and storage with camera
     * already granted requests storage alone.
     */
    protected void checkAndRequestPermissions(String[] permissions, ListCallback callback) {
        this.permissionCallback = callback;
        List<String> permissionList = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        if (!permissionList.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), 1);
        } else {
            callback.onStart();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // An empty result array, as when the request is interrupted, calls no callback at
                // all.
                if (grantResults.length > 0) {
                    List<String> failureList = new ArrayList<String>();
                    List<String> successList = new ArrayList<String>();
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            failureList.add(permissions[i]);
                        } else {
                            successList.add(permissions[i]);
                        }
                    }
                    // All granted leads to onStart. Otherwise onFailure gets the denied names and
                    // onSuccess the granted ones, which may be an empty list. Only permissions
                    // asked for in this request appear, so ones granted earlier are not in
                    // successList.
                    if (failureList.isEmpty()) {
                        permissionCallback.onStart();
                    } else {
                        permissionCallback.onFailure(failureList);
                        permissionCallback.onSuccess(successList);
                    }
                }
                break;
            default:
                break;
        }
    }

}
