/*
 * Builds one database session that owns a DAO for each of the three entity kinds. For each DAO
 * class the constructor clones the configuration the master registered, gives the copy an identity
 * scope of the requested type, builds the DAO from it, and registers the DAO under its entity
 * class so the session can look it up by entity type.
 */
package com.ixtafen.event.database.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import app.event.entity.EventEntity;
import app.event.entity.EventParamEntity;
import app.event.entity.UserPropertyEntity;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig eventConfig;
    private final DaoConfig eventParamConfig;
    private final DaoConfig userPropertyConfig;

    private final EventDao eventDao;
    private final EventParamDao eventParamDao;
    private final UserPropertyDao userPropertyDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from the master's shared map, so
        // sessions from one master do not share cached entities; if EventDao was never registered,
        // get returns null and clone throws.
        eventConfig = daoConfigMap.get(EventDao.class).clone();
        eventConfig.initIdentityScope(type);

        eventParamConfig = daoConfigMap.get(EventParamDao.class).clone();
        eventParamConfig.initIdentityScope(type);

        userPropertyConfig = daoConfigMap.get(UserPropertyDao.class).clone();
        userPropertyConfig.initIdentityScope(type);

        eventDao = new EventDao(eventConfig, this);
        eventParamDao = new EventParamDao(eventParamConfig, this);
        userPropertyDao = new UserPropertyDao(userPropertyConfig, this);

        registerDao(EventEntity.class, eventDao);
        registerDao(EventParamEntity.class, eventParamDao);
        registerDao(UserPropertyEntity.class, userPropertyDao);
    }

}
