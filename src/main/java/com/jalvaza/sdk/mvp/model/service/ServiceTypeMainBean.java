/*
 * Groups the support cards with the online-hours hint for the support page.
 */
package com.jalvaza.sdk.mvp.model.service;

import java.util.List;

/**
 * 客服页内容：客服卡片列表和在线时间提示。
 */
public class ServiceTypeMainBean {

    private List<ServiceTypeBean> list;
    /** 在线时间提示 */
    private String online_tip;

    /**
     * Null when never filled; no empty list is created here.
     */
    public List<ServiceTypeBean> getList() {
        return list;
    }

    public String getOnline_tip() {
        return online_tip;
    }
}
