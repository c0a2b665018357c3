/*
 * Reads and writes Image rows through the ImageDao taken from the application's DAO session when
 * the repository is constructed, so the application instance and its session must exist before
 * that.
 */
package app.repository;

import com.ixtafen.learn_to_draw.MyApplication;
import com.ixtafen.learn_to_draw.dao.ImageDao;

import app.model.Image;

import java.util.List;

public class ArtworkRepository {

    private ImageDao imageDao;

    public ArtworkRepository() {
        imageDao = MyApplication.getInstance().getDaoSession().getImageDao();
    }

    public void updateImage(Image image) {
        imageDao.update(image);
    }

    public Image loadImage(long id) {
        return imageDao.load(id);
    }

    public long insertImage(Image image) {
        return imageDao.insert(image);
    }


    public List loadImages(){
        return imageDao.queryBuilder().orderDesc(ImageDao.Properties.UpdateTime).list();
    }

    /**
     * Rows with this svgId are sorted by updateTime, newest first, and cut to one, so unique()
     * sees at most one row.
     */
    public Image findImageBySvgId(long svgId){
        return imageDao.queryBuilder().where(ImageDao.Properties.SvgId.eq(svgId)).limit(1).orderDesc(ImageDao.Properties.UpdateTime).unique();
    }

    public void deleteImage(Image image){
        imageDao.delete(image);
    }

}
