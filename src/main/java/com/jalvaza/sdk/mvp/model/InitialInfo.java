/*
 * Holds the game settings returned at initialization, with field names in the server's snake_case
 * form. Only getters are given, so callers can read the values but cannot change them.
 */
package com.jalvaza.sdk.mvp.model;

/**
 * 初始化接口返回的游戏配置（LewanSDK.getmInitialInfo）。
 */
public class InitialInfo {

    /** 1 = 登录后强制弹出实名认证，2 = 实名认证可关闭 */
    private int is_popup;
    /** 游戏资源 id，礼包、开服、攻略等请求都带上它 */
    private String resource_id;
    /** 游戏名称 */
    private String name;
    /** 1 = 隐藏乐币支付 */
    private int hide_lbpay;
    private int is_close;
    /** 0 = 充值前的绑定手机框不能关闭 */
    private int is_close_recharge;
    /** 客服 QQ */
    private String service_qq;

    /**
     * An unset int reads 0, which is neither of the two modes listed above.
     */
    public int getIs_popup() {
        return is_popup;
    }

    public String getResource_id() {
        return resource_id;
    }

    public String getName() {
        return name;
    }

    public int getHide_lbpay() {
        return hide_lbpay;
    }

    public int getIs_close() {
        return is_close;
    }

    public int getIs_close_recharge() {
        return is_close_recharge;
    }

    public String getService_qq() {
        return service_qq;
    }
}
