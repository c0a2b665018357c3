/*
 * Maps Svg2 entities to rows of the t_svg table and back for greenDAO. createTable builds nine
 * columns in the order that the Properties ordinals give. bindValues fills an insert or update
 * statement from an entity, and readEntity reads a cursor row in that same order. After an insert,
 * updateKeyAfterInsert writes the new row id into the entity, so getKey and hasKey see it from
 * then on.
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

import app.model.Svg2;

/**
 * DAO for table "t_svg": one picture template of a category and the path of its SVG asset.
 */
public class SvgDao extends AbstractDao<Svg2, Long> {

    public static final String TABLENAME = "t_svg";

    /**
     * Ordinals give each column's cursor position and must match the table's column order.
     */
    public static class Properties {
        /**
         * Id is the only nullable numeric column: binding no id lets SQLite's AUTOINCREMENT choose
         * the key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Primitive types (long, int) match NOT NULL columns; String properties match the columns
         * that may hold NULL.
         */
        public final static Property CategoryId = new Property(1, long.class, "categoryId", false, "category_id");
        public final static Property Title = new Property(2, String.class, "title", false, "title");
        public final static Property Width = new Property(3, int.class, "width", false, "width");
        public final static Property Height = new Property(4, int.class, "height", false, "height");
        public final static Property PageCount = new Property(5, int.class, "pageCount", false, "page_count");
        public final static Property Path = new Property(6, String.class, "path", false, "path");
        public final static Property Free = new Property(7, int.class, "free", false, "free");
        public final static Property Num = new Property(8, int.class, "num", false, "num");
    }

    public SvgDao(DaoConfig config) {
        super(config);
    }

    public SvgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With ifNotExists false the statement fails if t_svg already exists; SchemaDaoMaster's
        // SchemaOpenHelper.onCreate passes false on a new database.
        db.execSQL("CREATE TABLE " + constraint + "\"t_svg\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"category_id\" INTEGER NOT NULL ," +
                "\"title\" TEXT," +
                "\"width\" INTEGER NOT NULL ," +
                "\"height\" INTEGER NOT NULL ," +
                "\"page_count\" INTEGER NOT NULL ," +
                "\"path\" TEXT," +
                "\"free\" INTEGER NOT NULL ," +
                "\"num\" INTEGER NOT NULL );");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Svg2 entity) {
        // Statements are reused, so the bindings are cleared first; otherwise a null id, title or
        // path would keep the previous entity's value instead of NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // Statement slots are 1-based, so ordinal n binds to slot n+1: for example, CategoryId
            // (ordinal 1) goes to slot 2 and Num (ordinal 8) to slot 9.
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getCategoryId());
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
        stmt.bindLong(4, entity.getWidth());
        stmt.bindLong(5, entity.getHeight());
        stmt.bindLong(6, entity.getPageCount());
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(7, path);
        }
        stmt.bindLong(8, entity.getFree());
        stmt.bindLong(9, entity.getNum());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Svg2 entity) {
        // Wraps the platform statement so that both overloads share one binding path.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, so it is read at offset itself; NULL
        // reads as a null key.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public Svg2 readEntity(Cursor cursor, int offset) {
        Svg2 entity = new Svg2();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Svg2 entity, int offset) {
        // Column k of the entity is read at offset + k, so the same code works when the entity
        // starts partway through a row; with offset 0, title comes from column 2.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setCategoryId(cursor.getLong(offset + 1));
        // Only the nullable columns are checked with isNull; the NOT NULL int and long columns are
        // read directly.
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setWidth(cursor.getInt(offset + 3));
        entity.setHeight(cursor.getInt(offset + 4));
        entity.setPageCount(cursor.getInt(offset + 5));
        entity.setPath(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFree(cursor.getInt(offset + 7));
        entity.setNum(cursor.getInt(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(Svg2 entity, long rowId) {
        // The row id that SQLite returns from the insert becomes the entity's id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Svg2 entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Svg2 entity) {
        // Unlike getKey, this dereferences entity, so it must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
