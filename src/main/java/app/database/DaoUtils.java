package app.database;

import android.database.Cursor;
import android.text.TextUtils;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Schema upgrades: a DAO's table is built again from its current form, and the rows it held are
 * copied into the columns both forms share.
 */
public abstract class DaoUtils {

    public static void migrate(Database db, Class<? extends AbstractDao<?, ?>> daoClass) {
        DaoConfig config = new DaoConfig(db, daoClass);
        String table = "\"" + config.tablename + "\"";
        String temp = "\"" + config.tablename + "_temp\"";
        List<String> oldColumns = columnsOf(db, table);
        // A missing table reports no columns, so nothing is renamed and only the new table is
        // created.
        if (!oldColumns.isEmpty()) {
            db.execSQL("ALTER TABLE " + table + " RENAME TO " + temp);
        }
        // Passing false means no IF NOT EXISTS, which works only because the old table was renamed
        // away first.
        try {
            daoClass.getMethod("createTable", Database.class, boolean.class).invoke(null, db, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (oldColumns.isEmpty()) {
            return;
        }
        // Only columns in both forms are copied, so columns dropped from the entity lose their
        // data.
        List<String> kept = new ArrayList<>();
        for (String column : config.allColumns) {
            if (oldColumns.contains(column)) {
                kept.add("\"" + column + "\"");
            }
        }
        String columns = TextUtils.join(",", kept);
        db.execSQL("INSERT INTO " + table + " (" + columns + ") SELECT " + columns + " FROM " + temp);
        db.execSQL("DROP TABLE " + temp);
    }

    private static List<String> columnsOf(Database db, String table) {
        List<String> columns = new ArrayList<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            while (cursor.moveToNext()) {
                // Column 1 of each table_info row holds the column's name.
                columns.add(cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
        return columns;
    }
}
