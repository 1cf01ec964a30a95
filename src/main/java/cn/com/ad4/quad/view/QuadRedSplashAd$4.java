package cn.com.ad4.quad.view;

import cn.com.ad4.quad.base.AdRequestManager;

import org.json.JSONArray;
import org.json.JSONException;

final class QuadRedSplashAd$4 extends Thread{

	private QuadRedSplashAd owner;
	private JSONArray array;
	private int index;
	QuadRedSplashAd$4 (QuadRedSplashAd quadRedSplashAd, JSONArray array, int index) {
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
