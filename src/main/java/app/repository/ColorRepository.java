/*
 * Keeps lists of colors by type through ColorDao: a type's list can be read in id order, replaced
 * whole, or have one entry's value changed.
 */
package app.repository;

import com.ixtafen.learn_to_draw.MyApplication;
import com.ixtafen.learn_to_draw.dao.ColorDao;

import app.model.Color2;

import java.util.List;

public class ColorRepository {

    private ColorDao colorDao;

    public ColorRepository() {
        colorDao = MyApplication.getInstance().getDaoSession().getColorDao();
    }

    public List queryColorsByType(int type) {
        return colorDao.queryBuilder().where(ColorDao.Properties.ColorType.eq(type)).orderAsc(ColorDao.Properties.Id).list();
    }

    public void replaceColors(int[] defaultColors, int type) {
        // Raw SQL first clears every row of this type. The inserts that follow are separate calls,
        // so a failure partway leaves only part of the new list, and an empty array leaves the
        // type with no rows.
        colorDao.getDatabase().execSQL("delete from t_color where color_type=?", new Integer[]{type});
        for (int i = 0; i < defaultColors.length; i++) {
            Color2 color = new Color2();
            color.setColorIndex(defaultColors[i]);
            color.setColorType(type);
            colorDao.insert(color);
        }
    }

    public void updateColorIndex(int type, long colorId, int newIndex) {
        // Matches both id and type, so an id that belongs to another type is left alone.
        Color2 color = colorDao.queryBuilder().where(ColorDao.Properties.Id.eq(colorId), ColorDao.Properties.ColorType.eq(type)).unique();
        if (color == null) {
            return;
        }
        color.setColorIndex(newIndex);
        colorDao.update(color);
    }

}
