/*
 * Holds one recharge record, read through getters only, with its status as an int code.
 */
package com.jalvaza.sdk.mvp.model.pay.record;

/**
 * 充值记录的一条（游戏充值或乐币充值）。
 */
public class CostRecordInfo {

    private String orderid;
    /** 商品名称 */
    private String name;
    /** 金额（元） */
    private String amount;
    private String time;
    /** 0 = 未支付，1 = 成功，2 = 失败 */
    private int status;

    public CostRecordInfo() {
    }

    public String getOrderid() {
        return orderid;
    }

    public String getName() {
        return name;
    }

    /**
     * The amount stays a string, so no rounding happens here.
     */
    public String getAmount() {
        return amount;
    }

    public String getTime() {
        return time;
    }

    /**
     * An unset status reads 0, the same value as unpaid.
     */
    public int getStatus() {
        return status;
    }
}
