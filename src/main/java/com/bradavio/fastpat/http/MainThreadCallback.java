/*
 * OkHttp callback that shows a "server busy" toast on the main thread for 500-like statuses and
 * sends 401 JSON replies to the login flow. Other JSON bodies go, with the request URL, to
 * handleResponse. Transport failures and unparsable bodies go through handleException, which logs
 * them and posts the exception on the default EventBus.
 */
package com.bradavio.fastpat.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.bradavio.fastpat.MagicCouponApplication;
import com.bradavio.fastpat.utils.AppPrefs;
import com.bradavio.fastpat.utils.LogUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器繁忙时在主线程提示；返回401时跳转登录
 */
public abstract class MainThreadCallback implements Callback {

    private Handler mainHandler;

    public MainThreadCallback(){
        // The handler is bound to the main looper, so the callback can be created on any thread
        // and still post toasts to the UI.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onFailure(Call call, final IOException e) {
       handleException(e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        LogUtils.info("harris", "response code:" + response.code());
        // Matches any status whose digits contain "500", such as 500. The body is still parsed
        // afterwards, so the toast does not stop handleResponse.
        if(String.valueOf(response.code()).contains("500")){
            LogUtils.error("harris", "error: server is busy");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MagicCouponApplication.getAppContext(),"服务器繁忙，请稍后再试",Toast.LENGTH_SHORT).show();
                }
            });
        }
        String result = response.body().string();

        try {
            // handleResponse runs on OkHttp's callback thread, not the main thread. A non-JSON
            // body goes to handleException instead.
            JSONObject jsonObject = new JSONObject(result);
           if(jsonObject.has("code")){
               int code = jsonObject.getInt("code");
               // A 401 code ends processing here, so handleResponse is not called for that body.
               if(code == 401){
                   AppPrefs.redirectToLoginIfNeeded(MagicCouponApplication.getAppContext(),false);
                   return;
               }
           }
            Log.i("result",result);
            handleResponse(result, call.request().url().toString());
        }catch (JSONException e){
            e.printStackTrace();
            handleException(e);
        }
    }

    public void handleException(Exception e){
        LogUtils.error("harris", "http exception:" + e.getMessage());
        e.printStackTrace();
        EventBus.getDefault().post(e);
    }

    public abstract void handleResponse(String result, String url);
}
