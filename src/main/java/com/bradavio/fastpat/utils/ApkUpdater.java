/*
 * Checks whether the installed version name differs from one supplied by the caller, downloads a
 * new APK through the system DownloadManager and then starts the package installer on it. A caller
 * first uses isNewVersion, then calls download with status 0. That call stores the target path and
 * the download id in fields and registers a receiver; the completion broadcast leads to
 * onDownloadComplete and, on success, to install. Calling download with any other status skips the
 * download and installs the file at the path kept from an earlier status 0 call on the same
 * instance. So both calls share apkPath and activity.
 */
package com.bradavio.fastpat.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;

public class ApkUpdater {
    /**
     * Used for system services, toasts and starting the installer for as long as this object
     * lives.
     */
    private Context context;

    /**
     * 开始下载apk的downloadid标记
     */
    private long downloadId;
    /**
     * Absolute path of the APK in the public Downloads folder; only the status 0 branch of
     * download sets it, and install reads it.
     */
    private String apkPath;
    private DownloadManager downloadManager;


    /**
     * 下载完成时
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        // The filter matches every completed download in the system, not only this one, so the
        // real status is looked up by the stored id.
        public void onReceive(Context context, Intent intent) {
            onDownloadComplete();
        }
    };
    /**
     * Needed by install to show the permission dialog and to start the settings screen for a
     * result; download sets it.
     */
    private Activity activity;
    private AlertDialog updateDialog;

    public ApkUpdater(Context conx) {
        context = conx;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Any difference counts, not only a higher version: installed "1.2" against server "1.1" still
     * returns true. A null or empty server value returns false. If getVersionName failed it
     * returns "", so any non-empty server value then reads as new.
     */
    public boolean isNewVersion(String server) {
        boolean result = false;
        if (TextUtils.isEmpty(server)) {
            LogUtils.error("jdoe", "curent version is null");
        } else {
            if (!getVersionName(context).equals(server)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns "" rather than null when the version name is missing or the package lookup throws,
     * so callers can call equals on the result.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }

            LogUtils.debug("jdoe", "versionName:" + versionName);
            return versionName;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("jdoe", "Exception:" + e.getMessage());
        }
        return "";
    }

    public void download(String url, String name, Activity activity, int status) {
        this.activity = activity;
        switch (status) {
            // Status 0 starts a background download; any other value assumes the file is already
            // in place and installs it at once.
            case 0:
                Toast.makeText(context, "开始后台下载", Toast.LENGTH_SHORT).show();

                DownloadManager.Request req = new DownloadManager.Request(Uri.parse(url));
                req.setAllowedOverRoaming(false);
                req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                req.setTitle(name);
                req.setDescription("正在下载新版本APK");
                req.setVisibleInDownloadsUi(true);
                // Wi-Fi only and no roaming, so on mobile data the request waits in the queue.
                req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                req.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name + ".apk");


                // Rebuilds by hand the same place the request writes to, e.g. name "app" gives
                // ".../Download/app.apk", so install can open it without asking DownloadManager.
                apkPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + name + ".apk";

                downloadId = downloadManager.enqueue(req);
                context.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                break;
            default:
                install();
                break;
        }
    }

    /**
     * 下载新版本apk完成后，执行的操作
     */
    private void onDownloadComplete() {
        // Looks up only the download this instance started, using the id saved by download.
        DownloadManager.Query query = new DownloadManager.Query();

        query.setFilterById(downloadId);
        Cursor c = downloadManager.query(query);
        // An empty cursor skips all handling; the cursor is closed either way.
        if (c.moveToFirst()) {
            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
            switch (c.getInt(columnIndex)) {
                // Paused, pending and running fall through to the same break, so a broadcast for
                // an unfinished download does nothing.
                case DownloadManager.STATUS_PAUSED:

                case DownloadManager.STATUS_PENDING:

                case DownloadManager.STATUS_RUNNING:
                    break;

                case DownloadManager.STATUS_SUCCESSFUL:

                    install();
                    break;

                case DownloadManager.STATUS_FAILED:

                    // A failed download only shows a short toast; nothing is retried.
                    Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
        c.close();
    }


    // 安装apk
    public void install() {
        // On any exception the catch block shows a toast instead of crashing. For example, apkPath
        // is still null when this instance never started a download.
        try {
            File apkFile = new File(apkPath);
            Uri uri;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String type;
            // From Android 8 the app needs the user's permission to install packages. Without it
            // the method shows a dialog and returns without starting the installer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (context.getPackageManager().canRequestPackageInstalls()) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The authority must match a FileProvider declared for the app, or
                    // getUriForFile throws and the catch shows the toast.
                    uri = FileProvider.getUriForFile(context, "cn.sqyhq.quan.fileprovider", apkFile);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    type = "application/vnd.android.package-archive";
                    intent.setDataAndType(uri, type);
                } else {
                    // activity comes from the last download call. The OK button opens the system
                    // screen for this app's unknown-sources setting with request code 10010;
                    // installation is not retried here.
                    DialogUtils.showUpdateDialog(activity, "暂无安装新应用权限，是否获取", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                            activity.startActivityForResult(intent, 10010);
                        }
                    });
                    return;
                }
            } else {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Below Android 8 the MIME type is looked up from the file extension instead of
                // being fixed.
                type = getMimeType(apkFile);
                // Android 7 and later refuse a file URI from this app (it targets 26): the file
                // goes through the FileProvider there, with read permission.
                uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(context, "cn.sqyhq.quan.fileprovider", apkFile) : Uri.fromFile(apkFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, type);
            }

            context.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "没有找到打开此类文件的程序", Toast.LENGTH_SHORT).show();
        }


    }

    // 获取文件类型
    public String getMimeType(File file) {
        String mimeType = null;

        try {
            String name = file.getName();
            // Takes everything after the last dot, lowercased: "app.APK" gives "apk". A name
            // without a dot gives the whole name, since lastIndexOf returns -1.
            String extension = name.substring(name.lastIndexOf(".") + 1, name.length()).toLowerCase();
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
        } catch (Exception e) {
        }
        // Null for an unknown extension or after any exception, so install may pass a null type.
        return mimeType;
    }
}
