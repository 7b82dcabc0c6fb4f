/*
 * Holds one message-centre entry, which also serves as a row of the LE_WAN_MESSAGE table. Every
 * field therefore has a getter and a setter for the DAO to read and fill.
 */
package com.jalvaza.sdk.mvp.model.message;

/**
 * 消息中心的一条消息，也是 LE_WAN_MESSAGE 表（LeWanMessageDao，主键 id）的一行。
 * type "0" 打开网页 url，"1" 进入聊天；is_read 0 = 未读。
 */
public class LeWanMessage {

    private String id;
    private String icon_url;
    private String name;
    private String content;
    private String url;
    private String time;
    /**
     * A primitive, so it cannot be null. A message built with the no-arg constructor starts at 0,
     * which means unread.
     */
    private int is_read;
    private String type;

    public LeWanMessage() {
    }

    /**
     * Takes every field in declaration order, so a caller can build a complete row in one call
     * instead of eight setter calls.
     */
    public LeWanMessage(String id, String icon_url, String name, String content, String url,
                        String time, int is_read, String type) {
        this.id = id;
        this.icon_url = icon_url;
        this.name = name;
        this.content = content;
        this.url = url;
        this.time = time;
        this.is_read = is_read;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    /**
     * The type is a string, so checking for "0" or "1" needs equals, not ==.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
