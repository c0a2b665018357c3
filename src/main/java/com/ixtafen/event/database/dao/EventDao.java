/*
 * Maps EventEntity objects to rows of the SQLite "event" table for greenDAO. createTable builds
 * the schema, bindValues fills an insert or update statement from an entity, and the two
 * readEntity forms rebuild an entity from a cursor row. Four positions must stay in step for every
 * column: the Properties ordinal, the order in createTable, the bind index (the ordinal plus one)
 * and the cursor offset added to the start column. After an insert, updateKeyAfterInsert stores
 * the new row id in the entity.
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

import app.event.entity.EventEntity;

/**
 * DAO for table "event": one row per logged event.
 */
public class EventDao extends AbstractDao<EventEntity, Long> {

    public static final String TABLENAME = "event";

    /**
     * Ordinals give each column's cursor position and must match the table's column order.
     */
    public static class Properties {
        /**
         * Id is a boxed Long so an unsaved entity can hold null; Name is the only other column
         * that may hold NULL.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Timestamp = new Property(2, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property State = new Property(3, int.class, "state", false, "STATE");
        public final static Property Platform = new Property(4, int.class, "platform", false, "PLATFORM");
    }

    public EventDao(DaoConfig config) {
        super(config);
    }

    public EventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing on an existing table instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"event\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"NAME\" TEXT," +
                "\"TIMESTAMP\" INTEGER NOT NULL ," +
                "\"STATE\" INTEGER NOT NULL ," +
                "\"PLATFORM\" INTEGER NOT NULL );");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EventEntity entity) {
        // Cleared so that no value from the previous entity stays bound. A null id or name is then
        // left unbound and stored as NULL, which on insert lets SQLite pick the AUTOINCREMENT key.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        // Primitive fields are always bound, e.g. Timestamp (ordinal 2) at index 3.
        stmt.bindLong(3, entity.getTimestamp());
        stmt.bindLong(4, entity.getState());
        stmt.bindLong(5, entity.getPlatform());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EventEntity entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public EventEntity readEntity(Cursor cursor, int offset) {
        // Columns are read from offset on in ordinal order, so for a row starting at offset 0, _id
        // is column 0 and PLATFORM is column 4.
        return new EventEntity(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.getLong(offset + 2),
                cursor.getInt(offset + 3),
                cursor.getInt(offset + 4));
    }

    @Override
    public void readEntity(Cursor cursor, EventEntity entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTimestamp(cursor.getLong(offset + 2));
        entity.setState(cursor.getInt(offset + 3));
        entity.setPlatform(cursor.getInt(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(EventEntity entity, long rowId) {
        // Copies the generated row id back, so hasKey is true for the entity afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(EventEntity entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(EventEntity entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
