/*
 * Loads, inserts and updates Svg2 rows through the SvgDao taken from the application's DAO session
 * at construction; a category's pictures come back in ascending id order.
 */
package app.repository;

import com.ixtafen.learn_to_draw.MyApplication;
import com.ixtafen.learn_to_draw.dao.SvgDao;

import app.model.Svg2;

import java.util.List;

public class SvgListRepository {

    private SvgDao svgDao;

    public SvgListRepository() {
        svgDao = MyApplication.getInstance().getDaoSession().getSvgDao();
    }

    public List loadSvgsByCategory(long categoryId) {
        return svgDao.queryBuilder()
                .where(SvgDao.Properties.CategoryId.eq(categoryId))
                .orderAsc(SvgDao.Properties.Id)
                .list();
    }

    public long insertSvg(Svg2 svg) {
        return svgDao.insert(svg);
    }

    public void updateSvg(Svg2 svg) {
        svgDao.update(svg);
    }

    public Svg2 loadSvg(long id) {
        return svgDao.load(id);
    }
}
