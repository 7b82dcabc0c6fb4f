package com.jalvaza.sdk.db.legacy;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 打开旧版本留下的数据库，只用来读取（SdkAccountDb、AppAccountDb）：不带路径时是 WebView 的表单数据库
 * webview.db（formdata 表），带路径时是该路径上的文件。不建表也不升级。
 */
public class LegacyDbOpenHelper extends SQLiteOpenHelper {

    /** The old WebView database that holds the saved form fields (table formdata). */
    private static final String FORM_DB_NAME = "webview.db";
    /**
     * An old file with a version above 1 goes to onDowngrade, whose Android default throws; the
     * empty override below keeps such a file readable.
     */
    private static final int VERSION = 1;

    public LegacyDbOpenHelper(Context context) {
        // A bare name resolves inside the app's database folder.
        super(context, FORM_DB_NAME, null, VERSION);
    }

    /**
     * An absolute path opens that file instead of a file in the app's database folder.
     */
    public LegacyDbOpenHelper(String path, Context context) {
        super(context, path, null, VERSION);
    }

    /**
     * Adds no tables. If the file is missing, opening creates an empty database, and queries on
     * formdata then throw for want of the table.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The old files carry their own schema versions, which may be above ours; they are only
     * read, so a higher version is accepted as it is.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
