/*
 * Loads one native ad for a position and exposes it as a uniform JSON content object, whatever
 * network served it. onCreate asks AdRequestManager for a response. A code "200" response carries
 * a direct ad in "ads"; a code "0" response carries a list "q" of fallback sources, tried in order
 * through adIndex by set360Native, setGdtNative and tryNextSource. Each path fills the shared
 * content object and calls the load listener. Afterwards, onAdShowed, onAdClick and onVideoChanged
 * send impression, click and video-progress reports through whichever network served the ad,
 * selected by adSource.
 */
package cn.com.ad4.quad.base;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

import cn.com.ad4.quad.listener.AdClickListener;
import cn.com.ad4.quad.listener.AdRequestListener;
import cn.com.ad4.quad.listener.QuadNativeAdLoadListener;
import cn.com.ad4.quad.view.AdClickHandler;

import com.ak.torch.shell.TorchAd;
import com.ak.torch.shell.base.TorchAdLoaderListener;
import com.ak.torch.shell.base.TorchAdSpace;
import com.ak.torch.shell.nati.TorchNativeAd;
import com.ak.torch.shell.nati.TorchNativeAdLoader;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuadNativeAd {
	private String posId;
	private String token100;
	/**
	 * Set by the load paths to 0 for image, 1 for HTML and 2 for video; onAdClick skips navigation
	 * and download when it is 1.
	 */
	private int adType;

	/** 提供加载原生广告内容过程的接口 */
	private QuadNativeAdLoadListener loadListener = null;

	/** 是否上报了曝光数据，防止上报多条数据，0:未上报 1:已上报 */
	private int exposureReported = 0;

	/**
	 * The first entry of the response's "ads" array. Only the direct-response path sets it, and
	 * the report and click methods read their URLs from it.
	 */
	JSONObject adData;

	String userAgent = "";
	private JSONObject adResponse = null;
	/**
	 * Ordered fallback sources from a code "0" response; each entry's "c" picks the network and
	 * "pid" (plus "k" for NativeAD) identifies the placement.
	 */
	private JSONArray sourceList;
	/**
	 * Position in sourceList of the source to try next; the loader setters read sourceList at this
	 * index before it is advanced.
	 */
	private int adIndex;
	/**
	 * From the ad's "action_type": 0 opens a landing page on click, 1 starts a download.
	 */
	private int actionType;
	private Boolean clickReported = false;

	private float widthRatio;
	private float heightRatio;
	private String adSourceType;
	private String appKey;
	private String gdtId;

	private JSONObject content;
	private NativeADDataRef nativeADDataRef;
	private TorchNativeAd torchNativeAd;
	private Activity activity;
	private NativeAD nativeAD;
	/**
	 * Which path served the ad: 1 direct image/HTML, 4 direct video, 3 TorchAd, 6 NativeAD. 0
	 * means nothing loaded yet, so the report and click methods do nothing.
	 */
	private int adSource = 0;
	private Boolean debugMode = false;

	public QuadNativeAd(Activity activity) {
		playMiddleReported = 0;
		adIndex = 0;
		this.activity = activity;
	}

	public void onCreate(final Boolean debugMode, String token100,
			String gdtId, String appKey, String posId, float widthRatio,
			float heightRatio, int adslot, final QuadNativeAdLoadListener listener) {
		this.loadListener = listener;
		this.debugMode = debugMode;
		// The web user agent is fetched once and sent with every report ping and download started
		// by this instance.
		userAgent = AdRequestManager.getWebUserAgent(activity);
		// A fresh content object on each call; the load paths put their keys into it before
		// calling onAdLoadSuccess.
		content = new JSONObject();
		this.posId = posId;
		this.token100 = token100;
		this.appKey = appKey;
		this.widthRatio = widthRatio;
		this.heightRatio = heightRatio;
		this.gdtId = gdtId;
		// The adslot value is passed through to the request: factories use 1, and tryNextSource
		// passes 2 when it re-requests.
		AdRequestManager manage = new AdRequestManager(activity, debugMode,
				userAgent, appKey, posId, widthRatio, heightRatio, adslot,
				new AdRequestListener() {

					@Override
					public final void onResponse(JSONObject responseData) {
						// Each response restarts the walk through the source list from its first
						// entry.
						adIndex = 0;
						adResponse = responseData;
						String code = "";
						try {
							code = responseData.getString("code");
							if (code.equals("0")) {
								sourceList = responseData.getJSONArray("q");
								// "c" is read as an int and turned into a string, so a missing "c"
								// becomes "0" and falls through to tryNextSource. Example:
								// {"code":"0","q":[{"c":360,"pid":"p1"}]} gives "360" and goes to
								// set360Native.
								adSourceType = sourceList.getJSONObject(0)
										.optInt("c") + "";
							}
						} catch (JSONException e) {
							// A malformed response is treated as code "404", which goes to the
							// failure branch below.
							code = "404";
						}
						if (code.equals("200")) {
							setApiNative();
						} else if (code.equals("0")) {
							if (adSourceType.equals("360")) {
								set360Native();
							} else if (adSourceType.equals("99")) {
								setGdtNative();
							} else {
								tryNextSource(204, "暂无广告返回");
							}
						} else {
							listener.onAdLoadFailed(Integer.valueOf(code),
									"暂无广告返回");
						}
						// Runs after the first source's loader was started with adIndex 0. The
						// index now points at entry 1 for any later tryNextSource call.
						adIndex = adIndex + 1;
					}

					@Override
					public final void onError(int errorCode, String errorMsg) {
						listener.onAdLoadFailed(errorCode, errorMsg);
					}
				});
		manage.requestAd();
	}

	public JSONObject getContent() {
		return content;
	}

	/**
	 * Fires one background ping per URL in the list; a bad entry is skipped without affecting the
	 * others.
	 */
	public void onLoad(final JSONArray reportList) {
		for (int i = 0; i < reportList.length(); i++) {
			final int index = i;
			new Thread() {
				@Override
				public final void run() {
					try {
						AdRequestManager.pingUrl(
								reportList.get(index).toString(), userAgent);
					} catch (JSONException e) {

					}

				}
			}.start();
		}
	}

	private int playStartReported;
	private int playEndReported;
	private int playMiddleReported;

	public void onAdShowed(View view) throws JSONException {
		// The flag is set after the branch runs, so impressions are reported at most once per
		// instance, whichever source served the ad.
		if (exposureReported != 1) {// 如果未上报过,可以上报一次
			// Direct ads report by pinging every "show_report" URL; network ads delegate to their
			// own SDK object with the shown view.
			if (adSource == 1 || adSource == 4) {// api返回
				final JSONArray showReportList = adData
						.getJSONArray("show_report");
				for (int i = 0; i < showReportList.length(); i++) {
					final int index = i;
					new Thread() {
						@Override
						public final void run() {
							try {
								AdRequestManager.pingUrl(showReportList.get(
										index).toString(), userAgent);
							} catch (JSONException e) {

							}

						}
					}.start();
				}
			} else if (adSource == 2) {
			} else if (adSource == 3) {
				// 360的上报
				torchNativeAd.onAdShowed(view);
			} else if (adSource == 5) {
			} else if (adSource == 6) {
				// nativeADDataRef comes from setGdtNative's onADLoaded, so this needs a completed
				// NativeAD load.
				nativeADDataRef.onExposured(view);
			}
			exposureReported = 1;
		}
	}

	public void onAdClick(final Activity activity, View view, final String x1,
			final String y1, final String x2, final String y2) {
		try {
			// Direct ads report the click themselves and then navigate or download, substituting
			// the touch coordinates into URL placeholders. For example, with x1 "120",
			// "...&dx=A_CLK_PNT_DOWN_X" becomes "...&dx=120".
			if (adSource == 1 || adSource == 4) {
				final JSONArray clickReportList = adData
						.getJSONArray("click_report");
				// Click URLs are pinged only on the first click, but the navigation or download
				// below runs on every click.
				if (!clickReported) {// 如果未上报过,可以上报一次
					if (clickReportList.length() > 0) {
						for (int i = 0; i < clickReportList.length(); i++) {
							final int index = i;
							new Thread() {
								@Override
								public final void run() {
									try {
										AdRequestManager
												.pingUrl(
														clickReportList
																.getString(
																		index)
																.replaceAll(
																		"A_CLK_PNT_DOWN_X",
																		x1)
																.replaceAll(
																		"A_CLK_PNT_DOWN_Y",
																		y1)
																.replaceAll(
																		"A_CLK_PNT_UP_X",
																		x2)
																.replaceAll(
																		"A_CLK_PNT_UP_Y",
																		y2),
														userAgent);
									} catch (JSONException e) {
									}
								}
							}.start();
						}
					}
					clickReported = true;
				}
				// The callbacks passed to openAd are empty, so the outcome of opening is not acted
				// on here.
				if (actionType == 0) {// 跳转
					if (adType != 1) {
						// 如果不是html广告
						AdClickHandler clickHandler = new AdClickHandler();
						String clicked_url = adData.optString("landing_url")
								.replaceAll("A_CLK_PNT_DOWN_X", x1)
								.replaceAll("A_CLK_PNT_DOWN_Y", y1)
								.replaceAll("A_CLK_PNT_UP_X", x2)
								.replaceAll("A_CLK_PNT_UP_Y", y2);
						clickHandler.openAd(activity, userAgent,
								adData.optString("deeplink_url"), clicked_url,
								adData.optJSONArray("deeplink_report"), x1, y1,
								x2, y2, new AdClickListener() {
									@Override
									public final void onSuccess(Boolean deeplink) {

									}

									@Override
									public final void onFailure(Boolean deeplink) {

									}
								});
					}
				} else if (actionType == 1) {
					// 下载
					if (adType == 1) {
						// html广告，什么都不做。
					} else {
						// 如果不是html广告
						if (adData.optString("req_download_url").equals("")) {
							// 不需要请求最终下载地址
							String downloadUrl = adData.getString("landing_url")
									.replaceAll("A_CLK_PNT_DOWN_X", x1)
									.replaceAll("A_CLK_PNT_DOWN_Y", y1)
									.replaceAll("A_CLK_PNT_UP_X", x2)
									.replaceAll("A_CLK_PNT_UP_Y", y2);

							// Without "req_download_url", the landing URL itself, with coordinates
							// filled in, is the download address.
							AdRequestManager.startDownload(activity, adData,
									userAgent, downloadUrl, "");
						} else {
							// 通过请求地址下载
							Thread thread = new Thread() {
								@Override
								public final void run() {
									try {
										// The request URL is built off the main thread and passed
										// as both the download address and the request address.
										final String req_download_url = adData
												.getString(
														"req_download_url")
												.replaceAll("A_CLK_PNT_DOWN_X",
														x1)
												.replaceAll("A_CLK_PNT_DOWN_Y",
														y1)
												.replaceAll("A_CLK_PNT_UP_X", x2)
												.replaceAll("A_CLK_PNT_UP_Y", y2);
										// 移动网络下要弹确认框，须在主线程
										activity.runOnUiThread(new Runnable() {
											// Download is started back on the UI thread because,
											// per the comment above, it may show a confirmation
											// dialog on mobile data.
											public void run() {
												AdRequestManager.startDownload(
														activity, adData, userAgent,
														req_download_url, req_download_url);
											}
										});
									} catch (Exception e) {

									}
								}
							};
							thread.start();
						}
					}
				}

			} else if (adSource == 2) {
			} else if (adSource == 3) {

				// The coordinates must be decimal integer strings here. Integer.valueOf throws
				// NumberFormatException, which the JSONException handler below does not catch.
				Point point1 = new Point(Integer.valueOf(x1),
						Integer.valueOf(y1));
				Point point2 = new Point(Integer.valueOf(x2),
						Integer.valueOf(y2));
				torchNativeAd.onAdClick(activity, view, point1, point2);
			} else if (adSource == 5) {
			} else if (adSource == 6) {
				nativeADDataRef.onClicked(view);
			}

		} catch (JSONException e) {
		}
	}

	/**
	 * Only direct video ads (adSource 4) report progress. Each of the three events pings its own
	 * report array once per instance.
	 */
	public void onVideoChanged(int position, int event) {
		if (adSource == 5) {
		} else if (adSource == 4) {
			if (event == 81) {
				// 视频开始
				if (playStartReported != 1) {
					try {
						final JSONArray playReportList = adData
								.getJSONArray("play_start_report");
						for (int i = 0; i < playReportList.length(); i++) {
							final int index = i;
							new Thread() {
								@Override
								public final void run() {
									try {
										AdRequestManager.pingUrl(
												playReportList.get(index)
														.toString(), userAgent);
									} catch (JSONException e1) {

									}

								}
							}.start();
						}
						// The flag is set only after the array was read; if "play_start_report" is
						// missing, a later start event tries again.
						playStartReported = 1;
					} catch (JSONException e) {

					}
				}

			} else if (event == 85) {
				// 视频播放完毕
				if (playEndReported != 1) {
					// 上报一次
					try {
						final JSONArray playReportList = adData
								.getJSONArray("play_end_report");

						for (int i = 0; i < playReportList.length(); i++) {
							final int index = i;
							new Thread() {
								@Override
								public final void run() {
									try {
										AdRequestManager.pingUrl(
												playReportList.get(index)
														.toString(), userAgent);
									} catch (JSONException e1) {

									}

								}
							}.start();
						}
						playEndReported = 1;
					} catch (JSONException e) {

					}
				}
			} else if (event == 86) {
				// 视频播放中间点
				if (playMiddleReported != 1) {
					// 上报一次
					try {
						final JSONArray playReportList = adData
								.getJSONArray("play_middle_report");

						for (int i = 0; i < playReportList.length(); i++) {
							final int index = i;

							new Thread() {
								@Override
								public final void run() {
									try {
										AdRequestManager.pingUrl(
												playReportList.get(index)
														.toString(), userAgent);
									} catch (JSONException e1) {

									}

								}
							}.start();
						}
						playMiddleReported = 1;
					} catch (JSONException e) {

					}
				}
			}
		}
	}

	public void set360Native() {
		try {
			adSource = 3;
			// Builds the TorchAd placement from the "pid" of the source entry at adIndex. Callers
			// advance adIndex after this method returns, so the current entry is used.
			TorchAdSpace baseAdSpace = new TorchAdSpace(sourceList.getJSONObject(
					adIndex).optString("pid"));
			final QuadNativeAd self = this;
			TorchNativeAdLoader mAdLoader = TorchAd.getNativeAdLoader(activity,
					new TorchAdLoaderListener<TorchNativeAd>() {

						@Override
						public void onAdLoadSuccess(List<TorchNativeAd> ads) {
							// Only the first returned ad is kept; its content is mapped onto the
							// common keys, with action_type fixed at 1 and the TorchAd "logo"
							// stored as "app_logo".
							torchNativeAd = ads.get(0);
							JSONObject adContent = ads.get(0).getContent();
							adType = 0;
							try {
								content.put("ad_type", 0);
								content.put("action_type", 1);
								content.put("w", adContent.optInt("w"));
								content.put("h", adContent.optInt("h"));

								content.put("btntext",
										adContent.optString("btntext"));
								content.put("logo", "");
								content.put("app_logo",
										adContent.optString("logo"));
								JSONArray imgArr = new JSONArray();
								imgArr.put(adContent.optString("contentimg"));
								content.put("contentimg", imgArr);
								content.put("title",
										adContent.optString("title"));
								content.put("desc", adContent.optString("desc"));

								loadListener.onAdLoadSuccess(self);
							} catch (JSONException e) {
								// A mapping error or a TorchAd load failure moves on to the next
								// source rather than failing outright.
								tryNextSource(404, "请求失败");
							}

						}

						@Override
						public void onAdLoadFailed(int error, String message) {
							tryNextSource(error, message);
						}
					}, baseAdSpace);
			if (mAdLoader != null) {
				mAdLoader.loadAds();
			}
		} catch (JSONException e) {
			tryNextSource(404, "请求失败");
		}
	}

	public void setApiNative() {
		try {
			// Direct ads use only the first element of "ads"; load reports fire as soon as it is
			// parsed, before the listener is told of success.
			adData = adResponse.getJSONArray("ads").getJSONObject(0);
			JSONArray onLoadReport = adData.optJSONArray("load_report");
			if (onLoadReport != null) {
				onLoad(onLoadReport);
			}
			actionType = adData.optInt("action_type");
			// An empty or absent "video_url" means an image or HTML ad (adSource 1); otherwise a
			// video ad (adSource 4) whose "video_url" is read strictly.
			if (adData.optString("video_url").equals("")) {
				adSource = 1;
				content.put("action_type", actionType);
				if (actionType == 1) {
					content.put("btntext", "立即下载");
				} else {
					content.put("btntext", "查看详情");
				}
				// A non-empty "html" makes it an HTML ad with no images; otherwise "image_url"
				// must be an array, or the whole load fails with 404.
				if (adData.optString("html").equals("")) {
					adType = 0;
					content.put("ad_type", 0);
					content.put("contentimg", adData.getJSONArray("image_url"));
				} else {
					adType = 1;
					content.put("ad_type", 1);
					content.put("html", adData.optString("html"));
				}
				content.put("w", adData.optInt("adw"));
				content.put("h", adData.optInt("adh"));
				content.put("title", adData.optString("title"));
				content.put("desc", adData.optString("desc"));
				content.put("logo", "");
				// "clk" is taken from the top-level response, not from the ad entry.
				content.put("clk", adResponse.optString("clk"));
				content.put("app_logo", adData.optString("icon"));
				loadListener.onAdLoadSuccess(this);
			} else {
				// 视频广告 直接返回
				adSource = 4;
				// Direct failures here report 404 to the listener and do not fall back to the
				// source list.
				adType = 2;
				content.put("ad_type", 2);
				content.put("action_type", actionType);
				if (actionType == 1) {
					content.put("btntext", "立即下载");
				} else {
					content.put("btntext", "查看详情");
				}
				content.put("w", adData.optInt("adw"));
				content.put("h", adData.optInt("adh"));
				content.put("video_url", adData.getString("video_url"));
				content.put("title", adData.optString("title"));
				content.put("duration", adData.optString("duration"));
				content.put("poster", adData.optString("poster"));
				content.put("logo", "");
				content.put("app_logo", adData.optString("icon"));
				loadListener.onAdLoadSuccess(this);
			}
		} catch (JSONException e1) {
			loadListener.onAdLoadFailed(404, "请求失败");
		}
	}

	public void setGdtNative() {
		// 广点通广告
		adSource = 6;
		// The NativeAD loader and its listener are created once per instance from the "k" and
		// "pid" of the current entry; later calls reuse them and only request another ad.
		if (nativeAD == null) {
			try {
				final QuadNativeAd self = this;
				nativeAD = new NativeAD(activity, sourceList.getJSONObject(adIndex)
						.optString("k"), sourceList.getJSONObject(adIndex).optString(
						"pid"), new NativeAD.NativeAdListener() {
					@Override
					public final void onNoAD(AdError error) {
						tryNextSource(error.getErrorCode(), error.getErrorMsg());
					}

					@Override
					public final void onADStatusChanged(NativeADDataRef ad) {
					}

					@Override
					public final void onADError(NativeADDataRef ad,
							AdError error) {
						tryNextSource(error.getErrorCode(), error.getErrorMsg());
					}

					@Override
					public final void onADLoaded(List<NativeADDataRef> adList) {
						adType = 0;
						// As with TorchAd, only the first ad is used, with fixed action_type 1,
						// zero size and "查看详情" as button text.
						nativeADDataRef = adList.get(0);
						try {
							content.put("ad_type", 0);
							content.put("action_type", 1);
							content.put("w", 0);
							content.put("h", 0);

							content.put("btntext", "查看详情");
							content.put("logo", "");
							content.put("app_logo", adList.get(0)
									.getIconUrl());
							JSONArray imgArr = new JSONArray();
							imgArr.put(adList.get(0).getImgUrl());
							content.put("contentimg", imgArr);
							content.put("title", adList.get(0).getTitle());
							content.put("desc", adList.get(0).getDesc());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						loadListener.onAdLoadSuccess(self);

					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Requests a single ad; results arrive through the listener above.
		nativeAD.loadAD(1);
	}

	/**
	 * Moves to the next fallback source. When adIndex equals the list length, every source has
	 * been tried and the last error is reported.
	 */
	public void tryNextSource(int error, String message) {
		if (sourceList.length() == adIndex) {
			loadListener.onAdLoadFailed(error, message);
		} else {
			String next = "";
			try {
				// An unreadable entry leaves next empty, which ends in the failure branch.
				next = sourceList.getJSONObject(adIndex).optInt("c") + "";
			} catch (JSONException e) {

			}
			if (next.equals("360")) {
				set360Native();
				// The index is advanced after the setter has read the current entry, so a later
				// failure continues from the following one.
				adIndex++;
			} else if (next.equals("99")) {
				setGdtNative();
				adIndex++;
			} else if (next.equals("4")) {
				// Source "4" re-runs the whole request with slot 2. Because onResponse resets
				// adIndex, the new response's list is walked from its start.
				adIndex++;
				onCreate(debugMode, token100, gdtId, appKey, posId,
						widthRatio, heightRatio, 2, loadListener);
			} else {
				loadListener.onAdLoadFailed(error, message);
			}
		}
	}
}
