/*
 * Downloads the URL in the "downloadurl" extra into the app's external files directory under the
 * "name" extra, sending the "ua" extra as User-Agent, then opens the system package installer on
 * the file. IntentService runs onHandleIntent on one worker thread, so queued downloads run one
 * after another.
 */
package cn.com.ad4.quad.base;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载类广告的应用下载服务：下载 intent 中的 downloadurl 到应用的外部文件目录，完成后打开安装界面
 */
public class DownloadService extends IntentService {

	public DownloadService() {
		super("DownloadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null "name" extra makes this File constructor throw before any download starts.
		File apkFile = new File(getExternalFilesDir(null), intent.getStringExtra("name"));
		InputStream in = null;
		OutputStream out = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(intent.getStringExtra("downloadurl"))
					.openConnection();
			// Only the connect step is bounded, at 10 000 ms.
			conn.setConnectTimeout(10 * 1000);
			conn.setRequestProperty("User-Agent", intent.getStringExtra("ua"));
			in = conn.getInputStream();
			out = new FileOutputStream(apkFile);
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
		} catch (IOException e) {
			// Any I/O failure returns before the installer is opened; bytes already written stay
			// in the file.
			return;
		} finally {
			try {
				if (out != null) {
					// The finally block runs before the install code, so writing has finished when
					// the installer reads the file.
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
		}

		// 打开安装界面
		Intent install = new Intent(Intent.ACTION_VIEW);
		// Needed because the activity is started from a Service, not from an Activity.
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(this, "cn.sqyhq.quan.fileprovider", apkFile);
			install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(apkFile);
		}
		install.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(install);
	}
}
