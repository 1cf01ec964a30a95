/*
 * Builds a JSON ad request from placement settings and device and network details, sends it with a
 * POST on a background task, and hands the parsed reply or an error code to the listener.
 * requestAd starts AdFetchTask, whose postAdRequest reads the fields set in the constructor and
 * calls the static helpers to fill the "device" object. The static helpers also handle ad clicks.
 * startDownload sends the user to the browser when storage permission or package installs are not
 * allowed. On mobile data it asks first, then startDownloadService passes the work to
 * DownloadStarter on a new thread.
 */
package cn.com.ad4.quad.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import cn.com.ad4.quad.listener.AdRequestListener;

/**
 * 广告请求类
 */
public class AdRequestManager {

	/**
	 * Must be non-null when requestAd runs, because postAdRequest reads resources and checks
	 * permissions through it inside a block that only catches JSONException.
	 */
	private Context context = null;
	/**
	 * When true, "/test" is appended to the request path.
	 */
	private Boolean isTest = false;
	private String userAgent = "";
	private String appKey = "";
	private String placementId = "";
	private float latitude = 0;
	private float longitude = 0;
	/**
	 * Sent as "s", except that a value of 1 is sent as 0 while WRITE_EXTERNAL_STORAGE is not
	 * granted.
	 */
	private int sourceType = 1;
	/**
	 * Called from onPostExecute or onCancelled, which AsyncTask runs on the main thread.
	 */
	private AdRequestListener listener;

	public AdRequestManager(Context context, Boolean isTest,
			String userAgent, String appKey, String placementId,
			float latitude, float longitude, int sourceType,
			AdRequestListener listener) {
		this.context = context;
		this.isTest = isTest;
		this.userAgent = userAgent;
		this.appKey = appKey;
		this.placementId = placementId;
		this.latitude = latitude;
		this.longitude = longitude;
		this.listener = listener;
		this.sourceType = sourceType;
	}

	public final void requestAd() {
		// Every call makes a new cached pool and a new task, so repeated calls run at the same
		// time and each one reports to the same listener on its own.
		new AdFetchTask().executeOnExecutor(Executors.newCachedThreadPool());
	}
	
	/**
	 * Gives 0 for a null context or a failed lookup, and that 0 is sent as "sw"; getScreenHeight
	 * does the same for "sh".
	 */
	public static int getScreenWidth(Context context) {
        int width = 0;
        try {
            if (context != null) {
                width = context.getResources().getDisplayMetrics().widthPixels;
            }
        }
        catch (Exception e) {

        }
        return width;
    }

    public static int getScreenHeight(Context context) {
        int height = 0;
        try {
            if (context != null) {
                height = context.getResources().getDisplayMetrics().heightPixels;
            }
        }
        catch (Exception e) {

        }
        return height;
    }
    
    /**
     * Gives "" only if reading the Build field throws; getModel and getOsVersion follow the same
     * pattern.
     */
    public static String getManufacturer() {
        String value = "";
        try {
            value = android.os.Build.MANUFACTURER;
        }
        catch (Exception e) {
        }
        return value;
    }

    public static String getModel() {
        String value = "";
        try {
            value = android.os.Build.MODEL;
        }
        catch (Exception e) {
        }
        return value;
    }

    public static String getOsVersion() {
        String value = "";
        try {
            value = android.os.Build.VERSION.RELEASE;
        }
        catch (Exception e) {
        }
        return value;
    }

