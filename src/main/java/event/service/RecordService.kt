/*
 * Binds BaseService to UserPropertyEntity, so its inserts use that entity's DAO.
 */
package event.service

import app.event.entity.UserPropertyEntity
import com.ixtafen.event.database.dao.DaoSession

class RecordService(daoSession: DaoSession): BaseService<UserPropertyEntity>(daoSession)
