package com.jalvaza.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 游戏接入参数，来自宿主应用 AndroidManifest 的 application meta-data：LEWAN_APPID、LEWAN_CHANNEL、
 * LEWAN_CID、LEWAN_VERSION。每个请求都带上它们。
 */
public class AppConstants {

    public static String appId = "";
    public static String channel = "";
    public static String cid = "";
    public static String version = "";

    /**
     * Reads the four values; one that is missing stays "".
     */
    public static void init(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // An application with no meta-data bundle leaves all four values unchanged, which is
            // "" when init has not set them before.
            if (metaData == null) {
                return;
            }
            appId = read(metaData, "LEWAN_APPID");
            channel = read(metaData, "LEWAN_CHANNEL");
            cid = read(metaData, "LEWAN_CID");
            version = read(metaData, "LEWAN_VERSION");
        } catch (PackageManager.NameNotFoundException e) {
            // Only the host's own package name is looked up, so this is reached only if that
            // lookup fails; the values then keep what they held.
            e.printStackTrace();
        }
    }

    /** A numeric meta-data value comes back as an Integer or Float, hence String.valueOf. */
    private static String read(Bundle metaData, String key) {
        Object value = metaData.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
