/*
 * Holds one support card: an icon address, a title and the QQ number opened on tap, all read
 * through getters.
 */
package com.jalvaza.sdk.mvp.model.service;

/**
 * 客服卡片：图标、标题、点击后跳转的 QQ。
 */
public class ServiceTypeBean {

    /** 图标地址 */
    private String icon;
    private String title;
    private String jump_qq;

    public ServiceTypeBean() {
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getJump_qq() {
        return jump_qq;
    }
}
