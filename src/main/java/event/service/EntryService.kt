/*
 * Binds BaseService to EventEntity, so its inserts use that entity's DAO.
 */
package event.service

import app.event.entity.EventEntity
import com.ixtafen.event.database.dao.DaoSession

class EntryService(daoSession: DaoSession): BaseService<EventEntity>(daoSession)
