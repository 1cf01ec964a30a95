/*
 * Shows one splash ad in a full-screen WebView and reports its lifecycle to a
 * QuadRedSplashAdLoadListener. onCreate sends the ad request. Its response callback takes the
 * first ad, fires load reports and builds the WebView through loadContent. Show reports fire once:
 * either in that callback or in onAttachedToWindow, whichever runs after both the response and the
 * attach have happened. Touch handlers record press and release points, and handleClick puts them
 * into click-report, landing and download URLs. The flags state, showState, clickReported,
 * htmlLoaded and firstReady make each report and callback happen once. Worker threads do the
 * network pings, and DownloadLinkHandler brings the download-link result back to the main looper.
 */
package cn.com.ad4.quad.view;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ad4.quad.base.AdRequestManager;
import cn.com.ad4.quad.listener.AdClickListener;
import cn.com.ad4.quad.listener.AdRequestListener;
import cn.com.ad4.quad.listener.QuadRedSplashAdLoadListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A RelativeLayout that holds the ad WebView and a small label on top of it; it is the view handed
 * to onAdReady.
 */
public class QuadRedSplashAd extends RelativeLayout {
    private WebView webView;
    private Activity activity;
    private QuadRedSplashAdLoadListener loadListener = null;
    /**
     * The response's "clk" value, passed unchanged to onAdReady.
     */
    private int clickCount;
    /**
     * Touch points in view pixels, cut to int. A releaseX of 0 means no release is waiting to be
     * handled.
     */
    private int pressX, pressY, releaseX, releaseY;
    /**
     * Read from the ad's "action_type": 0 opens the landing or deeplink URL, 1 starts a download,
     * and any other value does nothing on click.
     */
    private int actionType;
    /**
     * The first entry of "ads". Code that reads it either checks state == 1 first or runs only
     * after loadContent, and both happen only once this is set.
     */
    JSONObject currentAd;
    /**
     * The response's "q" array, read even when "code" is not 200.
     */
    private JSONArray qList;
    private String channelCode;
    /**
     * state is 0 with no ad, 1 once an ad is ready, and 3 or 4 for channel codes "360" and "99".
     * showState becomes 1 once show reports have fired.
     */
    private int showState = 0, state = 0;
    /**
     * Set when the ad supplies its own html. handleClick then skips its own navigation and lets
     * the WebView client handle links.
     */
    private Boolean htmlLoaded = false;
    /**
     * Keeps click reports to once per ad, however many taps follow.
     */
    private Boolean clickReported = false;
    private JSONObject response = null;
    String userAgent = "";
    private int requestCount = 0;
    private String adSpaceId;
    /**
     * Lets onAdReady fire only the first time the page reaches full progress.
     */
    private Boolean firstReady = true;

    /**
     * The activity is kept for display metrics, permission checks, click handling and downloads.
     */
    public QuadRedSplashAd(Activity context) {
        super(context);
        this.activity = context;
    }

