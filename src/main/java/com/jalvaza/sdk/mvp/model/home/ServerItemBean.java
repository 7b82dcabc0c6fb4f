package com.jalvaza.sdk.mvp.model.home;

/**
 * 开服列表的一项。
 */
public class ServerItemBean {

    private String server_name;
    /** 开服时间 "yyyy-MM-dd HH:mm:ss" */
    private String star_time;
    /** 开服时间戳（秒） */
    private long star_timestamp;

    public ServerItemBean() {
    }

    public String getServer_name() {
        return server_name;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public String getStar_time() {
        return star_time;
    }

    public void setStar_time(String star_time) {
        this.star_time = star_time;
    }

    public long getStar_timestamp() {
        return star_timestamp;
    }

    public void setStar_timestamp(long star_timestamp) {
        this.star_timestamp = star_timestamp;
    }
}
