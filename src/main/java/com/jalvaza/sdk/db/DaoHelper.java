package com.jalvaza.sdk.db;

import android.content.Context;

import com.jalvaza.sdk.db.autoGen.DaoSession;
import com.jalvaza.sdk.db.autoGen.LeWanMessageDao;
import com.jalvaza.sdk.db.autoGen.UserInfoDao;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * @ClassName: DaoHelper
 * @Description: 打开 SDK 的数据库 jalvaza_lewan_sdk.db（建 USER_INFO、LE_WAN_MESSAGE 两张表），
 * 保存唯一的 DaoSession。LewanSDK.initial 里调用 getInstance，之后各 Store 用 getDaoSession。
 */
public class DaoHelper {

    public static final String DB_NAME = "jalvaza_lewan_sdk.db";
    private static final int SCHEMA_VERSION = 1;

    /**
     * Set once under the lock in getInstance and never cleared, so the database stays open for the
     * life of the process.
     */
    private static DaoHelper instance;
    private static DaoSession daoSession;

    private DaoHelper(Context context) {
        // getWritableDb opens the file on the calling thread and runs onCreate first when the file
        // is new.
        Database db = new OpenHelper(context, DB_NAME).getWritableDb();
        // With the Session scope, loading the same key twice through this session returns the same
        // cached object.
        daoSession = new DaoSession(db, IdentityScopeType.Session);
    }

    /**
     * Opens the database on the first call; later calls return the same helper.
     */
    public static synchronized DaoHelper getInstance(Context context) {
        // Only the first call's Context is used; the Contexts of later calls are ignored.
        if (instance == null) {
            instance = new DaoHelper(context);
        }
        return instance;
    }

    /**
     * The session opened by getInstance; null before LewanSDK.initial has run.
     */
    public static DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * Creates both tables in a new database file.
     */
    private static class OpenHelper extends DatabaseOpenHelper {

        OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // false is enough because onCreate runs only for a new file; a CREATE on an existing
            // table would throw.
            UserInfoDao.createTable(db, false);
            LeWanMessageDao.createTable(db, false);
        }
    }
}
