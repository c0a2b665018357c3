/*
 * Maps Color2 objects to t_color rows for greenDAO: bindValues writes id, colour value and palette
 * type to parameters 1 to 3, readEntity reads them from the cursor from a given offset, and
 * updateKeyAfterInsert stores the id SQLite assigned. Only the id can be null; both value columns
 * are NOT NULL integers.
 */
package com.ixtafen.learn_to_draw.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import app.model.Color2;

/**
 * DAO for table "t_color": one palette colour (colorIndex holds the ARGB value) and its palette type.
 */
public class ColorDao extends AbstractDao<Color2, Long> {

    public static final String TABLENAME = "t_color";

    /**
     * Ordinals give each column's cursor position and must match the table's column order.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * An ARGB colour with full alpha is a negative int: opaque black 0xFF000000 is stored as
         * -16777216, and getInt returns the same 32-bit value, so alpha survives.
         */
        public final static Property ColorIndex = new Property(1, int.class, "colorIndex", false, "color_index");
        public final static Property ColorType = new Property(2, int.class, "colorType", false, "color_type");
    }

    public ColorDao(DaoConfig config) {
        super(config);
    }

    public ColorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With ifNotExists true, an existing table is left as it is instead of causing an error.
        db.execSQL("CREATE TABLE " + constraint + "\"t_color\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"color_index\" INTEGER NOT NULL ," +
                "\"color_type\" INTEGER NOT NULL );");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Color2 entity) {
        // Clearing first keeps a previous binding of parameter 1 from carrying over when this
        // entity's id is null.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The NOT NULL columns are bound without a null check, so every row has a value for both.
        stmt.bindLong(2, entity.getColorIndex());
        stmt.bindLong(3, entity.getColorType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Color2 entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public Color2 readEntity(Cursor cursor, int offset) {
        Color2 entity = new Color2();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Color2 entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        // The value columns are NOT NULL, so getInt is used without the isNull check that the id
        // needs.
        entity.setColorIndex(cursor.getInt(offset + 1));
        entity.setColorType(cursor.getInt(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(Color2 entity, long rowId) {
        // Called after insert with the new row id, so the entity carries its key from then on.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Color2 entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Color2 entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
