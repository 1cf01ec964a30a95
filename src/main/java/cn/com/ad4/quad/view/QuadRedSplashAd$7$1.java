package cn.com.ad4.quad.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.com.ad4.quad.base.AdRequestManager;

import org.json.JSONObject;

final class QuadRedSplashAd$7$1 extends Handler {

	private QuadRedSplashAd$7 outer;
	private JSONObject object;
	QuadRedSplashAd$7$1(QuadRedSplashAd$7 quadAdWapAd$7, JSONObject jsonObject) {
		super(Looper.getMainLooper());
		this.outer = quadAdWapAd$7;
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
