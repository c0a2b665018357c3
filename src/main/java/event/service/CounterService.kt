/*
 * Binds BaseService to EventParamEntity, so its inserts use that entity's DAO.
 */
package event.service

import app.event.entity.EventParamEntity
import com.ixtafen.event.database.dao.DaoSession

class CounterService(daoSession: DaoSession): BaseService<EventParamEntity>(daoSession)
