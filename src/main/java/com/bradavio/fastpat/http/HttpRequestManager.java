/*
 * Single shared OkHttp client with a 10-second connect timeout, plus a cached thread pool. Callers
 * build a Call with createCall and start it in one of two ways: run it synchronously on a pool
 * thread that reports an HttpResult to an HttpStateCallback, or enqueue it with an OkHttp
 * Callback. cancelHttpRequest cancels a Call started either way.
 */
package com.bradavio.fastpat.http;

import com.bradavio.fastpat.utils.LogUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public enum HttpRequestManager {
    INSTANCE;
    private static final int DEFAULT_TIMEOUT = 10;
    private  OkHttpClient mOkHttpClient;
    private ExecutorService mExecutorService;

    HttpRequestManager(){
        mExecutorService = Executors.newCachedThreadPool();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        mOkHttpClient = builder.build();
    }

    public Call createCall(Request request){
        // A null request yields a null Call, which both startHttpRequest overloads reject with a
        // log entry.
        return request==null?null:mOkHttpClient.newCall(request);
    }

    /**
     * 执行同步请求
     */
    public void startHttpRequest(final Call call, final HttpStateCallback httpStateCallback){
        if(call == null || httpStateCallback == null){
            LogUtils.error("harris","call or httpStateCallback is null");
            return;
        }
        Runnable requestRunnable = new Runnable() {
            @Override
            public void run() {
                    try {
                        // A Call can run only once, so an already executed Call is skipped and its
                        // callback never fires.
                        if (!call.isExecuted()) {
                            Response response = call.execute();
                            LogUtils.debug("harris", " response:" + response.code());
                            HttpResult result = new HttpResult();
                            result.setCode(response.code());
                            result.setBody(response.body().string());
                            result.setUrl(call.request().url().toString());
                            // Any status code counts as success here, e.g. a 500 arrives in
                            // onSuccess with code 500; only thrown exceptions go to onError. Both
                            // callbacks run on the pool thread.
                            httpStateCallback.onSuccess(result);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        httpStateCallback.onError(e);
                    }
            }
        };
        mExecutorService.execute(requestRunnable);
    }

    public void startHttpRequest(Call call,Callback callback){
        if(call == null || callback == null){
            LogUtils.error("harris","call or callback is null");
            return;
        }
        if(!call.isExecuted()){
            call.enqueue(callback);
        }

    }

    public void cancelHttpRequest(Call call){
        if(call != null && !call.isCanceled()){
            call.cancel();
        }
    }
}
