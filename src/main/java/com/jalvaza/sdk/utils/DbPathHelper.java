package com.jalvaza.sdk.utils;

import android.os.Environment;

import java.io.File;

/**
 * 旧版本数据库文件在外部存储上的路径。
 */
public class DbPathHelper {

    /**
     * dbPath("a.db", "x", "y") gives "&lt;external storage&gt;/x/y/a.db". The folders are not
     * created; the caller checks whether the file exists.
     */
    public static String dbPath(String name, String... dirs) {
        // The path starts at the external storage root; with no dirs the file sits directly there.
        File dir = Environment.getExternalStorageDirectory();
        for (String d : dirs) {
            dir = new File(dir, d);
        }
        return new File(dir, name).getAbsolutePath();
    }
}
