/*
 * Carries a recovered account's name and last visit time, and moves between Android components as
 * a Parcelable.
 */
package com.jalvaza.sdk.mvp.model.account;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 找回账号的结果：账号名（填入登录框）和最后登录时间。
 */
public class FindAccountResult implements Parcelable {

    /** 账号名 */
    private String uid;
    /** 最后登录时间 */
    private String last_visit;

    public FindAccountResult() {
    }

    /**
     * Reads uid and then last_visit, the same order writeToParcel writes them; reordering one side
     * alone would swap the two values.
     */
    protected FindAccountResult(Parcel in) {
        uid = in.readString();
        last_visit = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(last_visit);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries only strings and no file descriptors.
        return 0;
    }

    /**
     * Android finds this field by name when rebuilding the object from a Parcel.
     */
    public static final Creator<FindAccountResult> CREATOR = new Creator<FindAccountResult>() {
        @Override
        public FindAccountResult createFromParcel(Parcel in) {
            return new FindAccountResult(in);
        }

        @Override
        public FindAccountResult[] newArray(int size) {
            return new FindAccountResult[size];
        }
    };

    public String getUid() {
        return uid;
    }

    public String getLast_visit() {
        return last_visit;
    }
}
