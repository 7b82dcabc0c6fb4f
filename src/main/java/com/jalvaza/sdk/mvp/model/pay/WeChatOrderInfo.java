/*
 * Read-only result of a WeChat order request; the page address and the order number are exposed
 * only through getters.
 */
package com.jalvaza.sdk.mvp.model.pay;

/**
 * 微信下单结果：支付页地址和订单号。
 */
public class WeChatOrderInfo {

    private String pay_url;
    private String orderid;

    public WeChatOrderInfo() {
    }

    public String getPay_url() {
        return pay_url;
    }

    public String getOrderid() {
        return orderid;
    }
}
