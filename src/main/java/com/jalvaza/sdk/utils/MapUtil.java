package com.jalvaza.sdk.utils;

import java.util.Map;

/**
 * 把参数表拼成 "k1=v1&k2=v2"（按表的顺序，签名时传入 TreeMap 即按名称排序）。
 */
public class MapUtil {

    /** A null value is written as an empty one ("k="). */
    public static String mapToString(Map<String, String> map) {
        // An empty map gives "". Keys and values are appended exactly as given, without encoding.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Example: {a=1, b=null} gives "a=1&b=".
            sb.append(entry.getKey()).append('=');
            if (entry.getValue() != null) {
                sb.append(entry.getValue());
            }
        }
        return sb.toString();
    }
}
