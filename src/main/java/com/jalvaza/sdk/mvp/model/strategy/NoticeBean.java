/*
 * Holds one post-login notice and can be passed between components as a Parcelable. The server
 * fills id, title and content, while the authentication flag is set on the client.
 */
package com.jalvaza.sdk.mvp.model.strategy;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 登录后的公告。needShowAuthentication 只在客户端设置（公告关闭后是否弹实名认证），也随 Parcel 传递。
 */
public class NoticeBean implements Parcelable {

    private String id;
    private String title;
    /** 公告内容，HTML */
    private String content;
    private boolean needShowAuthentication;

    public NoticeBean() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, with the flag last.
     */
    protected NoticeBean(Parcel in) {
        id = in.readString();
        title = in.readString();
        content = in.readString();
        // The flag travels as one byte: true is written as 1, and any nonzero byte reads back as
        // true.
        needShowAuthentication = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeByte((byte) (needShowAuthentication ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by name when unpacking, so it must stay public, static and named
     * CREATOR.
     */
    public static final Creator<NoticeBean> CREATOR = new Creator<NoticeBean>() {
        @Override
        public NoticeBean createFromParcel(Parcel in) {
            return new NoticeBean(in);
        }

        @Override
        public NoticeBean[] newArray(int size) {
            return new NoticeBean[size];
        }
    };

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isNeedShowAuthentication() {
        return needShowAuthentication;
    }

    /**
     * Set this before the notice is parcelled, since the value only travels with the notice if it
     * is set at that point.
     */
    public void setNeedShowAuthentication(boolean needShowAuthentication) {
        this.needShowAuthentication = needShowAuthentication;
    }
}
