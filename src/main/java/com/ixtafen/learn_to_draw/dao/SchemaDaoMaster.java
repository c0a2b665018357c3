package com.ixtafen.learn_to_draw.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Entry point for the app's schema: it holds the database and the DAO configs each session clones.
 */
public class SchemaDaoMaster extends AbstractDaoMaster {
    /**
     * Version 2: databases of version 1 are upgraded by {@code app.database.UpgradeHelper}.
     */
    public static final int SCHEMA_VERSION = 2;

    /** Creates the tables of all four DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        ImageDao.createTable(db, ifNotExists);
        SvgDao.createTable(db, ifNotExists);
        CategoryDao.createTable(db, ifNotExists);
        ColorDao.createTable(db, ifNotExists);
    }

    public SchemaDaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public SchemaDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(ImageDao.class);
        registerDaoClass(SvgDao.class);
        registerDaoClass(CategoryDao.class);
        registerDaoClass(ColorDao.class);
    }

    @Override
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates all tables on a new database; upgrades are left to the subclass.
     */
    public static abstract class SchemaOpenHelper extends DatabaseOpenHelper {
        public SchemaOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
}