    /**
     * Entry point, called once per ad. The listener is also stored in loadListener for the attach,
     * progress and touch callbacks.
     */
    public void onCreate(final Boolean test, String token100, String gdtId, String appKey,
                         String posId, float widthRatio, float heightRatio, int adslot, final QuadRedSplashAdLoadListener listener) {
        loadListener = listener;
        // The user agent is fetched once and reused for the request, every ping and every
        // download.
        userAgent = AdRequestManager.getWebUserAgent(activity);
        adSpaceId = posId;
        final AdRequestListener requestListener;
        requestListener = new AdRequestListener() {

            @Override
            public void onResponse(JSONObject res) {
                response = res;
                requestCount = 0;
                int status_code = 0;
                try {
                    // If "code" is missing, getInt throws, status_code stays 0 and qList stays
                    // unset, so the response ends in the final failure branch.
                    status_code = response.getInt("code");
                    qList = response.optJSONArray("q");
                } catch (JSONException e) {
                }

                // Only code 200 shows an ad. Any JSONException below, such as a missing "ads", an
                // empty array or a missing "image_url", resets state to 0 and reports 204.
                if (status_code == 200) {
                    clickCount = response.optInt("clk");
                    state = 1;
                    try {
                        JSONArray ads = response.getJSONArray("ads");
                        currentAd = ads.getJSONObject(0);
                        clickCount = response.optInt("clk");
                        actionType = currentAd.optInt("action_type");
                        // Load reports fire as soon as the ad is parsed, one thread per URL,
                        // without waiting for the page to render.
                        JSONArray lr = currentAd.optJSONArray("load_report");
                        if (lr != null) {
                            for (int i = 0; i < lr.length(); i++) {
                                new ReportPing(QuadRedSplashAd.this, lr, i).start();
                            }
                        }
                        String html = currentAd.optString("html");
                        // Content choice: html when present. Otherwise ad space "1751204" gets the
                        // landing URL and every other space gets the first image_url.
                        if (html.equals("")) {
                            if (adSpaceId.equals("1751204")) {
                                String landingUrl = currentAd.optString("landing_url");
                                loadContent(landingUrl, "");
                            } else {
                                JSONArray img_ary = currentAd.getJSONArray("image_url");
                                loadContent(img_ary.getString(0), "");
                            }
                        } else {
                            loadContent("", html);
                        }
                        // attached before its answer came: onAttachedToWindow has passed, so it is shown now
                        if (showState != 1 && isAttachedToWindow()) {
                            JSONArray sr = currentAd.optJSONArray("show_report");
                            for (int i = 0; sr != null && i < sr.length(); i++) {
                                new ReportPing(QuadRedSplashAd.this, sr, i).start();
                            }
                            showState = 1;
                            listener.onAdShowed();
                        }
                    } catch (JSONException e) {
                        state = 0;
                        listener.onAdFailed(204, "暂无广告");
                    }
                } else if (status_code == 0 && qList != null) {
                    // The channel comes from the first "q" entry's "c" as text; for example c =
                    // 360 gives "360" and state 3. A failure is reported in every case.
                    channelCode = qList.optJSONObject(0).optInt("c") + "";
                    if (channelCode.equals("360")) {
                        state = 3;
                    } else if (channelCode.equals("99")) {
                        state = 4;
                    }
                    listener.onAdFailed(204, "暂无广告");
                } else {
                    listener.onAdFailed(204, "暂无广告");
                }
                // requestCount is reset to 0 at the top, so after any response it ends at 1.
                requestCount += 1;
            }

            @Override
            public void onError(int errorCode, String info) {
                // Request errors pass straight through with their own code and text.
                listener.onAdFailed(errorCode, info);
            }
        };
        // The request starts at once, and requestListener receives the result.
        new AdRequestManager(activity, test, userAgent, appKey, posId, widthRatio, heightRatio, adslot, requestListener).requestAd();
    }

