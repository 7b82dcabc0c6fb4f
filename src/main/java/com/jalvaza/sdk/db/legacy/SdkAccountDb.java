/*
 * Same flow as AppAccountDb, but for a different database file and a lower-case user_info schema.
 * A lazily created singleton always opens formDatabase and opens userDatabase only when the
 * computed file exists, then converts rows from either into UserInfo objects or deletes them. The
 * user-table methods return null or do nothing when userDatabase is null, and readFormData returns
 * null when formdata is absent.
 */
package com.jalvaza.sdk.db.legacy;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jalvaza.sdk.mvp.model.user.UserInfo;
import com.jalvaza.sdk.utils.DbPathHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Sdk取数
 */

public class SdkAccountDb {
    /**
     * Once this is set, the first caller's Context is kept and later Context arguments have no
     * effect.
     */
    private static SdkAccountDb instance;

    private static final String FORM_TABLE = "formdata";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_VALUE = "value";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";

    /**
     * Assigned in the constructor from LegacyDbOpenHelper's default database; readFormData scans
     * and reads its formdata table.
     */
    private SQLiteDatabase formDatabase = null;
    /**
     * Null when the file at the computed path does not exist; each user-table method checks it
     * before running SQL.
     */
    private SQLiteDatabase userDatabase = null;

    private SdkAccountDb(Context context) {
        // Only the file name differs from AppAccountDb's path; the existence of this file alone
        // decides whether userDatabase is opened.
        String dbPath = DbPathHelper.dbPath("baoruansdk.db", "jalvaza",
                "lewan", "sdk");

        formDatabase = new LegacyDbOpenHelper(context).getReadableDatabase();
        File file = new File(dbPath);
        if (file.exists()) {
            userDatabase = new LegacyDbOpenHelper(dbPath, context).getReadableDatabase();
        }
    }

    public static SdkAccountDb getInstance(Context context) {
        // Fast path without locking; createInstance rechecks under the class lock, so only one
        // instance is ever constructed.
        if (instance == null) {
            createInstance(context);
        }
        return instance;
    }

    private synchronized static SdkAccountDb createInstance(Context context) {
        if (instance == null)
            instance = new SdkAccountDb(context);
        return instance;
    }


    public List<UserInfo> readAllUsers() {
        List<UserInfo> ret = null;
        if (userDatabase != null) {
            // Lower-case table and column names here, unlike AppAccountDb; every column is fetched
            // and each one is looked up by name on every row.
            Cursor cursor = userDatabase.query("user_info", null, null, null, null, null, null);
            if (cursor != null) {
                // Created only once the query returns a cursor, so callers can tell a missing
                // database (null) from an empty table (empty list).
                ret = new ArrayList<>();
                while (cursor.moveToNext()) {
                    UserInfo userInfo = new UserInfo();
                    String username = cursor.getString(cursor.getColumnIndex("username"));
                    userInfo.setUsername(username);
                    String lastAccount = cursor.getString(cursor.getColumnIndex("last_account_name"));
                    userInfo.setLastAccountName(lastAccount);
                    String password = cursor.getString(cursor.getColumnIndex("password"));
                    userInfo.setPassword(password);
                    String mobile = cursor.getString(cursor.getColumnIndex("mobile"));
                    userInfo.setMobile(mobile);
                    String uid = cursor.getString(cursor.getColumnIndex("uid"));
                    userInfo.setUid(uid);
                    String token = cursor.getString(cursor.getColumnIndex("token"));
                    userInfo.setToken(token);
                    // This column name is camel case while the others use underscores, and it is
                    // read as a long; this reader also copies short_uid but not
                    // HAS_AUTHENTICATION.
                    long last_login_time = cursor.getLong(cursor.getColumnIndex("lastLoginTime"));
                    userInfo.setLastLoginTime(last_login_time);
                    String short_uid = cursor.getString(cursor.getColumnIndex("short_uid"));
                    userInfo.setShort_uid(short_uid);
                    ret.add(userInfo);
                }
                cursor.close();
            }
        }
        return ret;
    }

    public void clearUsers() {
        if (userDatabase != null) {
            // Removes every row of user_info; does nothing without a user database.
            userDatabase.execSQL("DELETE FROM user_info");
        }

    }

    public List<UserInfo> readFormData() {
        List<UserInfo> ret = null;
        if (formDatabase != null) {
            boolean isFormTableExist = false;
            // Scans the table names in sqlite_master for formdata and stops at the first match, so
            // the query below runs only when the table exists.
            Cursor cursor = formDatabase.rawQuery("select name from sqlite_master where type='table';", null);
            while (cursor.moveToNext()) {
                if (cursor.getString(0).equals(FORM_TABLE)) {
                    isFormTableExist = true;
                    break;
                }
            }
            cursor.close();
            if (isFormTableExist) {
                Cursor formCursor = formDatabase.query(FORM_TABLE, new String[]{
                                COLUMN_NAME, COLUMN_VALUE
                        },
                        null, null, null, null, null);
                if (formCursor != null) {
                    ret = new ArrayList<>();
                    // Each iteration takes up to two rows, the current one and, if present, the
                    // next, and assigns each value to username or password according to the name
                    // column. For example, rows (password, p), (username, u) form one user u/p,
                    // because the order within a pair does not matter.
                    while (formCursor.moveToNext()) {
                        String username = null;
                        String password = null;
                        String name = formCursor.getString(formCursor.getColumnIndex(COLUMN_NAME));
                        if (name.equals(KEY_USERNAME)) {
                            username = formCursor.getString(formCursor.getColumnIndex(COLUMN_VALUE));
                        } else if (name.equals(KEY_PASSWORD)) {
                            password = formCursor.getString(formCursor.getColumnIndex(COLUMN_VALUE));
                        }
                        // On an odd final row moveToNext fails and leaves one of the two values
                        // null, so that pair is skipped below.
                        if (formCursor.moveToNext()) {
                            name = formCursor.getString(formCursor.getColumnIndex(COLUMN_NAME));
                            if (name.equals(KEY_USERNAME)) {
                                username = formCursor.getString(formCursor.getColumnIndex(COLUMN_VALUE));
                            } else if (name.equals(KEY_PASSWORD)) {
                                password = formCursor.getString(formCursor.getColumnIndex(COLUMN_VALUE));
                            }
                        }
                        // TextUtils.isEmpty treats null and empty alike, so only pairs with both
                        // values become users; the username also serves as lastAccountName.
                        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                            UserInfo userInfo = new UserInfo();
                            userInfo.setUsername(username);
                            userInfo.setLastAccountName(username);
                            userInfo.setPassword(password);
                            ret.add(userInfo);
                        }
                    }
                    formCursor.close();
                }
            }
        }
        return ret;
    }

    public void deleteUserByUid(String uid) {
        if (userDatabase != null) {
            // uid is passed as a bound argument rather than concatenated into the SQL; nothing
            // happens without a user database.
            userDatabase.delete("user_info", "uid=?", new String[]{uid});
        }
    }


}
