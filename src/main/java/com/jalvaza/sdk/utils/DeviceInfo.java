/*
 * Collects the network type, OS release and device model into static fields that init fills, and
 * makes sure a device id is stored under key_mobile_imei in SpUtil. The fields hold "" until init
 * runs, so it must be called before they are read. The network mode is read once during init and
 * does not follow later connectivity changes. The screen size helpers read the display metrics
 * again on each call.
 */
package com.jalvaza.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备信息：网络类型、系统版本、机型，以及设备 id（存在 SpUtil 的 key_mobile_imei，请求里作为 imei）。
 */
public class DeviceInfo {

    /** "wifi", "mobile" or "none" */
    public static String networkMode = "";
    public static String osVersion = "";
    public static String phoneModels = "";

    public static void init(Context context) {
        networkMode = readNetworkMode(context);
        osVersion = Build.VERSION.RELEASE;
        phoneModels = Build.MODEL;

        // The id is written once and kept, so the server sees the same device on every start.
        if (TextUtils.isEmpty(SpUtil.getString(context, "key_mobile_imei"))) {
            String deviceId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // ANDROID_ID can come back null or empty, in which case a random UUID is used; because
            // it is stored, it stays the id on later starts.
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString();
            }
            SpUtil.putString(context, "key_mobile_imei", deviceId);
        }
    }

    private static String readNetworkMode(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // No active network, or one that is not connected yet, counts as "none"; any connected
        // type other than Wi-Fi, such as Ethernet, is reported as "mobile".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
