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

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }
}
