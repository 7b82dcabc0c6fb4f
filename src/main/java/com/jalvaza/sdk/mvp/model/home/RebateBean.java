/*
 * Holds the rebate page's HTML text and the QQ number to contact, both read through getters only.
 */
package com.jalvaza.sdk.mvp.model.home;

/**
 * 返利页内容（HTML）和联系的 QQ。
 */
public class RebateBean {

    /** 返利说明，HTML */
    private String rebate_content;
    private String jump_qq;

    public RebateBean() {
    }

    public String getRebate_content() {
        return rebate_content;
    }

    public String getJump_qq() {
        return jump_qq;
    }
}
