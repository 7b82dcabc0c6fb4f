/*
 * Maps UserInfo entities to rows of the USER_INFO table for greenDAO, keyed by the string UID.
 * Writes go through bindValues, which puts each field into statement slot ordinal + 1 and leaves
 * null strings unbound so they store as SQL NULL. Reads go through readEntity, which takes each
 * column at offset + ordinal into a new or given entity. The Properties ordinals, the column order
 * in createTable, the bind indices and the cursor offsets describe one layout. A new column
 * therefore has to be added to all of them at the same position, in both bindValues overloads.
 */
package com.jalvaza.sdk.db.autoGen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.jalvaza.sdk.mvp.model.user.UserInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * @ClassName: UserInfoDao
 * @Description: 已登录账号表 USER_INFO（greenDAO 3.3，手写，格式同 LeWanMessageDao）。
 * 主键是 UID（账号名）。
 */
public class UserInfoDao extends AbstractDao<UserInfo, String> {

    /**
     * Has to match the table name quoted in createTable and dropTable; DaoConfig reads the name
     * from this field.
     */
    public static final String TABLENAME = "USER_INFO";

    /**
     * Properties of entity UserInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 11 must match the column order in createTable, the bind indices (ordinal +
         * 1) and the cursor offsets in readEntity. The true flag marks UID as the primary key.
         */
        public final static Property UID = new Property(0, String.class, "uid", true, "UID");

        /**
         * Example of the shared layout: USERNAME has ordinal 1, is bound at index 2 and is read at
         * cursor offset + 1.
         */
        public final static Property USERNAME =
                new Property(1, String.class, "username", false, "USERNAME");

        public final static Property PASSWORD =
                new Property(2, String.class, "password", false, "PASSWORD");

        public final static Property MOBILE =
                new Property(3, String.class, "mobile", false, "MOBILE");

        public final static Property SHORT_UID =
                new Property(4, String.class, "short_uid", false, "SHORT_UID");

        public final static Property TOKEN = new Property(5, String.class, "token", false, "TOKEN");

        /**
         * has_authentication is a primitive int stored in a NOT NULL column (0 = not
         * authenticated).
         */
        public final static Property HAS_AUTHENTICATION =
                new Property(6, int.class, "has_authentication", false, "HAS_AUTHENTICATION");

        public final static Property AVATAR_URL =
                new Property(7, String.class, "avatar_url", false, "AVATAR_URL");

        /**
         * Kept as TEXT, so the amount is stored and read back exactly as given, with no numeric
         * conversion.
         */
        public final static Property AMOUNT =
                new Property(8, String.class, "amount", false, "AMOUNT");

        /**
         * lastLoginTime is a primitive long (ms) stored in a NOT NULL column; findAllUsers sorts
         * on it.
         */
        public final static Property LAST_LOGIN_TIME =
                new Property(9, long.class, "lastLoginTime", false, "LAST_LOGIN_TIME");

        public final static Property LAST_ACCOUNT_NAME =
                new Property(10, String.class, "lastAccountName", false, "LAST_ACCOUNT_NAME");

