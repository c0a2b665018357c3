package app.database;

import com.ixtafen.learn_to_draw.dao.DaoSession;

/**
 * The app's DaoSession for the repositories. The application sets it once its database is open
 * ({@code MyApplication.initDatabase}); until then it is null.
 */
public abstract class AppDatabase {
    private static DaoSession daoSession;

    public static DaoSession getDaoSession() {
        return daoSession;
    }

    public static void setDaoSession(DaoSession session) {
        daoSession = session;
    }
}
