package com.jalvaza.sdk.api.callback;

/**
 * Callbacks for the result of a login started through LewanSDK.login.
 */
public interface LoginCallbackListener {

    /**
     * 登录成功
     */
    void onSuccess(String uid, String token);

    /**
     * 取消登录
     */
    void onCancel();

    /**
     * 登录失败
     *
     * @param error 失败信息
     */
    void onFail(String error);
}