    @SuppressLint("NewApi")
	public static String getMacAddress() {
		// Only the interface named wlan0 is used. If it is absent the fixed string below is
		// returned, but if it has no hardware address the result is "".
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				List<NetworkInterface> interfaces = Collections
						.list(NetworkInterface.getNetworkInterfaces());
				for (NetworkInterface intf : interfaces) {
					if (!intf.getName().equalsIgnoreCase("wlan0")) {
						continue;
					}
					byte[] mac = intf.getHardwareAddress();
					if (mac == null) {
						return "";
					}
					StringBuilder buf = new StringBuilder();
					for (byte aMac : mac) {
						// Each byte becomes two upper-case hex digits followed by a colon, and a
						// negative byte prints unsigned, so -1 gives "FF"; the bytes 0x0A, 0x1B
						// end up as "0A:1B" once the trailing colon is removed.
						buf.append(String.format("%02X:", aMac));
					}
					if (buf.length() > 0) {
						buf.deleteCharAt(buf.length() - 1);
					}
					return buf.toString();
				}
				return "02:00:00:00:00:00";
			} catch (Exception ex) {
				return "02:00:00:00:00:00";
			}
		} else {
			// Older releases run a shell command to read the sysfs file and keep its first line,
			// trimmed; any failure leaves "".
			String mac = "";
			try {
				Process p = Runtime.getRuntime().exec(
						"cat /sys/class/net/wlan0/address ");
				InputStreamReader ir = new InputStreamReader(p.getInputStream());
				LineNumberReader input = new LineNumberReader(ir);
				String line = "";
				while (line != null) {
					line = input.readLine();
					if (line != null) {
						mac = line.trim();
						break;
					}
				}
			} catch (Exception e) {
			}

			return mac;
		}
	}
    
    @SuppressLint("NewApi")
	public static String getImei(Context context) {
        if (context == null) {
            return "";
        }
        String value = "";
        try {
        	// From Marshmallow on, a missing READ_PHONE_STATE grant returns "" before
        	// TelephonyManager is touched; below M no check is made here.
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
        		if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) !=
	        			PackageManager.PERMISSION_GRANTED){
        			return "";
        		}
        	}
        	TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // A null from getDeviceId is returned as is; because postAdRequest appends "", it
                // is then sent as the text null.
                value = telephonyManager.getDeviceId();
            }
        }
        catch (Exception e) {
        }
        return value;
    }

    @SuppressLint("NewApi")
	public static String getImsi(Context context) {
        if (context == null) {
            return "";
        }
        String value = "";
        try {
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
        		if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) !=
	        			PackageManager.PERMISSION_GRANTED){
        			return "";
        		}
        	}
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                value = telephonyManager.getSubscriberId();
            }
        }
        catch (Exception e) {
        }
        return value;
    }

    /**
     * Has no null check, so a null context throws inside the try and gives "".
     */
    public static String getAndroidId(Context context) {
        String value = "";
        try {
        	value = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        catch (Exception e) {
        }
        return value;
    }
    
    /**
	 * 浏览器user agent
	 */
	public static String getWebUserAgent(Context context) {
		String userAgent;
		try {
			// Building a WebView can throw, for example away from the UI thread; any failure falls
			// back to the http.agent system property, which may itself be null.
			WebView webView = new WebView(context);
			WebSettings webSettings = webView.getSettings();
			userAgent = webSettings.getUserAgentString();
		} catch (Exception ex) {
			userAgent = System.getProperty("http.agent");
		}

		return userAgent;
	}

	public static int getConnectionType(Context context) {
		// 网络连接情况 0=未知 1=WIFI 2=2G, 3=3G , 4=4G
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// A disconnected or missing network gives 0, and so does any active type other than Wi-Fi
		// or mobile.
		if (networkInfo != null && networkInfo.isConnected()) {
			switch (networkInfo.getType()) {
			case ConnectivityManager.TYPE_WIFI: {
				return 1;
			}
			case ConnectivityManager.TYPE_MOBILE: {
				return getMobileNetworkType(context);
			}
			default:
				return 0;
			}
		}
		return 0;
	}

	public static String getScreenDensity(Context context) {

		float densityFloat = context.getResources().getDisplayMetrics().density;

		// Float to text, so a density of 2.0f becomes "2.0".
		String densityString = densityFloat + "";

		return densityString;
	}

	/**
	 * 获取移动网络类型
	 */
	private static int getMobileNetworkType(Context context) {
		try {
			// Uses checkCallingOrSelfPermission, so on every API level a denied READ_PHONE_STATE
			// gives 0 instead of throwing from getNetworkType.
			if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				return 0;
			}

			TelephonyManager telephoneManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			switch (telephoneManager.getNetworkType()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:// 2G
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return 2;
			case TelephonyManager.NETWORK_TYPE_UMTS:// 3G
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				return 3;
			case TelephonyManager.NETWORK_TYPE_LTE:
				return 4;
			// NETWORK_TYPE_UNKNOWN and any type not listed, including ones newer than LTE, give 0.
			default:
				return 0;
			}
		} catch (Exception ex) {
			return 0;
		}
	}

	/**
	 * 以GET请求访问url，不读取响应内容
	 */
	public static void pingUrl(final String urlString, String userAgent) {

		try {
			URL url = new URL(urlString);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10 * 1000);
			if (userAgent != null) {
				conn.setRequestProperty("User-Agent", userAgent);
			}
			conn.setRequestMethod("GET");
			// The request is only sent when the response code is asked for; the body is never read
			// and every failure is silently ignored.
			conn.getResponseCode();
		} catch (MalformedURLException e) {
		} catch (ProtocolException e) {
		} catch (IOException e) {
		}
	}
	
	public static String httpGetContent(final String urlString, String userAgent) {
		String result = "";
		try {
			URL url = new URL(urlString);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10 * 1000);
			if (userAgent != null) {
				conn.setRequestProperty("User-Agent", userAgent);
			}
			conn.setRequestMethod("GET");
			// Any status other than 200, or any failure, leaves "".
			if (conn.getResponseCode() == 200){
				InputStream inStream = conn.getInputStream();
				InputStreamReader inputStreamReader = new InputStreamReader(
						inStream);
				BufferedReader reader = new BufferedReader(inputStreamReader);
				String line;
				result = "";
				while ((line = reader.readLine()) != null) {
					// Every line gets a "\n", so a body of "a" and "b" comes back as "a\nb\n".
					result += line + "\n";
				}
			}
		} catch (MalformedURLException e) {
		} catch (ProtocolException e) {
		} catch (IOException e) {
		}
		return result;
	}
	
	public static String getRemoteFileName(String httpUrl) {
		URL url;
		int responseCode = 0;
		HttpURLConnection connection = null;
		try {
			try {
				url = new URL(httpUrl);
				connection = (HttpURLConnection) url.openConnection();
			} catch (IOException e) {
				e.printStackTrace();
			}

			connection.setRequestMethod("GET");
			// If connecting fails, responseCode stays 0 and the method returns "".
			connection.setConnectTimeout(8000);
			connection.setReadTimeout(8000);
			try {
				connection.connect();
				responseCode = connection.getResponseCode();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (ProtocolException e) {
			e.printStackTrace();
		}

		String fileName = "";
		if (responseCode == 200) {
			String raw = connection.getHeaderField("Content-Disposition");
			// raw = "attachment; filename=abc.jpg"
			if (raw != null && raw.length() > 0 && !raw.equals("")) {
				try {
					int indexStart = raw.indexOf("filename=");
					fileName = raw.substring(indexStart + 9);

					// 将%**转为中文
					fileName = URLDecoder.decode(fileName, "UTF-8");
					fileName = fileName.replaceAll("\"", "");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			} else {
				// 没有文件名头时，取URL路径末尾部分作为文件名
				url = connection.getURL();
				String orgUrl = url.getFile();
				fileName = orgUrl
						.substring(orgUrl.lastIndexOf("/") + 1);
			}
		}
		return fileName;
	}
	
	public static void openUrlInBrowser(Context context, String urlString) {
		try {
			Intent intent = new Intent("android.intent.action.VIEW");
			Uri uri = Uri.parse(urlString);
			intent.setData(uri);
			// Tags the view intent with this app's package as the browser application id; a
			// RuntimeException such as having no activity to handle the URI is swallowed.
			intent.putExtra("com.android.browser.application_id",
					context.getPackageName());
			context.startActivity(intent);
		} catch (RuntimeException e) {}
	}
	
	public static void startDownload(final Activity activity,
			final JSONObject adData, String userAgent, String downloadUrl, String clickid) {
		try {
			// An empty downloadUrl falls back to landing_url; if that key is missing, the
			// JSONException is swallowed and nothing opens.
			String url = downloadUrl.equals("") ? adData
					.getString("landing_url") : downloadUrl;
			
			if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
					PackageManager.PERMISSION_GRANTED){
				openUrlInBrowser(activity, url);
			}
			else{
				// Before Oreo installs need no per-app grant; from Oreo on, the download only goes
				// ahead if this app may request package installs.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
						(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
						activity.getPackageManager().canRequestPackageInstalls())){
					int connectionType = getConnectionType(activity);
					// Wi-Fi (code 1) downloads at once; any other code, including 0 for unknown,
					// shows the cost warning first.
					if (connectionType == 1) {
						startDownloadService(activity, adData, userAgent, url, clickid);
					} else {
						new AlertDialog.Builder(activity)
								.setTitle("将为您下载应用")
								.setMessage("你处于2G/3G/4G环境，可能会产生流量费用，是否确定下载？")
								.setNegativeButton("容我想想", new DialogInterface.OnClickListener() {
									// The cancel button only dismisses the dialog; nothing is
									// downloaded.
									public void onClick(DialogInterface dialog,
											int arg1) {

									}
								})
								.setPositiveButton("继续下载", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										startDownloadService(activity, adData, userAgent, url, clickid);
									}
								}).create().show();
					}
				}
				else{
					openUrlInBrowser(activity, url);
				}
			}
		} catch (JSONException ex) {
		}
	}
	
	public static void startDownloadService(final Activity activity,
			final JSONObject adData, String userAgent, String downloadUrl, String clickid) {
		// A one-element array that DownloadStarter writes the resolved file name into.
		final String[] fileName = {""};
		DownloadStarter downloadStarter = new DownloadStarter(adData, fileName, downloadUrl, userAgent, clickid, activity);
		try {
			// If the thread cannot be started, the user is sent to the browser instead.
			new Thread(downloadStarter).start();
		} catch (Exception e) {
			openUrlInBrowser(activity, downloadUrl);
		}
	}

	// 异步POST请求获取广告数据
	final class AdFetchTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {

			// Runs on the pool thread; every failure inside ends as null.
			return postAdRequest();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			// A null result from any failure is reported as 501.
			if (result == null) {
				listener.onError(501, "请求失败");
			} else {
				listener.onResponse((JSONObject) result);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

			// A cancelled task reports 502, and onPostExecute is not called in that case.
			listener.onError(502, "请求取消");
		}

		@SuppressWarnings("resource")
		private JSONObject postAdRequest() {
			JSONObject response = null;

			String orientation = "0";
			try {
				// "0" for portrait and "1" for any other orientation, including landscape and
				// undefined.
				orientation = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? "0"
						: "1";
			} catch (Exception ex) {
				orientation = "0";
			}

			JSONObject jsonObject = new JSONObject();
			try {
				Calendar calendar = Calendar.getInstance();
				jsonObject.put("appkey", appKey);
				jsonObject.put("pid", placementId);
				jsonObject.put("v", "2.1a");
				// With sourceType 1 and no storage permission the server is sent "s" as 0, which
				// matches startDownload sending such clicks to the browser.
				if (sourceType == 1 && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
						PackageManager.PERMISSION_GRANTED){
					jsonObject.put("s", 0);
				}
				else{
					jsonObject.put("s", sourceType);
				}
				jsonObject.put("timestamp", calendar.getTimeInMillis());
				JSONObject deviceObj = new JSONObject();
				// adid is always sent empty.
				deviceObj.put("adid", "");
				deviceObj.put("anid", getAndroidId(context) + "");
				deviceObj.put("brand", getManufacturer() + "");
				deviceObj.put("ua", userAgent);
				deviceObj.put("density", getScreenDensity(context));
				deviceObj.put("imei", getImei(context) + "");
				deviceObj.put("imsi", getImsi(context) + "");
				deviceObj.put("lang", context.getResources().getConfiguration().locale
						.getLanguage() + "");
				deviceObj.put("lat", latitude + "");
				deviceObj.put("lon", longitude + "");
				deviceObj.put("mac", getMacAddress() + "");

				String operator = "";
				if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
					TelephonyManager manager = (TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE);

					// The SIM operator is MCC followed by MNC, so "46000" becomes mcc "460" and
					// mnc "00".
					operator = manager.getSimOperator();
				}

				if (!operator.equals("")) {
					deviceObj.put("mcc", operator.substring(0, 3));
					deviceObj.put("mnc", operator.substring(3));
				} else {
					deviceObj.put("mcc", "");
					deviceObj.put("mnc", "");
				}

				deviceObj.put("model", getModel() + "");
				deviceObj.put("orientation", orientation);
				deviceObj.put("osv", getOsVersion() + "");
				deviceObj.put("os", 1);
				deviceObj.put("sh", getScreenHeight(context));
				deviceObj.put("sw", getScreenWidth(context));
				deviceObj.put("type", 0);
				deviceObj.put("connection", getConnectionType(context));
				// If a JSONException stops this block early, the partly built object is still
				// sent.
				jsonObject.put("device", deviceObj);
			} catch (JSONException e) {
			}

			OutputStream out = null;
			BufferedReader in = null;
			String contentText = "";
			try {
				URL url = new URL("https://ads.example/ad/get"
						+ (isTest ? "/test" : ""));
				contentText = jsonObject.toString();
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(5000);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("User-Agent", userAgent);
				conn.setRequestProperty("Content-Type", "application/json");
				out = conn.getOutputStream();

				// getBytes uses the platform default charset.
				out.write(contentText.getBytes());
				out.flush();

				in = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				// Only the first line of the reply is parsed; an empty reply or one that is not
				// JSON ends with a null response.
				String line = in.readLine();

				// 解析广告数据
				try {
					response = new JSONObject(line);
				} catch (JSONException ex) {
				}

			} catch (SocketTimeoutException e) {
				response = null;
			} catch (MalformedURLException e) {
				response = null;
			} catch (ProtocolException e) {
				response = null;
			} catch (IOException e) {
				response = null;
			} catch (Exception e) {
				response = null;
			} finally {
				// Closes both streams whatever happened; a failure while closing is ignored.
				try {
					if (out != null) {
						out.close();
					}
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {

				}
			}

			return response;
		}
	}
}
