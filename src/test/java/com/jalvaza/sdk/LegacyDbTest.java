/*
 * Builds SQLite files in older layouts and checks that the legacy readers turn them into UserInfo
 * records. It creates two account databases with different schemas and a webview database of form
 * data. The reader instances are reset before each test so every test opens the files afresh. With
 * the files present, the readers must read, delete and clear accounts. With no files, readAllUsers
 * must return null rather than an empty list.
 */
package com.jalvaza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.jalvaza.sdk.db.legacy.AppAccountDb;
import com.jalvaza.sdk.db.legacy.SdkAccountDb;
import com.jalvaza.sdk.mvp.model.user.UserInfo;
import com.jalvaza.sdk.utils.DbPathHelper;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class LegacyDbTest extends SdkTestCase {

    @Before
    public void freshReaders() throws Exception {
        reset(SdkAccountDb.class, "instance");
        reset(AppAccountDb.class, "instance");
    }

    @Test
    public void oldDatabasesGiveTheirAccounts() {
        // The path comes from DbPathHelper with the file name and three folder names; the SDK
        // reader is expected to read from this file.
        SQLiteDatabase db = create(new File(DbPathHelper.dbPath("baoruansdk.db", "jalvaza", "lewan", "sdk")));
        // The first file uses lowercase names and a short_uid column, while the second uses
        // uppercase names and a HAS_AUTHENTICATION column, so each reader meets its own schema.
        db.execSQL("CREATE TABLE user_info (uid TEXT PRIMARY KEY, username TEXT, last_account_name TEXT,"
                + " password TEXT, mobile TEXT, token TEXT, lastLoginTime INTEGER, short_uid TEXT)");
        db.execSQL("INSERT INTO user_info VALUES ('lewan001', 'lewan001', 'lewan001', '123456', '13800000001',"
                + " 'tk1', 1500000000000, '880001')");
        db.setVersion(5);
        db.close();
        db = create(new File(DbPathHelper.dbPath("baoruansdk_app.db", "jalvaza", "lewan", "sdk")));
        db.execSQL("CREATE TABLE USER_INFO (UID TEXT PRIMARY KEY, USERNAME TEXT, LAST_ACCOUNT_NAME TEXT,"
                + " PASSWORD TEXT, MOBILE TEXT, TOKEN TEXT, HAS_AUTHENTICATION INTEGER)");
        db.execSQL("INSERT INTO USER_INFO VALUES ('lewan002', 'lewan002', 'lewan002', 'abc12345', '', 'tk2', 0),"
                + " ('lewan003', 'lewan003', 'lewan003', 'pw3333', '', 'tk3', 1)");
        db.close();
        // The webview database holds name/value rows, and its username and password rows must come
        // back as a single account.
        db = create(app.getDatabasePath("webview.db"));
        db.execSQL("CREATE TABLE formdata (name TEXT, value TEXT)");
        db.execSQL("INSERT INTO formdata VALUES ('password', 'pw4444'), ('username', 'lewan004')");
        db.close();

        SdkAccountDb sdkDb = SdkAccountDb.getInstance(app);
        UserInfo user = sdkDb.readAllUsers().get(0);
        // All fields are checked in one joined string, so a mismatch shows every value at once.
        assertEquals("lewan001 123456 13800000001 lewan001 tk1 880001 1500000000000", user.getUsername() + " "
                + user.getPassword() + " " + user.getMobile() + " " + user.getUid() + " " + user.getToken() + " "
                + user.getShort_uid() + " " + user.getLastLoginTime());
        AppAccountDb appDb = AppAccountDb.getInstance(app);
        List<UserInfo> users = appDb.readAllUsers();
        assertEquals(2, users.size());
        // Index 1 is lewan003, the second inserted row, so rows are expected in insertion order.
        assertEquals("lewan003 pw3333 tk3 1", users.get(1).getUsername() + " " + users.get(1).getPassword() + " "
                + users.get(1).getToken() + " " + users.get(1).getHas_authentication());

        // Both readers must read the same form data and give one account each.
        for (List<UserInfo> form : Arrays.asList(sdkDb.readFormData(), appDb.readFormData())) {
            assertEquals(1, form.size());
            assertEquals("lewan004 pw4444", form.get(0).getUsername() + " " + form.get(0).getPassword());
        }

        appDb.deleteUserByUid("lewan002");
        // After lewan002 is deleted, lewan003 is the only and first row.
        assertEquals("lewan003", appDb.readAllUsers().get(0).getUid());
        sdkDb.clearUsers();
        // After clearing, the result is an empty list, unlike the null returned when no file
        // exists.
        assertTrue(sdkDb.readAllUsers().isEmpty());
    }

    @Test
    public void noOldFilesNoAccounts() {
        assertNull(SdkAccountDb.getInstance(app).readAllUsers());
        assertNull(AppAccountDb.getInstance(app).readAllUsers());
    }

    private static SQLiteDatabase create(File file) {
        // Parent folders are made first so the database can be opened in a folder that does not
        // yet exist.
        file.getParentFile().mkdirs();
        return SQLiteDatabase.openOrCreateDatabase(file, null);
    }
}
