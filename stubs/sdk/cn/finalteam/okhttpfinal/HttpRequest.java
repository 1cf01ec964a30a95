package cn.finalteam.okhttpfinal;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Part of a small working replacement for OkHttpFinal (not served by any registry), on OkHttp 3:
 * post sends the params (RequestParams) asynchronously. On the main thread the callback gets
 * onStart, then onResponse(body, headers) for an HTTP 2xx, or onFailure(HTTP code, message) for
 * any other code, or onFailure(-1, exception text) when the request fails with an IOException,
 * then onFinish.
 */
public class HttpRequest {

    private static final int ERROR_IO = -1;
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static void post(String url, RequestParams params, final BaseHttpRequestCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        Request request = new Request.Builder().url(url).post(params.toRequestBody()).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(ERROR_IO, e.toString());
                        callback.onFinish();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                final boolean ok = response.isSuccessful();
                final int code = response.code();
                final String message = response.message();
                final Headers headers = response.headers();
                final String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            callback.onResponse(body, headers);
                        } else {
                            callback.onFailure(code, message);
                        }
                        callback.onFinish();
                    }
                });
            }
        });
    }
}
