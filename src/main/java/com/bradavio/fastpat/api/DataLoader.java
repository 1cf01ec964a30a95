/*
 * Wraps JinbiApi requests so that results arrive as EventBus events instead of return values. Each
 * loader passes a MainThreadCallback, parses the response JSON into its model class and posts that
 * object on the default EventBus. Callers listen for the model type, as WebActivity does for
 * BrowseCount. When the JSON cannot be parsed, most loaders post an empty model with code 40000,
 * so subscribers always get an event and must check its code. loadTaskGoldCount works differently:
 * it stores data in SharePreferenceManager and posts only a SignMoneyEvent.
 */
package com.bradavio.fastpat.api;

import com.bradavio.fastpat.http.MainThreadCallback;
import com.bradavio.fastpat.manager.SharePreferenceManager;
import com.bradavio.fastpat.model.AliPayInfo;
import com.bradavio.fastpat.model.ApprenticeCount;
import com.bradavio.fastpat.model.BrowseCount;
import com.bradavio.fastpat.model.ResponseState;
import com.bradavio.fastpat.model.SignMoneyEvent;
import com.bradavio.fastpat.model.TaskGoldCountInfo;
import com.bradavio.fastpat.model.UserCoinInfo;
import com.bradavio.fastpat.model.UserIdInfo;
import com.bradavio.fastpat.utils.JsonUtils;
import com.bradavio.fastpat.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DataLoader {

    public static void loadAlipayAccount() {
        JinbiApi.getUserAlipayAccount(new MainThreadCallback() {
            @Override
            public void handleResponse(String response, String callId) {
                LogUtils.debug("marlow", "alipay:" + response);
                AliPayInfo aliPayInfo = JsonUtils.fromJson(response, AliPayInfo.class);
                // The 40000 code marks a response that could not be parsed, so subscribers can
                // tell it apart from a server success code such as 200.
                if (aliPayInfo == null) {
                    aliPayInfo = new AliPayInfo();
                    aliPayInfo.setCode(40000);
                }
                EventBus.getDefault().post(aliPayInfo);
            }
        });
    }

    public static void loadUserCoin() {
        JinbiApi.getUserCoinNum(new MainThreadCallback() {
            @Override
            public void handleResponse(String response, String callId) {
                LogUtils.debug("marlow", "userGoldCallback:" + response);
                UserCoinInfo coinInfo = JsonUtils.fromJson(response, UserCoinInfo.class);
                if (coinInfo == null) {
                    coinInfo = new UserCoinInfo();
                    coinInfo.setCode(40000);
                }
                EventBus.getDefault().post(coinInfo);
            }
        });
    }

    public static void loadUserId() {
        JinbiApi.getUserMsg(new MainThreadCallback() {
            @Override
            public void handleResponse(String response, String callId) {
                LogUtils.debug("marlow", "user id:" + response);
                UserIdInfo userId = JsonUtils.fromJson(response, UserIdInfo.class);
                if (userId == null) {
                    userId = new UserIdInfo();
                    userId.setCode(40000);
                }
                EventBus.getDefault().post(userId);
            }
        });
    }

    /**
     * 加载学徒数量
     */
    public static void loadApprenticeCount(String postInfo) {
        JinbiApi.getPupilList(postInfo, new MainThreadCallback() {
            @Override
            public void handleResponse(String response, String callId) {
                LogUtils.debug("marlow", "Apprentice count:" + response);
                ApprenticeCount count = JsonUtils.fromJson(response, ApprenticeCount.class);
                if (count == null) {
                    count = new ApprenticeCount();
                    count.setCode(40000);
                }
                EventBus.getDefault().post(count);
            }
        });
    }

    /**
     * 加载阅读次数
     */

    public static void loadBrowseCount() {
        JinbiApi.getReadIncomeTimes(new MainThreadCallback() {
            @Override
            public void handleResponse(String response, String callId) {
                BrowseCount count = JsonUtils.fromJson(response, BrowseCount.class);
                if (count == null) {
                    count = new BrowseCount();
                    count.setCode(40000);
                }
                // The BrowseCount posted here is what WebActivity.onReceiveMsg uses to update the
                // timer's earned count; a failure posts code 40000, which leaves the count
                // unchanged.
                EventBus.getDefault().post(count);
            }
        });
    }

    /**
     * 更新用户信息
     */
    public static void updateUserInfo(UserIdInfo.UpdateUser user) {
        JinbiApi.updateUserMsg(user, new MainThreadCallback() {
            @Override
            public void handleResponse(String response, String callId) {
                LogUtils.debug("marlow", "modify user info:" + response);
                ResponseState state = JsonUtils.fromJson(response, ResponseState.class);
                if (state == null) {
                    state = new ResponseState();
                    state.setCode(40000);
                }
                // ResponseState is a shared model, so the des is always overwritten with
                // "updateUser" to let subscribers tell this reply from other ResponseState events,
                // even when parsing failed.
                state.setDes("updateUser");
                EventBus.getDefault().post(state);
            }
        });
    }


    public static void loadTaskGoldCount() {
        JinbiApi.getCoinDetail(new MainThreadCallback() {
            @Override
            public void handleResponse(String response, String callId) {
                TaskGoldCountInfo goldCountInfo = JsonUtils.fromJson(response, TaskGoldCountInfo.class);
                LogUtils.debug("marlow", "Money info:" + response);
                // Unlike the other loaders, a response that cannot be parsed or has no data posts
                // nothing, so listeners for SignMoneyEvent get no failure notice.
                if (goldCountInfo != null && goldCountInfo.getData() != null) {
                    // The full money list goes under "task_gold", and the entries whose name
                    // contains "sign" go under "sign_gold". For example, entries named "sign_1",
                    // "read" and "sign_7" save only "sign_1" and "sign_7" to "sign_gold".
                    SharePreferenceManager.INSTANCE.saveString("task_gold", JsonUtils.toJson(goldCountInfo.getData()));
                    List<TaskGoldCountInfo.Money> signMoneys = new ArrayList<>();
                    for (TaskGoldCountInfo.Money money : goldCountInfo.getData()) {
                        if (money.getName().contains("sign")) {
                            signMoneys.add(money);
                        }
                    }
                    LogUtils.debug("marlow", "sign :" + JsonUtils.toJson(signMoneys));
                    SharePreferenceManager.INSTANCE.saveString("sign_gold", JsonUtils.toJson(signMoneys));
                    // Posted after both preferences are written, so a listener that reads
                    // "task_gold" or "sign_gold" on this event sees the new values.
                    EventBus.getDefault().post(new SignMoneyEvent("money"));
                }
            }
        });
    }
}
