/*
 * Builds OkHttp calls for each backend endpoint and hands them to HttpRequestManager to run. There
 * are three request styles. JSON POSTs go through buildJsonPost, which adds the X-Auth-Token
 * header and uses the given string, or an empty one, as the body. Form POSTs use createPostCall
 * with no extra headers, or createPostCallWithHeaders with the token, content-type and Channel
 * headers. GETs use createGetCall or createGetCallWithHeaders, which add the same three headers.
 * Each builder returns null for an empty URL (or a null body), and that null is passed on to
 * executeCall as it is.
 */
package com.bradavio.fastpat.api;

import android.text.TextUtils;

import com.bradavio.fastpat.MagicCouponApplication;
import com.bradavio.fastpat.http.HttpRequestManager;
import com.bradavio.fastpat.http.HttpStateCallback;
import com.bradavio.fastpat.model.RequestParams;
import com.bradavio.fastpat.model.UserIdInfo;
import com.bradavio.fastpat.utils.AppPrefs;
import com.bradavio.fastpat.utils.DeviceUtils;
import com.bradavio.fastpat.utils.JsonUtils;
import com.bradavio.fastpat.utils.LogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class JinbiApi {

    /**
     * 执行IO 操作
     */
    public static void executeCall(Call requestCall, HttpStateCallback callback) {
        HttpRequestManager.INSTANCE.startHttpRequest(requestCall, callback);
    }

    public static void executeCall(Call requestCall, Callback callback) {
        HttpRequestManager.INSTANCE.startHttpRequest(requestCall, callback);
    }

    /**
     * Headers from params are copied first and Content-Type is appended after them.
     * Headers.Builder.add adds rather than replaces, so a Content-Type already in params would be
     * sent twice. A null data string becomes an empty JSON body.
     */
    public static Call buildJsonPostCall(RequestParams params) {
        if (params == null) {
            return null;
        }
        Headers.Builder builder = new Headers.Builder();
        HashMap<String, String> headers = params.getHeader();
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                builder.add(e.getKey(), e.getValue());
            }
        }
        builder.add("Content-Type", "application/json;charset=utf-8");
        String data = params.getData() != null ? params.getData() : "";
        MediaType mediaType = MediaType.parse("application/json;charset=utf-8");
        RequestBody body = RequestBody.create(mediaType, data);
        Request request = new Request.Builder()
                .headers(builder.build())
                .url(params.getUrl())
                .post(body)
                .build();
        return HttpRequestManager.INSTANCE.createCall(request);
    }


    /***************************************************************************************
     *
     *
     * 请求代码
     *
     *
     ***************************************************************************************/

    /**
     * 获取登录用户信息
     */
    public static void getLoginMsg(Callback callback) {
        String url = "https://backend.example/jinbi/getUserLoginMsg";
        // A null postInfo gives a POST with an empty JSON body; it carries only the X-Auth-Token
        // header. The endpoints below with no payload all work this way.
        Call call = buildJsonPost(url, null);
        executeCall(call, callback);
    }


    /**
     * 更新用户信息
     */
    public static void updateUserMsg(UserIdInfo.UpdateUser user, Callback callback) {
        // With a null user the callback is never called, so DataLoader.updateUserInfo posts no
        // ResponseState in that case.
        if (user == null) {
            LogUtils.error("marlow", "update info is null");
            return;
        }
        String url = "https://backend.example/jinbi/updateUserMsg";
        // Only non-empty fields are sent, each under the server's key name (imgUrl as "avatar",
        // wxId as "wx_id", and so on). A user with only a name set sends a map with just "name".
        HashMap<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(user.getName())) {
            map.put("name", user.getName());
        }
        if (!TextUtils.isEmpty(user.getImgUrl())) {
            map.put("avatar", user.getImgUrl());
        }
        if (!TextUtils.isEmpty(user.getWxId())) {
            map.put("wx_id", user.getWxId());
        }
        if (!TextUtils.isEmpty(user.getOpenAccountId())) {
            map.put("open_account_id", user.getOpenAccountId());
        }
        if (!TextUtils.isEmpty(user.getAccountToken())) {
            map.put("account_token", user.getAccountToken());
        }
        Call call = buildJsonPost(url, JsonUtils.toJson(map));
        executeCall(call, callback);

    }

    /**
     * 登录
     */
    public static void signIn(Callback callback, String token, String xigua, String type, String device_id, String name, String sex, String cover, String openId) {
        String url = "https://backend.example/sign_in_new";
        // Sent as a form POST through createPostCall with no token header. Each value must be
        // non-null, because FormBody.Builder.add rejects null.
        RequestBody body = new FormBody.Builder()
                .add("token", token)
                .add("account", xigua)
                .add("type", type)
                .add("device_id", device_id).add("name", name)
                .add("sex", sex)
                .add("cover", cover)
                .add("open_id", openId)
                .build();
        Call call = createPostCall(url, body);
        executeCall(call, callback);
    }

    /**
     * 提交支付宝账号
     */
    public static void alipayAccount(String account, Callback callback) {
        String url = "https://backend.example/jinbi/alipayAccount";
        // The account string is sent as the raw JSON body, so the caller must pass it already
        // serialized.
        Call call = buildJsonPost(url, account);
        executeCall(call, callback);
    }

    /**
     * 获取用户id
     */
    public static void getUserMsg(Callback callback) {
        String url = "https://backend.example/jinbi/getUserMsg";
        Call call = buildJsonPost(url, null);
        executeCall(call, callback);
    }

    /**
     * 获取用户金币个数
     */
    public static void getUserCoinNum(Callback callback) {
        String url = "https://backend.example/jinbi/userCoinNum";
        Call call = buildJsonPost(url, null);
        executeCall(call, callback);
    }

    /**
     * 获取用户金币流水
     */
    public static void getCoinDetail(Callback callback) {
        String url = "https://backend.example/jinbi/getCoinDetail";
        Call call = buildJsonPost(url, null);
        executeCall(call, callback);
    }

    public static void getSignMessage(Callback callback) {
        String url = "https://backend.example/jinbi/getSignMes";
        Call call = buildJsonPost(url, null);
        executeCall(call, callback);
    }

    /**
     * 提交任务
     */
    public static void submitTask(String taskId, Callback callback) {
        // Sends taskId as the whole JSON body; submitTaskById below reaches the same endpoint with
        // a form field and the extra headers.
        String url = "https://backend.example/jinbi/submitTask";
        Call call = buildJsonPost(url, taskId);
        executeCall(call, callback);
    }


    /**
     * 根据任务id提交
     */
    public static void submitTaskById(Callback callback, String taskId) {
        String url = "https://backend.example/jinbi/submitTask";
        RequestBody body = new FormBody.Builder().add("task_id", taskId).build();
        // createPostCallWithHeaders adds the token and Channel headers, which createPostCall
        // leaves out.
        Call call = createPostCallWithHeaders(url, body);
        executeCall(call, callback);
    }

    /**
     * 获取用户支付宝账号
     */
    public static void getUserAlipayAccount(Callback callback) {
        String url = "https://backend.example/jinbi/getUserAlipayAccount";
        Call call = buildJsonPost(url, null);
        executeCall(call, callback);
    }

    /**
     * 微信校验
     */
    public static void checkWx(Callback callback, String wxid) {
        String url = "https://backend.example/checkWX";
        RequestBody body = new FormBody.Builder().add("wx_id", wxid).build();
        Call call = createPostCallWithHeaders(url, body);
        executeCall(call, callback);
    }


    /**
     * 获取用户今日及昨日阅读收入
     */
    public static void getUserTwodaysRead(Callback callback) {
        String url = "https://backend.example/jinbi/getUserTwodaysRead";
        Call call = buildJsonPost(url, null);
        executeCall(call, callback);
    }

    /**
     * 获取用户的账目信息
     */
    public static void getUserAllBill(String queryInfo, Callback callback) {
        String url = "https://backend.example/jinbi/getUserAllBill";
        Call call = buildJsonPost(url, queryInfo);
        executeCall(call, callback);
    }

    /**
     * 获取用户未处理的金币信息
     */
    public static void getUserUntreatedBill(String queryInfo, Callback callback) {
        String url = "https://backend.example/jinbi/getUserUntreatedBill";
        Call call = buildJsonPost(url, queryInfo);
        executeCall(call, callback);
    }

    /**
     * 获取用户阅读收入次数
     */
    public static void getReadIncomeTimes(Callback callback) {
        String url = "https://backend.example/jinbi/getReadIncomeTimes";
        Call call = buildJsonPost(url, null);
        executeCall(call, callback);
    }

    /**
     * 获取用户的收入信息
     */
    public static void getIncomeList(String queryInfo, Callback callback) {
        String url = "https://backend.example/jinbi/getIncomeList";
        Call call = buildJsonPost(url, queryInfo);
        executeCall(call, callback);
    }

    /**
     * 获取用户的Ta的徒弟收入
     */
    public static void getPupilIncomeList(String queryInfo, Callback callback) {
        String url = "https://backend.example/jinbi/getPupilIncomeList";
        Call call = buildJsonPost(url, queryInfo);
        executeCall(call, callback);
    }

    /**
     * 获取用户的Ta的徒弟列表
     */
    public static void getPupilList(String queryInfo, Callback callback) {
        String url = "https://backend.example/jinbi/getPupilList";
        Call call = buildJsonPost(url, queryInfo);
        executeCall(call, callback);
    }

    /**
     * 获取Ta的徒弟总共贡献的金币
     */
    public static void getPupilOfferCoinTotal(Callback callback) {
        String url = "https://backend.example/jinbi/getPupilOfferCoinTotal";
        Call call = buildJsonPost(url, null);
        executeCall(call, callback);
    }


    public static void getHotSearch(Callback callback) {
        String url = "https://backend.example/sys/getHotSearch";
        Call call = createGetCallWithHeaders(url);
        executeCall(call, callback);
    }

    /**
     * 添加统计
     */
    public static void addStatistic(Callback callback, String num, String eid) {
        String url = "https://backend.example/addStatist";
        RequestBody requestBody = new FormBody.Builder().add("type", num).add("article_id", eid).build();
        Call call = createPostCallWithHeaders(url, requestBody);
        executeCall(call, callback);
    }

    public static void coinAdd(String postInfo, Callback callback) {
        String url = "https://backend.example/jinbi/coinAdd";
        Call call = buildJsonPost(url, postInfo);
        executeCall(call, callback);
    }

    public static void getByUrl(String url, Callback callback) {
        Call call = createGetCallWithHeaders(url);
        executeCall(call, callback);
    }


    public static void getIndexMoving(Callback callback) {
        // The stored sex value is appended as a query parameter after "?&". The request carries
        // the same three headers as createGetCallWithHeaders.
        String url = "https://backend.example/indexMovingSimple?&sex=" + AppPrefs.getSex();
        Call call = createGetCall(url);
        executeCall(call, callback);
    }

    /**
     * 获取收藏列表
     */
    public static void getCollectList(int page, Callback callback) {
        // The page number goes into the query string as given; this method does no range check.
        String url = "https://backend.example/jinbicollect/getCollectList?page=" + page;
        Call call = createGetCall(url);
        executeCall(call, callback);
    }

    /**
     * 金币兑换
     */
    public static void coinExchange(String postInfo, Callback callback) {
        String url = "https://backend.example/jinbi/coinExchange";
        Call call = buildJsonPost(url, postInfo);
        executeCall(call, callback);
    }

    /**
     * 搜索优惠券
     */
    public static void searchCoupon(String postInfo, Callback callback) {
        String url = "https://backend.example/jinbiquan/searchQuan";
        Call call = buildJsonPost(url, postInfo);
        executeCall(call, callback);
    }

    /**
     * 获取任务列表
     */
    public static void getTaskList(Callback callback, String version) {
        String url = "https://backend.example/jinbi/getTaskList";
        // Platform is always sent as "2", together with the caller's version string.
        RequestBody body = new FormBody.Builder().add("platform", "2").add("version", version).build();
        Call call = createPostCallWithHeaders(url, body);
        executeCall(call, callback);
    }

    /**
     * 普通的post 默认不带token
     */
    public static void postRequest(String url, RequestBody requestBody, Callback callback) {

        // No auth headers are added, so only endpoints that need no token should use this.
        Call call = createPostCall(url, requestBody);
        executeCall(call, callback);
    }

    /**
     * 在这个请求中会request body 中add(key,value)存在
     */
    public static void postWithHeaders(String url, RequestBody requestBody, Callback callback) {

        Call call = createPostCallWithHeaders(url, requestBody);
        executeCall(call, callback);
    }

    /**
     * 请求json 数据 默认带token
     */
    public static Call buildJsonPost(String url, String postInfo) {
        if (TextUtils.isEmpty(url))
            return null;
        RequestParams params = new RequestParams();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Auth-Token", AppPrefs.getToken() == null ? "" : AppPrefs.getToken());
        params.setUrl(url);
        params.setHeader(headers);
        params.setData(postInfo);
        return buildJsonPostCall(params);
    }

    /**
     * 普通 get 方法
     */
    public static void getRequest(String url, Callback callback) {
        Call call = createGetCall(url);
        executeCall(call, callback);
    }

    /**
     * 获取红包数量
     */
    public static void getRedPackCount(Callback callback) {
        String url = "https://backend.example/jinbiredpack/getCountRedPack";
        Call call = buildJsonPost(url, null);
        executeCall(call, callback);
    }

    /**
     * post 请求 带x-auth-taoken
     */
    public static Call createPostCallWithHeaders(String url, RequestBody requestBody) {
        // Both the URL and the body are required; if either is missing, null is returned and no
        // Request is built.
        if (!TextUtils.isEmpty(url) && requestBody != null) {

            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .addHeader("X-Auth-Token", AppPrefs.getToken() == null ? "" : AppPrefs.getToken())
                    .addHeader("Content-Type", "application/json;charset=utf-8")
                    .addHeader("Channel", DeviceUtils.getProcessName(MagicCouponApplication.getAppContext()))
                    .build();
            return HttpRequestManager.INSTANCE.createCall(request);
        } else {
            return null;
        }
    }

    /**
     * 普通post call
     */
    public static Call createPostCall(String url, RequestBody requestBody) {
        // Unlike createPostCallWithHeaders, this adds no headers at all; signIn, postRequest and
        // uploadFiles rely on it.
        if (!TextUtils.isEmpty(url) && requestBody != null) {

            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            return HttpRequestManager.INSTANCE.createCall(request);
        } else {
            return null;
        }
    }

    /**
     * 上传文件
     */
    public static void uploadFiles(String url, Map<String, String> maps, String fileKey, List<File> fileList, Callback callback) {
        if (fileList == null || maps == null) {
            LogUtils.error("marlow", "file list or params is null");
            return;
        }
        MultipartBody.Builder multiBuilder = new MultipartBody.Builder();
        multiBuilder.setType(MultipartBody.FORM);
        for (String key : maps.keySet()) {
            multiBuilder.addFormDataPart(key, maps.get(key));
        }
        for (File f : fileList) {
            multiBuilder.addFormDataPart(fileKey, f.getName(),
                    RequestBody.create(MediaType.parse("image/*"), f));
        }
        Call call = createPostCall(url, multiBuilder.build());
        executeCall(call, callback);
    }

    /**
     * Builds the same three headers as createGetCallWithHeaders, only in a different order; both
     * return null for a null or empty URL.
     */
    public static Call createGetCall(String url) {
        if (TextUtils.isEmpty(url))
            return null;
        Request request = new Request.Builder().url(url).addHeader("X-Auth-Token", AppPrefs.getToken() == null ? "" : AppPrefs.getToken())
                .addHeader("Content-Type", "application/json;charset=utf-8")
                .addHeader("Channel", DeviceUtils.getProcessName(MagicCouponApplication.getAppContext()))
                .get().build();
        return HttpRequestManager.INSTANCE.createCall(request);
    }

    public static Call createGetCallWithHeaders(String url) {
        if (TextUtils.isEmpty(url))
            return null;
        Request request = new Request.Builder().url(url)
                .addHeader("Content-Type", "application/json;charset=utf-8")
                .addHeader("X-Auth-Token", AppPrefs.getToken() == null ? "" : AppPrefs.getToken())
                .addHeader("Channel", DeviceUtils.getProcessName(MagicCouponApplication.getAppContext()))
                .get().build();
        return HttpRequestManager.INSTANCE.createCall(request);
    }

    /**
     * 取消Http 请求
     */
    public static void cancelCall(Call call) {
        // Cancelling is left to HttpRequestManager, which owns the calls created here.
        HttpRequestManager.INSTANCE.cancelHttpRequest(call);
    }
}
