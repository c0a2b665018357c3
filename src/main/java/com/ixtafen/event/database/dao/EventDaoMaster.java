/*
 * Entry point to the event database at schema version 1: it registers the three DAO classes,
 * creates their tables and hands out DaoSession objects that share its database and per-DAO
 * configurations. The nested open helper creates every table when the database file is first
 * created; it is abstract, so a concrete subclass must be used to open the database.
 */
package com.ixtafen.event.database.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class EventDaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to the base master and to the open helper, so the helper opens the database at
     * the version the master expects.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        EventDao.createTable(db, ifNotExists);
        EventParamDao.createTable(db, ifNotExists);
        UserPropertyDao.createTable(db, ifNotExists);
    }

    public EventDaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public EventDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration fills daoConfigMap, which DaoSession reads by DAO class; a DAO left
        // out here makes the session constructor fail.
        registerDaoClass(EventDao.class);
        registerDaoClass(EventParamDao.class);
        registerDaoClass(UserPropertyDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Session scope means entities loaded through this session are cached for the life of the
        // session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class EventOpenHelper extends DatabaseOpenHelper {
        public EventOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
}
