/*
 * Runs on its own thread to choose a file name for an ad download, taken from the ad's
 * package_name or otherwise from the remote server, and then starts a service with the ad details.
 * The intent is read from a static field of QuadAdManager and changed in place before
 * startService. Any exception sends the user to the download URL in the browser.
 */
package cn.com.ad4.quad.base;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

final class DownloadStarter implements Runnable {

		private JSONObject adData;
		private String downloadUrl = "";
		private String userAgent = "";
		private String clickid = "";
		/**
		 * Shared with the caller; run writes the resolved name into index 0.
		 */
		private String fileName[];
		private Activity activity;

		DownloadStarter(final JSONObject adData, final String fileName[],
				final String downloadUrl, final String userAgent, String clickid, final Activity activity) {
			this.adData = adData;
			this.fileName = fileName;
			this.downloadUrl = downloadUrl;
			this.userAgent = userAgent;
			this.clickid = clickid;
			this.activity = activity;
		}

		@Override
		public void run() {
			try {
				if (adData.optString("package_name").equals("")) {
					// A network call, which is why this code runs off the main thread.
					fileName[0] = AdRequestManager.getRemoteFileName(downloadUrl);
				} else {
					fileName[0] = adData.optString("package_name");
				}
				
				Intent intent = QuadAdManager.intent;
				intent.putExtra("ua", userAgent);
				intent.putExtra("ad0", adData.toString());
				intent.putExtra("clickid", clickid);
				intent.putExtra("downloadurl", downloadUrl);
				// Keeps only the text after the last slash, so "dl/app.apk" gives "app.apk", while
				// a name with no slash is kept whole.
				intent.putExtra("name", fileName[0].substring(fileName[0].lastIndexOf("/") + 1));
				activity.startService(intent);
			} catch (Exception ex) {
				AdRequestManager.openUrlInBrowser(activity, downloadUrl);
			}
		}
	}
