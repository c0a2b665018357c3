/*
 * Maps EventParamEntity objects to rows of the SQLite "event_param" table for greenDAO. Each row
 * keeps a text value, a long value and a double value side by side with a type number, the id and
 * name of its event, a state and a timestamp. createTable, bindValues and the readEntity pair all
 * walk the same ten columns in Properties order, so a column change must touch each of them. An
 * insert hands back the generated _id through updateKeyAfterInsert.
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

import app.event.entity.EventParamEntity;

/**
 * DAO for table "event_param": one row per parameter of a logged event.
 */
public class EventParamDao extends AbstractDao<EventParamEntity, Long> {

    public static final String TABLENAME = "event_param";

    /**
     * Ordinals 0 to 9 give each column's cursor position and must match the table's column order.
     */
    public static class Properties {
        /**
         * A boxed Long lets an entity have no key before insert. This is the primary key, stored as
         * "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        /**
         * The value columns and the event columns use snake_case names, unlike the upper-case
         * NAME, TYPE, STATE and TIMESTAMP.
         */
        public final static Property StrValue = new Property(2, String.class, "strValue", false, "str_value");
        /**
         * long_value and double_value are NOT NULL and map to primitives, so every row carries a
         * number in both.
         */
        public final static Property LongValue = new Property(3, long.class, "longValue", false, "long_value");
        public final static Property DoubleValue = new Property(4, double.class, "doubleValue", false, "double_value");
        public final static Property Type = new Property(5, int.class, "type", false, "TYPE");
        public final static Property State = new Property(6, int.class, "state", false, "STATE");
        public final static Property EventId = new Property(7, long.class, "eventId", false, "event_id");
        public final static Property EventName = new Property(8, String.class, "eventName", false, "event_name");
        public final static Property Timestamp = new Property(9, long.class, "timestamp", false, "TIMESTAMP");
    }

    public EventParamDao(DaoConfig config) {
        super(config);
    }

    public EventParamDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists turns the create into a no-op when event_param already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"event_param\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"NAME\" TEXT," +
                "\"str_value\" TEXT," +
                "\"long_value\" INTEGER NOT NULL ," +
                "\"double_value\" REAL NOT NULL ," +
                "\"TYPE\" INTEGER NOT NULL ," +
                "\"STATE\" INTEGER NOT NULL ," +
                "\"event_id\" INTEGER NOT NULL ," +
                "\"event_name\" TEXT," +
                "\"TIMESTAMP\" INTEGER NOT NULL );");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EventParamEntity entity) {
        // Clearing first keeps bindings from the last entity out. id, name, strValue and eventName
        // are bound only when non-null, so a null one goes in as NULL, and a null id makes SQLite
        // assign the next AUTOINCREMENT key.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        String strValue = entity.getStrValue();
        if (strValue != null) {
            stmt.bindString(3, strValue);
        }
        stmt.bindLong(4, entity.getLongValue());
        // bindDouble keeps the fraction for the REAL column; index 5 is ordinal 4 plus one.
        stmt.bindDouble(5, entity.getDoubleValue());
        stmt.bindLong(6, entity.getType());
        stmt.bindLong(7, entity.getState());
        stmt.bindLong(8, entity.getEventId());
        String eventName = entity.getEventName();
        if (eventName != null) {
            stmt.bindString(9, eventName);
        }
        // Example: a param with null strValue and eventName leaves indexes 3 and 9 unbound, so
        // those columns read back as null, while indexes 4 to 8 and 10 are always written.
        stmt.bindLong(10, entity.getTimestamp());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EventParamEntity entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the column at offset, null when the row has no _id.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public EventParamEntity readEntity(Cursor cursor, int offset) {
        // The key and the text columns are checked with isNull and become null; the NOT NULL
        // number columns are read straight into primitives.
        return new EventParamEntity(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.getLong(offset + 3),
                cursor.getDouble(offset + 4),
                cursor.getInt(offset + 5),
                cursor.getInt(offset + 6),
                cursor.getLong(offset + 7),
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
                cursor.getLong(offset + 9));
    }

    @Override
    public void readEntity(Cursor cursor, EventParamEntity entity, int offset) {
        // Fills an existing entity in place from the same ten columns, in the same order as the
        // constructor form.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStrValue(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLongValue(cursor.getLong(offset + 3));
        entity.setDoubleValue(cursor.getDouble(offset + 4));
        entity.setType(cursor.getInt(offset + 5));
        entity.setState(cursor.getInt(offset + 6));
        entity.setEventId(cursor.getLong(offset + 7));
        entity.setEventName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTimestamp(cursor.getLong(offset + 9));
    }

    @Override
    protected final Long updateKeyAfterInsert(EventParamEntity entity, long rowId) {
        // Stores the generated row id in the entity, after which hasKey is true for it.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(EventParamEntity entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(EventParamEntity entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
