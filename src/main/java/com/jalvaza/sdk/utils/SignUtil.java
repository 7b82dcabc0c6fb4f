package com.jalvaza.sdk.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 请求签名：MD5(参数串 + "&key=" + APP_KEY)，32 位小写十六进制。参数串由 MapUtil 按参数名排序拼成。
 */
public class SignUtil {

    /** The key shared with the server; the server checks the signature with it. */
    public static final String APP_KEY = "jalvaza_lewan_sdk_2f6b1c9e";

    public static String sign(String content) {
        // Example: content "a=1&b=2" is hashed as "a=1&b=2&key=" followed by APP_KEY. The server
        // has to build the same parameter string for the signature to match.
        String source = content + "&key=" + APP_KEY;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(source.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff maps the signed byte to 0–255 and %02x pads it to two digits, so the 16
                // MD5 bytes give exactly 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java runtime has MD5.
            throw new IllegalStateException(e);
        }
    }
}
