package cn.finalteam.okhttpfinal;

import okhttp3.Headers;

/**
 * Part of a small working replacement for OkHttpFinal (not served by any registry): the callbacks
 * of HttpRequest.post, all on the main thread; override the ones needed. T is not used (the
 * callers use the class raw and read the body text in onResponse). onProgress is not called.
 */
public class BaseHttpRequestCallback<T> {

    public void onStart() {
    }

    public void onResponse(String response, Headers headers) {
    }

    public void onFailure(int errorCode, String msg) {
    }

    public void onProgress(int progress, long networkSpeed, boolean done) {
    }

    public void onFinish() {
    }
}