        public final static Property LAST_LOGIN_GAME_NAME =
                new Property(11, String.class, "lastLoginGameName", false, "LAST_LOGIN_GAME_NAME");
    }

    /**
     * Builds a DAO with no session; DaoSession uses the two-argument form so that the DAO is tied
     * to its session.
     */
    public UserInfoDao(DaoConfig config) {
        super(config);
    }

    public UserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS and does nothing on
        // an existing table. With false it fails if USER_INFO already exists, which DaoHelper's
        // onCreate can pass because it runs only for a new database file.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The two INTEGER NOT NULL columns take the primitive int and long fields, which
        // bindValues binds without a null check. UID, as a NOT NULL primary key, rejects an insert
        // with no UID and a plain insert of a UID already present.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_INFO\" (" + //
                "\"UID\" TEXT PRIMARY KEY NOT NULL ," + // 0: uid
                "\"USERNAME\" TEXT," + // 1: username
                "\"PASSWORD\" TEXT," + // 2: password
                "\"MOBILE\" TEXT," + // 3: mobile
                "\"SHORT_UID\" TEXT," + // 4: short_uid
                "\"TOKEN\" TEXT," + // 5: token
                "\"HAS_AUTHENTICATION\" INTEGER NOT NULL ," + // 6: has_authentication
                "\"AVATAR_URL\" TEXT," + // 7: avatar_url
                "\"AMOUNT\" TEXT," + // 8: amount
                "\"LAST_LOGIN_TIME\" INTEGER NOT NULL ," + // 9: lastLoginTime
                "\"LAST_ACCOUNT_NAME\" TEXT," + // 10: lastAccountName
                "\"LAST_LOGIN_GAME_NAME\" TEXT);"); // 11: lastLoginGameName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserInfo entity) {
        // A statement can be reused across entities, so clearing first makes every field skipped
        // below as null bind as NULL. Without it, that slot would keep the previous entity's
        // value.
        stmt.clearBindings();

        String uid = entity.getUid();
        if (uid != null) {
            // SQLite parameters count from 1, hence index = ordinal + 1. A null UID leaves slot 1
            // NULL, which the NOT NULL key column rejects.
            stmt.bindString(1, uid);
        }

        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(2, username);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(3, password);
        }

        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(4, mobile);
        }

        String short_uid = entity.getShort_uid();
        if (short_uid != null) {
            stmt.bindString(5, short_uid);
        }

        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(6, token);
        }

        // Bound with no null check: the primitive int always has a value, which fits the NOT NULL
        // column and widens to long.
        stmt.bindLong(7, entity.getHas_authentication());

        String avatar_url = entity.getAvatar_url();
        if (avatar_url != null) {
            stmt.bindString(8, avatar_url);
        }

        String amount = entity.getAmount();
        if (amount != null) {
            stmt.bindString(9, amount);
        }

        // The millisecond long goes straight in, so this column cannot receive NULL from here.
        stmt.bindLong(10, entity.getLastLoginTime());

        String lastAccountName = entity.getLastAccountName();
        if (lastAccountName != null) {
            stmt.bindString(11, lastAccountName);
        }

        String lastLoginGameName = entity.getLastLoginGameName();
        if (lastLoginGameName != null) {
            stmt.bindString(12, lastLoginGameName);
        }
    }

    /**
     * Makes the same bindings as the DatabaseStatement overload above, for a raw SQLiteStatement.
     * The two have to change together, or rows written through one path would differ from rows
     * written through the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, UserInfo entity) {
        stmt.clearBindings();

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(1, uid);
        }

        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(2, username);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(3, password);
        }

        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(4, mobile);
        }

        String short_uid = entity.getShort_uid();
        if (short_uid != null) {
            stmt.bindString(5, short_uid);
        }

        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(6, token);
        }

        stmt.bindLong(7, entity.getHas_authentication());

        String avatar_url = entity.getAvatar_url();
        if (avatar_url != null) {
            stmt.bindString(8, avatar_url);
        }

        String amount = entity.getAmount();
        if (amount != null) {
            stmt.bindString(9, amount);
        }

        stmt.bindLong(10, entity.getLastLoginTime());

        String lastAccountName = entity.getLastAccountName();
        if (lastAccountName != null) {
            stmt.bindString(11, lastAccountName);
        }

        String lastLoginGameName = entity.getLastLoginGameName();
        if (lastLoginGameName != null) {
            stmt.bindString(12, lastLoginGameName);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the UID column at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public UserInfo readEntity(Cursor cursor, int offset) {
        // UserInfo has only a no-arg constructor, so the new entity is filled through the setters.
        UserInfo entity = new UserInfo();
        // Shares the column mapping with the three-argument readEntity, so the cursor is read in
        // only one place.
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserInfo entity, int offset) {
        // offset is where this entity's columns start in the row; ordinals 0 to 11 follow.
        entity.setUid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUsername(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPassword(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMobile(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setShort_uid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setToken(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // No isNull check is made: the column is NOT NULL and the setter takes a primitive int.
        entity.setHas_authentication(cursor.getInt(offset + 6));
        entity.setAvatar_url(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAmount(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // Read with getLong to keep the full millisecond range of the NOT NULL column.
        entity.setLastLoginTime(cursor.getLong(offset + 9));
        entity.setLastAccountName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setLastLoginGameName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
    }

    @Override
    protected final String updateKeyAfterInsert(UserInfo entity, long rowId) {
        // The key is the UID string, so the SQLite rowId from the insert is not used.
        return entity.getUid();
    }

    /** @inheritdoc */
    @Override
    public String getKey(UserInfo entity) {
        // Unlike hasKey, this accepts a null entity and answers with a null key.
        if (entity != null) {
            return entity.getUid();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserInfo entity) {
        // An entity without a UID has no key.
        return entity.getUid() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
