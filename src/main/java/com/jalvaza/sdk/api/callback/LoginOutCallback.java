/*
 * One method, called once logout has completed; it carries no data.
 */
package com.jalvaza.sdk.api.callback;

/**
 * 退出登录回调（LewanSDK.logout(LoginOutCallback)）。
 */
public interface LoginOutCallback {

    void exitSuccess();
}
