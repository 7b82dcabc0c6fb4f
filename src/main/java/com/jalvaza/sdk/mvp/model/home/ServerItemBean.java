/*
 * Describes one server opening, with its start time given both as text and as a timestamp.
 */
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

    public String getStar_time() {
        return star_time;
    }

    /**
     * The value is in seconds, not milliseconds: multiply by 1000 before passing it to Date.
     */
    public long getStar_timestamp() {
        return star_timestamp;
    }
}
