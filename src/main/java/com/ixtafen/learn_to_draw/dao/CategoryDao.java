/*
 * Maps Category objects to t_category rows for greenDAO: bindValues writes the four fields to
 * statement parameters 1 to 4, readEntity reads them back from a cursor from a given offset, and
 * updateKeyAfterInsert stores the row id SQLite assigned. Parameters count from 1, while ordinals
 * and cursor offsets count from 0.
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

import app.model.Category;

/**
 * DAO for table "t_category": one category of pictures with its names in three languages.
 */
public class CategoryDao extends AbstractDao<Category, Long> {

    public static final String TABLENAME = "t_category";

    /**
     * Ordinals give each column's cursor position and must match the table's column order.
     */
    public static class Properties {
        /**
         * The true flag marks the primary key, stored in the column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PrimaryText = new Property(1, String.class, "primaryText", false, "primary_text");
        public final static Property SecondaryText = new Property(2, String.class, "secondaryText", false, "secondary_text");
        public final static Property TertiaryText = new Property(3, String.class, "tertiaryText", false, "tertiary_text");
    }

    public CategoryDao(DaoConfig config) {
        super(config);
    }

    public CategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, running this on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"t_category\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"primary_text\" TEXT," +
                "\"secondary_text\" TEXT," +
                "\"tertiary_text\" TEXT);");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Category entity) {
        // Clearing first means a null field goes in as NULL instead of a value left over from an
        // earlier use of the statement.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so on insert AUTOINCREMENT picks the next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String primaryText = entity.getPrimaryText();
        if (primaryText != null) {
            stmt.bindString(2, primaryText);
        }
        String secondaryText = entity.getSecondaryText();
        if (secondaryText != null) {
            stmt.bindString(3, secondaryText);
        }
        String tertiaryText = entity.getTertiaryText();
        if (tertiaryText != null) {
            stmt.bindString(4, tertiaryText);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Category entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public Category readEntity(Cursor cursor, int offset) {
        Category entity = new Category();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Category entity, int offset) {
        // Columns follow the Properties order from offset: with offset 4, _id is read at 4 and
        // tertiary_text at 7; each may be NULL.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setPrimaryText(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSecondaryText(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTertiaryText(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(Category entity, long rowId) {
        // Gives a newly inserted entity the key SQLite chose, so later updates and deletes can
        // find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Category entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Category entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows existing rows to be updated by key, not only inserted.
        return true;
    }
}
