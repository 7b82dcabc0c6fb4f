/*
 * Keeps Universal Image Loader's base HTTP download behavior and changes only its timeouts.
 */
package com.jalvaza.sdk.cache;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * 图片下载器（HttpImageLoader 使用）：UIL 的默认下载器，连接超时 5 秒、读取超时 20 秒。
 */
public class AuthImageDownloader extends BaseImageDownloader {

    /**
     * Both values are in milliseconds: 5000 to connect, 20000 to read.
     */
    private static final int CONNECT_TIMEOUT = 5 * 1000;
    private static final int READ_TIMEOUT = 20 * 1000;

    public AuthImageDownloader(Context context) {
        super(context, CONNECT_TIMEOUT, READ_TIMEOUT);
    }
}
