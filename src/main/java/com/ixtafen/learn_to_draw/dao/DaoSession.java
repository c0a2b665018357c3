/*
 * Builds one greenDAO session over an open database. For each of the four DAOs it copies the
 * shared config from the map, gives the copy an identity scope of the requested type, creates the
 * DAO bound to this session and registers it under its entity class. The getters hand out these
 * four DAOs.
 */
package com.ixtafen.learn_to_draw.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import app.model.Category;
import app.model.Color2;
import app.model.Image;
import app.model.Svg2;

/**
 * The app's session: saved artworks, picture templates, categories and palette colours. Each
 * session holds its own copy of the DAO configs.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig imageDaoConfig;
    private final DaoConfig svgDaoConfig;
    private final DaoConfig categoryDaoConfig;
    private final DaoConfig colorDaoConfig;

    private final ImageDao imageDao;
    private final SvgDao svgDao;
    private final CategoryDao categoryDao;
    private final ColorDao colorDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map needs a config for each DAO class used here; a missing one makes get return null
        // and clone throw NullPointerException. Cloning keeps this session's identity scope off
        // the shared config.
        imageDaoConfig = daoConfigMap.get(ImageDao.class).clone();
        imageDaoConfig.initIdentityScope(type);

        svgDaoConfig = daoConfigMap.get(SvgDao.class).clone();
        svgDaoConfig.initIdentityScope(type);

        categoryDaoConfig = daoConfigMap.get(CategoryDao.class).clone();
        categoryDaoConfig.initIdentityScope(type);

        colorDaoConfig = daoConfigMap.get(ColorDao.class).clone();
        colorDaoConfig.initIdentityScope(type);

        imageDao = new ImageDao(imageDaoConfig, this);
        svgDao = new SvgDao(svgDaoConfig, this);
        categoryDao = new CategoryDao(categoryDaoConfig, this);
        colorDao = new ColorDao(colorDaoConfig, this);

        // Registering keys each DAO by entity class, so session-level calls such as insert(entity)
        // or load(Image.class, key) reach the matching DAO.
        registerDao(Image.class, imageDao);
        registerDao(Svg2.class, svgDao);
        registerDao(Category.class, categoryDao);
        registerDao(Color2.class, colorDao);
    }

    public ImageDao getImageDao() {
        return imageDao;
    }

    public SvgDao getSvgDao() {
        return svgDao;
    }

    public CategoryDao getCategoryDao() {
        return categoryDao;
    }

    public ColorDao getColorDao() {
        return colorDao;
    }
}
