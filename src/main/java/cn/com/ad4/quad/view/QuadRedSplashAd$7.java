package cn.com.ad4.quad.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import cn.com.ad4.quad.base.AdRequestManager;

import org.json.JSONException;
import org.json.JSONObject;

final class QuadRedSplashAd$7 extends Thread {

	final QuadRedSplashAd owner;
	private String dx, dy, ux, uy;
	final Activity activity;

	QuadRedSplashAd$7(QuadRedSplashAd quad, String dx, String dy, String ux,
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
			Handler handler = new QuadRedSplashAd$7$1(this, jsonObject);
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}

}
