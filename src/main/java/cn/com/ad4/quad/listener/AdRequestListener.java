/*
 * Receives an ad request's JSON response, or an error code and message.
 */
package cn.com.ad4.quad.listener;

import org.json.JSONObject;

/**
 * 广告请求回调
 */
public interface AdRequestListener {

    void onResponse(JSONObject responseData);

    void onError(int errorCode, String errorMsg);
}
