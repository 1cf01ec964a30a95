/*
 * Puts the app context, id, debug flag and a DownloadService intent into QuadAdManager's static
 * fields.
 */
package cn.com.ad4.quad.sqyhq;

import android.content.Context;
import android.content.Intent;

import cn.com.ad4.quad.base.DownloadService;
import cn.com.ad4.quad.base.QuadAdManager;

/**
 * SDK入口，广告加载器由 QuadAdManager 的方法获取（如 QUAD.getNativeAdLoader）
 */
public class QUAD extends QuadAdManager {

	/**
	 * 初始化SDK，在 Application 中调用一次
	 *
	 * @param context
	 *            应用的Context
	 * @param id
	 *            应用ID
	 * @param debug
	 *            是否是调试模式（请求测试接口）
	 */
	public static void init(Context context, String id, boolean debug) {
		// The application context is used so the static field never keeps an Activity alive.
		appContext = context.getApplicationContext();
		appId = id;
		debugMode = debug;
		intent = new Intent(appContext, DownloadService.class);
		// Set last, after every other field has been assigned.
		sdkInitState = 1;
	}
}
