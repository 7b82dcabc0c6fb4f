/*
 * Carries one account's data, from the server's login, register and user-info answers or from
 * local storage, and moves between Android components as a Parcelable. writeToParcel writes the
 * twelve fields in a fixed order. The protected Parcel constructor, reached through CREATOR, reads
 * them back in that same order, so both lists must change together. The rest is plain getters and
 * setters with no checks.
 */
package com.jalvaza.sdk.mvp.model.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户账号信息：登录、注册、用户信息接口返回的数据，也是 USER_INFO 表（UserInfoDao，主键 uid）的一行。
 * uid 是账号名，short_uid 是显示为“账号”的短 id；lastLoginTime、lastAccountName、lastLoginGameName
 * 只在客户端填写。
 */
public class UserInfo implements Parcelable {

    private String username;
    private String password;
    private String mobile;
    private String uid;
    private String short_uid;
    private String token;
    /** 0 = 未实名认证 */
    private int has_authentication;
    private String avatar_url;
    /** 乐币余额 */
    private String amount;
    /** 最后登录时间（毫秒） */
    private long lastLoginTime;
    private String lastAccountName;
    private String lastLoginGameName;

    /**
     * Leaves every String null, has_authentication 0 and lastLoginTime 0; callers fill the object
     * through the setters.
     */
    public UserInfo() {
    }

    /**
     * Reads by position, not by name. A field added, removed or moved here but not in
     * writeToParcel shifts every later read, so an int could be read from a string's bytes.
     */
    protected UserInfo(Parcel in) {
        username = in.readString();
        password = in.readString();
        mobile = in.readString();
        uid = in.readString();
        short_uid = in.readString();
        token = in.readString();
        has_authentication = in.readInt();
        avatar_url = in.readString();
        amount = in.readString();
        lastLoginTime = in.readLong();
        lastAccountName = in.readString();
        lastLoginGameName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor.
        dest.writeString(username);
        // Null strings are allowed: Parcel.writeString records null and readString gives null
        // back.
        dest.writeString(password);
        dest.writeString(mobile);
        dest.writeString(uid);
        dest.writeString(short_uid);
        dest.writeString(token);
        dest.writeInt(has_authentication);
        dest.writeString(avatar_url);
        dest.writeString(amount);
        dest.writeLong(lastLoginTime);
        dest.writeString(lastAccountName);
        dest.writeString(lastLoginGameName);
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no content flags are reported.
        return 0;
    }

    /**
     * Android looks up a public static field named CREATOR to rebuild the object; newArray serves
     * typed array reads.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getShort_uid() {
        return short_uid;
    }

    public void setShort_uid(String short_uid) {
        this.short_uid = short_uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getHas_authentication() {
        return has_authentication;
    }

    public void setHas_authentication(int has_authentication) {
        this.has_authentication = has_authentication;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    /**
     * The balance is kept as text. PayCenterPresenter parses it with Float.parseFloat and treats
     * an empty or non-numeric value as not enough.
     */
    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * Stays 0 until a caller sets it, and it survives parcelling as a long.
     */
    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public String getLastAccountName() {
        return lastAccountName;
    }

    public void setLastAccountName(String lastAccountName) {
        this.lastAccountName = lastAccountName;
    }

    public String getLastLoginGameName() {
        return lastLoginGameName;
    }

    public void setLastLoginGameName(String lastLoginGameName) {
        this.lastLoginGameName = lastLoginGameName;
    }
}
