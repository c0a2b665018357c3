/*
 * Opens the schema database through the generated helper. On every upgrade it migrates the
 * ImageDao table via DaoUtils.migrate, whatever the old and new version numbers are.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixtafen.learn_to_draw.dao.ImageDao;
import com.ixtafen.learn_to_draw.dao.SchemaDaoMaster;

import org.greenrobot.greendao.database.Database;

public class UpgradeHelper extends SchemaDaoMaster.SchemaOpenHelper {
	public UpgradeHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
		super(context, name, factory);
	}
	@Override
	public void onUpgrade(Database database, int oldVersion, int newVersion) {
		DaoUtils.migrate(database, ImageDao.class);
	}
}
