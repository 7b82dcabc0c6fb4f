/*
 * Reports whether initialization succeeded, with an error message on failure.
 */
package com.jalvaza.sdk.api.callback;

/**
 * 初始化结果回调（LewanSDK.initial）。
 */
public interface InitCallback {

    void onSuccess();

    void onFail(String error);
}
