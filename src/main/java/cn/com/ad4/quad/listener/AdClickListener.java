package cn.com.ad4.quad.listener;

/**
 * 广告点击打开结果回调
 */
public interface AdClickListener {

    /** deeplink 打开了应用 */
    void onSuccess(Boolean deeplink);

    /** deeplink 未能打开，已打开落地页 */
    void onFailure(Boolean deeplink);
}
