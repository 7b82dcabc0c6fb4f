/*
 * Three outcomes; only payFail carries the order id and a message.
 */
package com.jalvaza.sdk.api.callback;

/**
 * 充值结果回调（LewanSDK.charge）。
 */
public interface RechargeCallback {

    void paySuccess();

    void payFail(String orderId, String message);

    /** 支付结果确认中 */
    void payDealing();
}
