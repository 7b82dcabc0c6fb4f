package com.jalvaza.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的 SharedPreferences（文件 jalvaza_lewan_sdk）。值按字符串保存，只有布尔值按布尔保存。
 */
public class SpUtil {

    public static final String FILE_NAME = "jalvaza_lewan_sdk";

    private static SharedPreferences prefs(Context context) {
        // Every call gets the SharedPreferences instance the platform caches for this file name,
        // so all helpers share one set of values.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** The stored string, or "" when the key is absent. */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // apply writes to disk in the background, but a read straight afterwards already sees the
        // new value.
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * A Boolean is stored as a boolean; anything else as its string form, so getString reads
     * what put wrote. A null value removes the key.
     */
    public static void put(Context context, String key, Object value) {
        if (value instanceof Boolean) {
            // A key stored as a boolean has to be read with getBoolean; getString on it throws
            // ClassCastException.
            prefs(context).edit().putBoolean(key, (Boolean) value).apply();
        } else {
            putString(context, key, value == null ? null : String.valueOf(value));
        }
    }
}
