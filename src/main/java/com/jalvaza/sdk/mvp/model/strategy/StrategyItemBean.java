/*
 * Holds one guide or event list entry, with the detail page address in share_url.
 */
package com.jalvaza.sdk.mvp.model.strategy;

/**
 * 攻略 / 活动列表的一项。
 */
public class StrategyItemBean {

    private String id;
    private String title;
    private String time;
    /** 详情页地址 */
    private String share_url;

    public StrategyItemBean() {
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The time is kept as text, so sorting by it depends on its format.
     */
    public String getTime() {
        return time;
    }

    public String getShare_url() {
        return share_url;
    }
}
