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

    public void setPay_url(String pay_url) {
        this.pay_url = pay_url;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }
}