    /**
     * Acts only when state is 1. A JSONException anywhere, such as a missing "click_report" or
     * "landing_url", ends the click silently.
     */
    private void handleClick(final Activity activity, final String px0, final String py0, final String px1, final String py1) {
        try {
            if (state == 1) {
                if (!clickReported) {
                    final JSONArray cr = currentAd.getJSONArray("click_report");
                    if (cr.length() > 0) {
                        for (int i = 0; i < cr.length(); i++) {
                            // Each thread needs its own final copy of the loop index.
                            final int index = i;
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        // The four placeholders are replaced with the press and
                                        // release coordinates as decimal strings. For example, a
                                        // press at (120, 300) turns A_CLK_PNT_DOWN_X into 120.
                                        AdRequestManager.pingUrl(cr.getString(index).
                                                replaceAll("A_CLK_PNT_DOWN_X", px0).
                                                replaceAll("A_CLK_PNT_DOWN_Y", py0).
                                                replaceAll("A_CLK_PNT_UP_X", px1).
                                                replaceAll("A_CLK_PNT_UP_Y", py1), userAgent);
                                    } catch (JSONException e) {
                                    }
                                }
                            }.start();
                        }
                    }
                    // Set even when the array is empty, so later taps never resend reports.
                    clickReported = true;
                }
                // With ad-supplied html, navigation is left to the page's links and
                // shouldOverrideUrlLoading.
                if (!htmlLoaded) {
                    // Type 0: the landing URL gets the same coordinate placeholders, then goes to
                    // AdClickHandler together with the deeplink and its report URLs.
                    if (actionType == 0) {
                        AdClickHandler clickHandler = new AdClickHandler();
                        String targetUrl = currentAd.getString("landing_url");
                        String deeplink = currentAd.optString("deeplink_url");
                        JSONArray deeplink_report = currentAd.optJSONArray("deeplink_report");
                        targetUrl = targetUrl.
                                replaceAll("A_CLK_PNT_DOWN_X", px0).
                                replaceAll("A_CLK_PNT_DOWN_Y", py0).
                                replaceAll("A_CLK_PNT_UP_X", px1).
                                replaceAll("A_CLK_PNT_UP_Y", py1);
                        clickHandler.openAd(activity, userAgent, deeplink, targetUrl, deeplink_report, px0, py0, px1, py1, new AdClickListener() {
                            @Override
                            public void onSuccess(Boolean result) {
                            }

                            @Override
                            public void onFailure(Boolean result) {
                            }
                        });
                    } else if (actionType == 1) {
                        // Type 1: with no "req_download_url", the download starts from the ad data
                        // with an empty link and click id. Otherwise DownloadLinkRequest fetches
                        // both first.
                        if (currentAd.optString("req_download_url").equals("")) {
                            AdRequestManager.startDownload(activity, currentAd, userAgent, "", "");
                        } else {
                            new DownloadLinkRequest(this, px0, py0, px1, py1, activity).start();
                        }
                    }
                }
            }
        } catch (JSONException e) {
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Covers the case where the response came before the view was attached. Show reports fire here
     * once, and showState then blocks the response callback from sending them again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            if (showState != 1) {
                if (state == 1) {
                    // If "show_report" is missing, getJSONArray throws and showState stays 0.
                    JSONArray sr = currentAd.getJSONArray("show_report");
                    for (int i = 0; i < sr.length(); i++) {
                        new ReportPing(this, sr, i).start();
                    }
                    showState = 1;
                }
            }
        } catch (JSONException e) {
        }
        // Runs on every attach while an ad is ready, independent of showState.
        if (state == 1 && loadListener != null) {
            loadListener.onAdShowed();
        }
    }

    /**
     * Records touches on the layout itself. handleClick runs for every event once any release X
     * above 0 has been recorded.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressX = (int) event.getX();
            pressY = (int) event.getY();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            releaseX = (int) event.getX();
            releaseY = (int) event.getY();
        }
        if (releaseX > 0) {
            handleClick(activity, "" + pressX, "" + pressY, "" + releaseX, "" + releaseY);
        }
        return super.onTouchEvent(event);
    }

    public void setSplash(Boolean splash) {

    }

    /**
     * Escapes characters that could end the quoted url('...') or the style attribute. Each one
     * becomes a CSS hex escape followed by a space, so "a(b" becomes "a\28 b" and a newline
     * becomes "\a ". The space ends the escape, so a hex digit that follows is not read into it.
     */
    private static String cssStringEscape(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 0x20 || c == 0x7F || c == '\\' || c == '\'' || c == '"' || c == '(' || c == ')'
                    || c == '<' || c == '>' || c == '&') {
                sb.append('\\').append(Integer.toHexString(c)).append(' ');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Builds a new WebView, loads the content, and adds the WebView plus the label to this layout.
     * It is called once per successful response.
     */
    private void loadContent(String contentUrl, String html) {
        webView = new WebView(activity);
        webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        WebSettings webSettings = webView.getSettings();
        // JavaScript is on, file access is off, zoom is disabled, and pages are fitted to the
        // screen width.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int mDensity = metrics.densityDpi;
        // Default zoom by screen density: high, xhigh and tv use FAR; low uses CLOSE; medium and
        // any other density use MEDIUM.
        if (mDensity == DisplayMetrics.DENSITY_HIGH) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (mDensity == DisplayMetrics.DENSITY_LOW) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (mDensity == DisplayMetrics.DENSITY_XHIGH) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (mDensity == DisplayMetrics.DENSITY_TV) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }
        // Ad space "1751204" loads the landing URL directly; others show the image as a page background
        String mHtml = "";
        if (html.equals("")) {
            if (this.adSpaceId.equals("1751204")) {
                mHtml = contentUrl;
            } else {
                // A page whose body background is the image, covering and centred with scrolling
                // hidden. The URL is escaped so it stays inside the quoted url().
                mHtml = "<!DOCTYPE html>" +
                        "<html>" +
                        "<head>" +
                        "<meta charset=\"utf-8\">" +
                        "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\">" +
                        "<style type=\"text/css\">html,body{overflow:hidden;width:100%;height:100%;margin:0;padding:0;}body{background-size:cover;background-position:center;background-repeat:no-repeat;}" +
                        "</style></head><body style=\"background-image:url('" + cssStringEscape(contentUrl) + "')\"></body></html>";
            }
        } else {
            mHtml = html;
            htmlLoaded = true;
        }
        // In this branch mHtml holds a URL, so it goes through loadUrl rather than
        // loadDataWithBaseURL.
        if (this.adSpaceId.equals("1751204")) {
            webView.loadUrl(mHtml);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // For http(s) links, type 0 loads in the same WebView. Type 1 loads in the
                    // WebView without storage permission and starts the download with it. Other
                    // types swallow the link. Any other scheme returns false and the WebView
                    // handles it itself.
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        if (actionType != 0) {
                            if (actionType == 1) {
                                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    webView.loadUrl(url);
                                } else {
                                    AdRequestManager.startDownload(activity, currentAd, userAgent, "", "");
                                }
                            }
                        } else {
                            webView.loadUrl(url);
                        }
                        return true;
                    } else {
                        return false;
                    }
                }

                @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Every finished page fades in from half to full opacity over 100 ms; the
                    // listener does nothing.
                    ObjectAnimator oa = ObjectAnimator.ofFloat(webView, View.ALPHA, 0.5f, 1.0f);
                    oa.setDuration(100);
                    oa.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
                    oa.start();
                }
            });
        } else {
            // The html string is loaded with about:blank as its base URL.
            webView.loadDataWithBaseURL("about:blank", mHtml, "text/html", "utf-8", null);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Link handling here: the WebView stops loading. Type 1 with storage
                    // permission starts a download, and other non-zero types do nothing. Type 0,
                    // or type 1 without permission, opens the URL through AdClickHandler with no
                    // deeplink and empty coordinates.
                    boolean result = false;
                    if(url.startsWith("http://") || url.startsWith("https://")) {
                        view.stopLoading();
                        if (actionType != 0 && (actionType != 1
                                || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                            if (actionType == 1) {
                                AdRequestManager.startDownload(activity, currentAd, userAgent, "", "");
                            }
                        } else {
                            AdClickHandler clickHandler = new AdClickHandler();
                            JSONArray deeplink_report = currentAd.optJSONArray("deeplink_report");
                            clickHandler.openAd(activity, userAgent, null, url, deeplink_report, "", "", "", "", new AdClickListener() {
                                @Override
                                public void onSuccess(Boolean result) {

                                }
                                @Override
                                public void onFailure(Boolean result) {

                                }
                            });
                        }
                        // Returning true keeps the WebView from following the link itself.
                        result = true;
                        return result;
                    }
                    return result;
                }

                @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    ObjectAnimator oa = ObjectAnimator.ofFloat(webView, View.ALPHA, 0.5f, 1.0f);
                    oa.setDuration(100);
                    oa.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
                    oa.start();
                }
            });
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress reaches 100 on every page load, so firstReady limits this to the first
                // one. The layout becomes visible and is handed to onAdReady with clickCount.
                if (newProgress == 100 && firstReady) {
                    QuadRedSplashAd.this.setVisibility(VISIBLE);
                    loadListener.onAdReady(QuadRedSplashAd.this, clickCount);
                    firstReady = false;
                }
            }
        });
        // The label sits top-left with 10 px margins, white 12 sp text on a semi-transparent grey
        // background. It is added after the WebView so it draws above it.
        String loadMark = "广告";
        TextView mark = new TextView(activity);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(10, 10, 0, 0);
        lp.addRule(ALIGN_PARENT_LEFT);
        mark.setLayoutParams(lp);
        mark.setTextColor(Color.WHITE);
        mark.setPadding(8, 3, 8, 3);
        mark.setBackgroundColor(0x95999999);
        mark.setText(loadMark);
        mark.setTextSize(12);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.addView(webView);
        this.addView(mark, lp);
        // A release with both coordinates above 0 counts as a click: it is handled, onAdClick is
        // called, and then the release is reset to 0 so the next tap must record a new one.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    pressX = (int) event.getX();
                    pressY = (int) event.getY();
                }
                if (action == MotionEvent.ACTION_UP) {
                    releaseX = (int) event.getX();
                    releaseY = (int) event.getY();
                    if (releaseX > 0 && releaseY > 0) {
                        handleClick(activity, "" + pressX, "" + pressY, "" + releaseX, "" + releaseY);
                        if (loadListener != null) {
                            loadListener.onAdClick();
                        }
                        releaseX = 0;
                        releaseY = 0;
                    }
                }

                // Returning false lets the WebView still receive the touch, so page links keep
                // working.
                return false;
            }
        });
    }


    /**
     * Pings one URL, the entry at index in array, with the owner's user agent. Non-string entries
     * are turned into text, and an index out of range is ignored through the caught JSONException.
     */
    private static final class ReportPing extends Thread {

        private QuadRedSplashAd owner;
        private JSONArray array;
        private int index;

        ReportPing(QuadRedSplashAd quadRedSplashAd, JSONArray array, int index) {
            super();
            this.owner = quadRedSplashAd;
            this.array = array;
            this.index = index;
        }

        @Override
        public void run() {
            try {
                AdRequestManager.pingUrl(this.array.get(index).toString(), owner.userAgent);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * On a worker thread, fills the coordinate placeholders into "req_download_url", fetches it,
     * and parses the reply as JSON. If the reply is not valid JSON, nothing further happens.
     */
    private static final class DownloadLinkRequest extends Thread {

        final QuadRedSplashAd owner;
        private String dx, dy, ux, uy;
        final Activity activity;

        DownloadLinkRequest(QuadRedSplashAd quad, String dx, String dy, String ux,
                String uy, Activity activity) {
            super();
            this.owner = quad;
            this.dx = dx;
            this.dy = dy;
            this.ux = ux;
            this.uy = uy;
            this.activity = activity;
        }

        @Override
        public void run() {
            String targetUrl = owner.currentAd
                    .optString("req_download_url");
            targetUrl = targetUrl.replaceAll("A_CLK_PNT_DOWN_X", dx)
                    .replaceAll("A_CLK_PNT_DOWN_Y", dy)
                    .replaceAll("A_CLK_PNT_UP_X", ux)
                    .replaceAll("A_CLK_PNT_UP_Y", uy);
            String result = AdRequestManager.httpGetContent(targetUrl,
                    owner.userAgent);
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonObject != null) {
                Message msg = new Message();
                // The handler is bound to the main looper, so startDownload runs on the main
                // thread.
                Handler handler = new DownloadLinkHandler(this, jsonObject);
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }

    }

    /**
     * Starts the download with the "dstlink" and "clickid" from the reply's "data" object. A reply
     * without "data" starts nothing, and msg.what is never checked.
     */
    private static final class DownloadLinkHandler extends Handler {

        private DownloadLinkRequest outer;
        private JSONObject object;
        DownloadLinkHandler(DownloadLinkRequest request, JSONObject jsonObject) {
            super(Looper.getMainLooper());
            this.outer = request;
            this.object = jsonObject;
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (object.optJSONObject("data") != null) {
                AdRequestManager.startDownload(outer.activity,
                        outer.owner.currentAd, outer.owner.userAgent,
                        object.optJSONObject("data").optString("dstlink"),
                        object.optJSONObject("data").optString("clickid"));
            }
        }

    }
}
