/*
 * Holds one gift package, its contents and its claim code, and moves between components as a
 * Parcelable. Setters let callers fill in the code and type after the object is created.
 */
package com.jalvaza.sdk.mvp.model.gift;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 礼包：名称、内容、礼包码。RxBus 上 type "1" 表示刚领取，"2" 表示刚淘号。
 */
public class GiftItemData implements Parcelable {

    private String id;
    private String name;
    private String content;
    /** 礼包码，未领取时为空 */
    private String code;
    private String type;

    public GiftItemData() {
    }

    /**
     * Reads the five strings in the order writeToParcel writes them: id, name, content, code,
     * type. The two lists must stay aligned.
     */
    protected GiftItemData(Parcel in) {
        id = in.readString();
        name = in.readString();
        content = in.readString();
        code = in.readString();
        type = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(content);
        dest.writeString(code);
        dest.writeString(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks this field up by name to rebuild gifts from a Parcel, so it must stay public,
     * static and named CREATOR.
     */
    public static final Creator<GiftItemData> CREATOR = new Creator<GiftItemData>() {
        @Override
        public GiftItemData createFromParcel(Parcel in) {
            return new GiftItemData(in);
        }

        @Override
        public GiftItemData[] newArray(int size) {
            return new GiftItemData[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    /**
     * The type is stored as a string, so comparisons with "1" or "2" need equals, not ==.
     */
    public void setType(String type) {
        this.type = type;
    }
}
