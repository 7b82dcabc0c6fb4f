package com.jalvaza.sdk.mvp.model.pay;

/**
 * 支付方式选择框的一项：名称、序号（0 支付宝，1 微信，2 乐币）和图标的 drawable id。
 */
public class PayWayInfo {

    public String name;
    public int ownIndex;
    /**
     * A drawable resource id; 0 names no resource.
     */
    public int iconId;
}
