/*
 * OkHttp callback that reads a 200 response body as text and checks its JSON "code" field. When
 * that field is "401" it clears the stored token and opens the login screen. Subclasses get the
 * body and request URL through handleResponse, and transport errors or non-200 statuses through
 * handleFailure. Both run on OkHttp's callback thread.
 */
package com.bradavio.fastpat.http;

import android.content.Intent;
import android.util.Log;

import com.bradavio.fastpat.MagicCouponApplication;
import com.bradavio.fastpat.activity.LoginActivity;
import com.bradavio.fastpat.utils.AppPrefs;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该Callback是监测用户登录状态，如果用户登录状态失效，则直接跳转到登录页面
 */
public abstract class AuthCallback implements Callback {
    @Override
    public void onFailure(Call call,IOException e) {
        handleFailure(e, call);
    }

    @Override
    public void onResponse(Call call,Response response) throws IOException {
        // Any other status, including other 2xx codes, is turned into an IOException such as "HTTP
        // 404" and passed to handleFailure.
        if (response.code() == 200) {
            String result = response.body().string();
            Log.i("result", result);
            // An empty body reaches neither handler. For a non-empty body, handleResponse still
            // runs after a 401 redirect, or when the body is not JSON or lacks "code".
            if (!result.equals("")) {
                try {
                    JSONObject object = new JSONObject(result);
                    String code = object.get("code").toString();
                    if (code.equals("401")) {
                        redirectToLogin();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                handleResponse(result, call.request()
                        .url()
                        .toString());
            }
        } else {
            handleFailure(new IOException("HTTP " + response.code()), call);
        }
    }

    public void redirectToLogin(){
        AppPrefs.clearToken();
        Intent intent = new Intent(MagicCouponApplication.getAppContext(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("type", 0);
        MagicCouponApplication.getAppContext().startActivity(intent);
    }

    public abstract void handleFailure(IOException e, Call call);

    public abstract void handleResponse(String result, String url);
}
