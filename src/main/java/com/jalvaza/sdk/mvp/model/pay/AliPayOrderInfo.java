/*
 * Read-only result of an Alipay order request; the fields are named as in the server answer and
 * exposed only through getters.
 */
package com.jalvaza.sdk.mvp.model.pay;

/**
 * 支付宝下单结果：交给 PayTask.payV2 的订单串和订单号。
 */
public class AliPayOrderInfo {

    private String order_info;
    private String orderid;

    public AliPayOrderInfo() {
    }

    public String getOrder_info() {
        return order_info;
    }

    public String getOrderid() {
        return orderid;
    }
}
