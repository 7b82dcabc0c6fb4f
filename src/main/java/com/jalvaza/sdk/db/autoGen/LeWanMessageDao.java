/*
 * Maps LeWanMessage objects to rows of the LE_WAN_MESSAGE SQLite table through greenDAO, keyed by
 * the message's String id. Properties gives each column an ordinal that equals its position in the
 * CREATE TABLE statement, its bind index minus one and its cursor offset. Because of that, the
 * schema, both bindValues overloads and both readEntity methods must keep the same column order.
 * Writes go from entity to statement through bindValues, and reads go from cursor to entity
 * through readKey and readEntity.
 */
package com.jalvaza.sdk.db.autoGen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.jalvaza.sdk.mvp.model.message.LeWanMessage;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * @ClassName: LeWanMessageDao
 */
public class LeWanMessageDao extends AbstractDao<LeWanMessage, String> {

    public static final String TABLENAME = "LE_WAN_MESSAGE";

    /**
     * Properties of entity LeWanMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the true flag makes id the primary key; every other property passes
         * false, and ordinals 0 to 7 must match the column positions in createTable.
         */
        public final static Property ID = new Property(0, String.class, "id", true, "ID");

        public final static Property ICON_URL = new Property(1, String.class, "icon_url", false, "ICON_URL");

        public final static Property NAME = new Property(2, String.class, "name", false, "NAME");

        public final static Property CONTENT = new Property(3, String.class, "content", false, "CONTENT");

        public final static Property URL = new Property(4, String.class, "url", false, "URL");

        public final static Property TIME = new Property(5, String.class, "time", false, "TIME");

        /**
         * This is the only non-String column, stored as INTEGER NOT NULL because the entity holds
         * it as a primitive int; LeWanMessageStore treats 0 as unread.
         */
        public final static Property IS_READ = new Property(6, int.class, "is_read", false, "IS_READ");

        public final static Property TYPE = new Property(7, String.class, "type", false, "TYPE");
    }

    public LeWanMessageDao(DaoConfig config) {
        super(config);
    }

    public LeWanMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
        // on an existing table; with false, SQLite raises an error if the table is already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"LE_WAN_MESSAGE\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"ICON_URL\" TEXT," + // 1: icon_url
                "\"NAME\" TEXT," + // 2: name
                "\"CONTENT\" TEXT," + // 3: content
                "\"URL\" TEXT," + // 4: url
                "\"TIME\" TEXT," + // 5: time
                "\"IS_READ\" INTEGER NOT NULL ," + // 6: is_read
                "\"TYPE\" TEXT);"); // 7: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, SQLite raises an error when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LE_WAN_MESSAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LeWanMessage entity) {
        // A null field skips its bind call, so clearing first makes that parameter go in as NULL
        // instead of keeping a value bound for an earlier entity on a reused statement.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, so each one is the property ordinal plus one; id at
            // ordinal 0 binds to index 1.
            stmt.bindString(1, id);
        }

        String icon_url = entity.getIcon_url();
        if (icon_url != null) {
            stmt.bindString(2, icon_url);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(5, url);
        }

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(6, time);
        }
        // is_read is always bound, even when it is 0, because the column is NOT NULL and the
        // getter returns a primitive.
        stmt.bindLong(7, entity.getIs_read());

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(8, type);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LeWanMessage entity) {
        // Same binding as the DatabaseStatement overload, but against Android's SQLiteStatement; a
        // change to one overload must be mirrored in the other.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String icon_url = entity.getIcon_url();
        if (icon_url != null) {
            stmt.bindString(2, icon_url);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(5, url);
        }

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(6, time);
        }
        stmt.bindLong(7, entity.getIs_read());

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(8, type);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, hence offset + 0; offset lets the
        // block start later in a wider cursor row, and a NULL column gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public LeWanMessage readEntity(Cursor cursor, int offset) {
        // Each String column is null-checked so that SQL NULL becomes null, while is_read is read
        // directly with getInt because its column cannot be NULL; the argument order must follow
        // ordinals 0 to 7.
        LeWanMessage entity = new LeWanMessage( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // icon_url
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // content
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // url
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // time
                cursor.getInt(offset + 6), // is_read
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // type
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LeWanMessage entity, int offset) {
        // Refills an existing instance in place using the same offsets as the constructor path, so
        // the two readEntity methods must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setIcon_url(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIs_read(cursor.getInt(offset + 6));
        entity.setType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    @Override
    protected final String updateKeyAfterInsert(LeWanMessage entity, long rowId) {
        // The rowId that SQLite assigns is ignored and the caller-supplied String id is returned
        // as the key; for example, inserting id "m1" at rowId 42 still yields key "m1".
        return entity.getId();
    }

    /** @inheritdoc */
    @Override
    public String getKey(LeWanMessage entity) {
        // A null entity yields a null key instead of being dereferenced.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LeWanMessage entity) {
        // An entity counts as keyed only when its id is non-null.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Tells AbstractDao that existing instances may be updated in place, the case that the
        // three-argument readEntity serves.
        return true;
    }
}
