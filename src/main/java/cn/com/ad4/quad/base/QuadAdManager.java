/*
 * Holds the SDK-wide configuration in static fields and hands out ad loaders for banner, splash,
 * native, native-view, red-packet splash and interstitial placements. Each loader factory reads
 * the same shared state (debug flag, token, GDT id, app id, width and height ratios) and passes
 * it, with the caller's position id and listener, into the loader's constructor. The shown methods
 * only read this state, so it must be filled in before any factory is called. Until then every
 * factory returns null.
 */
package cn.com.ad4.quad.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.com.ad4.quad.listener.AdClickListener;
import cn.com.ad4.quad.listener.AdListener;
import cn.com.ad4.quad.listener.QuadBannerAdLoadListener;
import cn.com.ad4.quad.listener.QuadNativeAdLoadListener;
import cn.com.ad4.quad.listener.QuadRedSplashAdLoadListener;
import cn.com.ad4.quad.listener.QuadSplashAdLoadListener;
import cn.com.ad4.quad.loader.InterstitialAdLoader;
import cn.com.ad4.quad.loader.NativeViewAdLoader;
import cn.com.ad4.quad.loader.QuadBannerAdLoader;
import cn.com.ad4.quad.loader.QuadNativeAdLoader;
import cn.com.ad4.quad.loader.QuadRedSplashAdLoader;
import cn.com.ad4.quad.loader.QuadSplashAdLoader;
import cn.com.ad4.quad.loader.SplashvAdLoader;

/**
 * 广告管理类
 */
public class QuadAdManager {
	public static Intent intent = null;
	protected static Context appContext = null;

	/** SDK初始化状态，0为未初始化 */
	protected static int sdkInitState = 0;
	/** 是否是调试模式 */
	protected static boolean debugMode = false;
	/** 应用ID */
	protected static String appId = "";
	/** 宽比例 */
	protected static float widthRatio = 0f;
	/** 高比例 */
	protected static float heightRatio = 0f;
	/** ak联盟token */
	public static String token100 = "";
	/** 广点通AppId */
	public static String gdt_id = "";


	/**
	 * 获取banner广告加载器
	 * 
	 * @param activity
	 *            必须传当前的activity
	 * @param posId
	 *            代码位ID
	 * @param listener
	 * 
	 * @return QuadBannerAdLoader
	 */
	public static QuadBannerAdLoader getBannerAdLoader(Activity activity,String posId,QuadBannerAdLoadListener listener) {
		QuadBannerAdLoader mAdLoader = null;
		// A loader is built only once the SDK is initialised (state not 0) and an app id is set.
		// For example, with state 1 and appId "" the method still returns null, so callers must
		// null-check the result.
		if (sdkInitState != 0 && !appId.equals("")) {
			// Unlike the other factories, the banner loader is given no slot argument after the
			// ratios.
			mAdLoader = new QuadBannerAdLoader(activity,debugMode, token100,gdt_id, appId, posId, widthRatio,heightRatio, listener);
		}
		return mAdLoader;
	}

	/**
	 * 获取开屏广告加载器
	 * 
	 * @param activity
	 *            必须传当前的activity
	 * @param posId
	 *            代码位ID
	 * @param listener
	 * 
	 * @return QuadSplashAdLoader
	 */
	public static QuadSplashAdLoader getSplashAdLoader(Activity activity,String posId,QuadSplashAdLoadListener listener) {
		QuadSplashAdLoader mAdLoader = null;
		if (sdkInitState != 0 && !appId.equals("")) {
			// The 1 passed after the ratios is the ad slot. The same value is used by every
			// factory below that takes one.
			mAdLoader = new QuadSplashAdLoader(activity,debugMode, token100,gdt_id, appId, posId, widthRatio,heightRatio, 1, listener);
		}
		return mAdLoader;
	}

	/**
	 * 获取原生广告加载器
	 * 
	 * @param activity
	 *            必须传当前的activity
	 * @param posId
	 *            代码位ID
	 * @param listener
	 * 
	 * @return QuadNativeAdLoader
	 */
	public static QuadNativeAdLoader getNativeAdLoader(Activity activity,String posId,QuadNativeAdLoadListener listener) {
		QuadNativeAdLoader mAdLoader = null;
		if (sdkInitState != 0 && !appId.equals("")) {
			mAdLoader = new QuadNativeAdLoader(activity,debugMode, token100,gdt_id, appId, posId, widthRatio,heightRatio, 1, listener);
		}
		return mAdLoader;
	}
	
	/**
	 * 获取原生样式广告加载器
	 * @param activity
	 * @param posId
	 * @param listener
	 * 
	 * @return NativeViewAdLoader
	 */
	public static NativeViewAdLoader getNativeViewAdLoader(Activity activity,String posId,AdClickListener listener) {
		NativeViewAdLoader mAdLoader = null;
		if (sdkInitState != 0 && !appId.equals("")) {
			mAdLoader = new NativeViewAdLoader(activity,debugMode, token100,gdt_id, appId, posId, widthRatio,heightRatio, 1, listener);
		}
		return mAdLoader;
	}
	
	/**
	 * 获取红包广告 专用开屏广告加载器
	 * 
	 * @param activity
	 *            必须传当前的activity
	 * @param posId
	 *            代码位ID
	 * @param listener
	 * 
	 * @return QuadRedSplashAdLoader
	 */
	public static QuadRedSplashAdLoader getQuadRedSplashAdLoader(Activity activity,String posId,QuadRedSplashAdLoadListener listener) {
		QuadRedSplashAdLoader mAdLoader = null;
		if (sdkInitState != 0 && !appId.equals("")) {
			mAdLoader = new QuadRedSplashAdLoader(activity,debugMode, token100,gdt_id, appId, posId, widthRatio,heightRatio, 1, listener);
		}
		return mAdLoader;
	}

	/**
	 * 获取插屏广告加载器
	 * 
	 * @param activity
	 *            必须传当前的activity
	 * @param posId
	 *            代码位ID
	 * @param listener
	 * 
	 * @return InterstitialAdLoader
	 */
	public static InterstitialAdLoader getQuadIntersititialAdLoader(Activity activity,String posId,AdClickListener listener) {
		InterstitialAdLoader mAdLoader = null;
		if (sdkInitState != 0 && !appId.equals("")) {
			mAdLoader = new InterstitialAdLoader(activity,debugMode, token100,gdt_id, appId, posId, widthRatio,heightRatio, 1, listener);
		}
		return mAdLoader;
	}

	public static void destroySdk() {
	}
	
	/**
	 * Under the same init check as the other factories, returns the shared SplashvAdLoader
	 * instance. The context, posId and listener parameters are not used here.
	 */
	public static SplashvAdLoader setSplashvAdLoader(Context context,String posId,AdClickListener listener) {
		SplashvAdLoader mAdLoader = null;
		if (sdkInitState != 0 && !appId.equals("")) {
			mAdLoader = SplashvAdLoader.getInstance();
		}
		return mAdLoader;
	}
	
	/**
	 * Despite its name, this starts a load on the shared instance and returns nothing. It skips
	 * the init check that setSplashvAdLoader applies.
	 */
	public static void getSplashvAdLoader(Activity activity,AdListener adListener) {
		SplashvAdLoader.getInstance().loadAd(adListener,activity);
	}

}
