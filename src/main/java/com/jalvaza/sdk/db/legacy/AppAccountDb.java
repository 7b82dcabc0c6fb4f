/*
 * Reads, clears and deletes account data kept in older local SQLite databases and turns the rows
 * into UserInfo objects. A single lazily created instance holds two handles obtained with
 * getReadableDatabase. formDatabase is always opened and holds name/value pairs in a formdata
 * table; userDatabase is opened only when the file at the computed path exists and holds a
 * USER_INFO table. Every user-table method checks its handle for null first, so a missing file
 * makes those methods return null or do nothing.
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
 * App数据库的账号数据读取
 */

public class AppAccountDb {
    /**
     * Once created, the instance is kept and any Context passed on later calls is ignored.
     */
    private static AppAccountDb instance;


    private static final String FORM_TABLE = "formdata";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_VALUE = "value";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";

    /**
     * Assigned in the constructor from LegacyDbOpenHelper's default database; readFormData reads
     * its formdata table.
     */
    private SQLiteDatabase formDatabase = null;
    /**
     * Stays null when the database file is absent, which each user-table method checks.
     */
    private SQLiteDatabase userDatabase = null;

    private AppAccountDb(Context context) {
        // DbPathHelper builds the path from the file name and three segments; only whether that
        // file exists decides whether userDatabase gets opened.
        String dbPath = DbPathHelper.dbPath("baoruansdk_app.db", "jalvaza",
                "lewan", "sdk");

        formDatabase = new LegacyDbOpenHelper(context).getReadableDatabase();
        File file = new File(dbPath);
        if (file.exists()) {
            userDatabase = new LegacyDbOpenHelper(dbPath, context).getReadableDatabase();
        }
    }

    public static AppAccountDb getInstance(Context context) {
        // The unlocked check skips synchronization once the instance exists; createInstance
        // repeats the check under the class lock, so concurrent first callers construct only one
        // instance.
        if (instance == null) {
            createInstance(context);
        }
        return instance;
    }

    private synchronized static AppAccountDb createInstance(Context context) {
        if (instance == null)
            instance = new AppAccountDb(context);
        return instance;
    }


    public List<UserInfo> readAllUsers() {
        List<UserInfo> ret = null;
        if (userDatabase != null) {
            // Table and column names are upper case here; every column is selected and each one is
            // looked up by name on every row.
            Cursor cursor = userDatabase.query("USER_INFO", null, null, null, null, null, null);
            if (cursor != null) {
                // The list is created only when a cursor comes back, so null means there is no
                // user database, while an empty list means an empty table.
                ret = new ArrayList<>();
                while (cursor.moveToNext()) {
                    UserInfo userInfo = new UserInfo();
                    String username = cursor.getString(cursor.getColumnIndex("USERNAME"));
                    userInfo.setUsername(username);
                    String lastAccount = cursor.getString(cursor.getColumnIndex("LAST_ACCOUNT_NAME"));
                    userInfo.setLastAccountName(lastAccount);
                    String password = cursor.getString(cursor.getColumnIndex("PASSWORD"));
                    userInfo.setPassword(password);
                    String mobile = cursor.getString(cursor.getColumnIndex("MOBILE"));
                    userInfo.setMobile(mobile);
                    String uid = cursor.getString(cursor.getColumnIndex("UID"));
                    userInfo.setUid(uid);
                    String token = cursor.getString(cursor.getColumnIndex("TOKEN"));
                    userInfo.setToken(token);
                    // Unlike SdkAccountDb, this reader copies HAS_AUTHENTICATION and leaves
                    // last-login time and short uid unset.
                    int has_authentication = cursor.getInt(cursor.getColumnIndex("HAS_AUTHENTICATION"));
                    userInfo.setHas_authentication(has_authentication);
                    ret.add(userInfo);
                }
                cursor.close();
            }
        }
        return ret;
    }

    public void clearUsers() {
        if (userDatabase != null) {
            // SQLite table names are case-insensitive, so this lower-case name reaches the same
            // USER_INFO table; every row is removed.
            userDatabase.execSQL("DELETE FROM user_info");
        }

    }

    public List<UserInfo> readFormData() {
        List<UserInfo> ret = null;
        if (formDatabase != null) {
            boolean isFormTableExist = false;
            // sqlite_master lists the schema's tables; formdata is queried only if it is found, so
            // a database without that table yields null.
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
                    // Rows are consumed in pairs: the loop reads one row and moveToNext reads the
                    // next, and each row fills username or password according to its name column.
                    // For example, rows (username, a), (password, p), (username, b), (password, q)
                    // give two users, a/p and b/q.
                    while (formCursor.moveToNext()) {
                        String username = null;
                        String password = null;
                        String name = formCursor.getString(formCursor.getColumnIndex(COLUMN_NAME));
                        if (name.equals(KEY_USERNAME)) {
                            username = formCursor.getString(formCursor.getColumnIndex(COLUMN_VALUE));
                        } else if (name.equals(KEY_PASSWORD)) {
                            password = formCursor.getString(formCursor.getColumnIndex(COLUMN_VALUE));
                        }
                        // On an odd final row there is no partner, so moveToNext returns false and
                        // only the first row's value is set.
                        if (formCursor.moveToNext()) {
                            name = formCursor.getString(formCursor.getColumnIndex(COLUMN_NAME));
                            if (name.equals(KEY_USERNAME)) {
                                username = formCursor.getString(formCursor.getColumnIndex(COLUMN_VALUE));
                            } else if (name.equals(KEY_PASSWORD)) {
                                password = formCursor.getString(formCursor.getColumnIndex(COLUMN_VALUE));
                            }
                        }
                        // A pair missing either value is dropped, so the result may be empty even
                        // when formdata has rows; the username also fills lastAccountName.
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
            // Deletes matching rows by a bound uid argument; nothing happens without a user
            // database.
            userDatabase.delete("USER_INFO", "uid=?", new String[]{uid});
        }
    }


}
