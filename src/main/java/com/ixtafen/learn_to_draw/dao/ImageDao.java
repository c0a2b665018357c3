/*
 * Maps Image objects to t_image rows for greenDAO: bindValues writes the seven fields to statement
 * parameters 1 to 7, readEntity reads them back from a cursor from a given offset, and
 * updateKeyAfterInsert stores the row id SQLite assigned. The picture id and update time are NOT
 * NULL longs. The four text fields can be null.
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

import app.model.Image;

/**
 * DAO for table "t_image": one saved artwork, its update time and the files of its layers.
 */
public class ImageDao extends AbstractDao<Image, Long> {

    public static final String TABLENAME = "t_image";

    /**
     * Ordinals give each column's cursor position and must match the table's column order.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Declared as primitive long, so it can never be null and matches the NOT NULL column
         * svg_id.
         */
        public final static Property SvgId = new Property(1, long.class, "svgId", false, "svg_id");
        public final static Property Name = new Property(2, String.class, "name", false, "name");
        public final static Property Path = new Property(3, String.class, "path", false, "path");
        public final static Property Thumbnail = new Property(4, String.class, "thumbnail", false, "thumbnail");
        public final static Property Data = new Property(5, String.class, "data", false, "data");
        public final static Property UpdateTime = new Property(6, long.class, "updateTime", false, "update_time");
    }

    public ImageDao(DaoConfig config) {
        super(config);
    }

    public ImageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With ifNotExists true, an existing table is left in place instead of making execSQL
        // fail.
        db.execSQL("CREATE TABLE " + constraint + "\"t_image\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"svg_id\" INTEGER NOT NULL ," +
                "\"name\" TEXT," +
                "\"path\" TEXT," +
                "\"thumbnail\" TEXT," +
                "\"data\" TEXT," +
                "\"update_time\" INTEGER NOT NULL );");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Image entity) {
        // Clearing first means a null text field goes in as NULL: an entity with only path set
        // leaves parameters 3, 5 and 6 as NULL rather than keeping a value from an earlier use of
        // the statement.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so on insert AUTOINCREMENT assigns the next row
        // id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The two NOT NULL long columns are bound without a check, so every row stores both.
        stmt.bindLong(2, entity.getSvgId());
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(4, path);
        }
        String thumbnail = entity.getThumbnail();
        if (thumbnail != null) {
            stmt.bindString(5, thumbnail);
        }
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(6, data);
        }
        stmt.bindLong(7, entity.getUpdateTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Image entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public Image readEntity(Cursor cursor, int offset) {
        Image entity = new Image();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Image entity, int offset) {
        // Columns follow the Properties order from offset: with offset 0, svg_id is column 1 and
        // update_time column 6. Text columns are checked for NULL first; the two long columns are
        // read directly because they are NOT NULL.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setSvgId(cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setThumbnail(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setData(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUpdateTime(cursor.getLong(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(Image entity, long rowId) {
        // Writes the new row id back, so an artwork inserted without an id has its key afterwards
        // and can be updated or deleted.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Image entity) {
        // Returns null both for a null entity and for one not yet inserted.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Image entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows existing artwork rows to be updated by key as well as inserted.
        return true;
    }
}
