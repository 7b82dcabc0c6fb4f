/*
 * Holds one chat line within a message thread. It is linked to its parent message by message_id
 * and carries its send status and sender flag as ints.
 */
package com.jalvaza.sdk.mvp.model.message;

/**
 * 消息对话里的一条聊天。
 */
public class MessageChat {

    private String id;
    /** 所属消息的 id */
    private String message_id;
    private String content;
    private String time;
    /** 发送者头像 */
    private String user_avatar;
    /** 1 = 发送中，2 = 已发送 */
    private int current_status;
    /** 1 = 玩家自己发的 */
    private int is_self;

    public MessageChat() {
    }

    public String getId() {
        return id;
    }

    /**
     * This id identifies the chat line itself, separate from message_id, which identifies the
     * thread it belongs to.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getMessage_id() {
        return message_id;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public int getCurrent_status() {
        return current_status;
    }

    /**
     * An unset status stays 0, which is neither sending (1) nor sent (2).
     */
    public void setCurrent_status(int current_status) {
        this.current_status = current_status;
    }

    public int getIs_self() {
        return is_self;
    }

    /**
     * Left unset it stays 0, not the 1 that marks the player's own line.
     */
    public void setIs_self(int is_self) {
        this.is_self = is_self;
    }
}
