/*
 * Maps UserPropertyEntity objects to rows of the SQLite "user_property" table for greenDAO, each
 * holding a name and a text value with a timestamp, state and platform number. createTable defines
 * six columns, and bindValues, readKey and both readEntity forms address them by the same
 * positions: Properties ordinal n is cursor column offset+n and statement index n+1. Entities
 * start without a key and get the generated row id from updateKeyAfterInsert after insert.
 */
package com.ixtafen.event.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import app.event.entity.UserPropertyEntity;

/**
 * DAO for table "user_property": one row per user property set.
 */
public class UserPropertyDao extends AbstractDao<UserPropertyEntity, Long> {

    public static final String TABLENAME = "user_property";

    /**
     * Ordinals give each column's cursor position and must match the table's column order.
     */
    public static class Properties {
        /**
         * Id is a boxed Long so it can stay null until the row is inserted.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        /**
         * Value is a String column, stored as TEXT and nullable like Name.
         */
        public final static Property Value = new Property(2, String.class, "value", false, "VALUE");
        public final static Property Timestamp = new Property(3, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property State = new Property(4, int.class, "state", false, "STATE");
        public final static Property Platform = new Property(5, int.class, "platform", false, "PLATFORM");
    }

    public UserPropertyDao(DaoConfig config) {
        super(config);
    }

    public UserPropertyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists avoids an error when user_property already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"user_property\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"NAME\" TEXT," +
                "\"VALUE\" TEXT," +
                "\"TIMESTAMP\" INTEGER NOT NULL ," +
                "\"STATE\" INTEGER NOT NULL ," +
                "\"PLATFORM\" INTEGER NOT NULL );");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserPropertyEntity entity) {
        // Bindings are cleared so nothing from the entity bound before is reused. id, name and
        // value are bound only when non-null, so a null id makes SQLite pick the next
        // AUTOINCREMENT key, and a null name or value is stored as NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(3, value);
        }
        // Example: Timestamp has ordinal 3 and goes to index 4; State and Platform follow at 5 and
        // 6.
        stmt.bindLong(4, entity.getTimestamp());
        stmt.bindLong(5, entity.getState());
        stmt.bindLong(6, entity.getPlatform());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserPropertyEntity entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public UserPropertyEntity readEntity(Cursor cursor, int offset) {
        // With offset 0, columns 0 to 2 are checked with isNull and may give null, while 3 to 5
        // come from NOT NULL columns and are read as primitives.
        return new UserPropertyEntity(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.getLong(offset + 3),
                cursor.getInt(offset + 4),
                cursor.getInt(offset + 5));
    }

    @Override
    public void readEntity(Cursor cursor, UserPropertyEntity entity, int offset) {
        // Refills the given entity in place instead of making a new one, reading the same columns.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setValue(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTimestamp(cursor.getLong(offset + 3));
        entity.setState(cursor.getInt(offset + 4));
        entity.setPlatform(cursor.getInt(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(UserPropertyEntity entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserPropertyEntity entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(UserPropertyEntity entity) {
        // False for an entity whose id is still null, such as one not yet inserted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
