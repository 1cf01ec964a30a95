/*
 * Shows short toasts centred on screen using the application context, so no Activity is needed.
 * showNetworkError picks the text from the exception type.
 */
package com.bradavio.fastpat.utils;

import android.view.Gravity;
import android.widget.Toast;

import com.bradavio.fastpat.MagicCouponApplication;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

public class ToastUtils {

	public static void showNetworkError(Exception e) {
		// Timeout is checked before connection failure; any other exception, including null, gets
		// the generic network message.
		if (e instanceof SocketTimeoutException) {
			showToast("请求超时，请稍后再试");
		} else if(e instanceof ConnectException) {
			showToast("");
		} else {
			showToast("网络中断，请检查网络是否正常");
		}
	}

	public static void showToast(String message) {
		Toast toast = Toast.makeText(MagicCouponApplication.getAppContext(),
				message, Toast.LENGTH_SHORT);
		// Centred, then moved 100 pixels down by the y offset.
		toast.setGravity(Gravity.CENTER, 0, 100);
		toast.show();
	}
}
