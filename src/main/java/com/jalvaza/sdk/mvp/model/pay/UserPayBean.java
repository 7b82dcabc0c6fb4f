/*
 * Carries one payment request as three strings and travels to the payment screen as a Parcelable.
 * The fields are set once in the constructor and have no setters.
 */
package com.jalvaza.sdk.mvp.model.pay;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一次支付的请求：游戏的订单号（LewanSDK.charge 的 role_id）、金额（元）和透传参数。
 * 通过 Intent 交给 PayCenterActivity。
 */
public class UserPayBean implements Parcelable {

    private String cp_orderid;
    private String amount;
    private String ext;

    public UserPayBean(String cp_orderid, String amount, String ext) {
        this.cp_orderid = cp_orderid;
        this.amount = amount;
        this.ext = ext;
    }

    /**
     * Reads cp_orderid, amount and ext in the order writeToParcel writes them; the two must stay
     * aligned.
     */
    protected UserPayBean(Parcel in) {
        cp_orderid = in.readString();
        amount = in.readString();
        ext = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cp_orderid);
        dest.writeString(amount);
        dest.writeString(ext);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by name when unpacking the Intent extra, so it must stay public,
     * static and named CREATOR.
     */
    public static final Creator<UserPayBean> CREATOR = new Creator<UserPayBean>() {
        @Override
        public UserPayBean createFromParcel(Parcel in) {
            return new UserPayBean(in);
        }

        @Override
        public UserPayBean[] newArray(int size) {
            return new UserPayBean[size];
        }
    };

    public String getCp_orderid() {
        return cp_orderid;
    }

    /**
     * The amount is kept as a string, so any numeric check or conversion is left to the caller.
     */
    public String getAmount() {
        return amount;
    }

    public String getExt() {
        return ext;
    }
}
