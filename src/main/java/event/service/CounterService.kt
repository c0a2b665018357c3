package event.service

import com.ixtafen.event.database.dao.DaoSession

/**
 * Counter storage goes through the insert methods of BaseService.
 */
class CounterService(daoSession: DaoSession): BaseService(daoSession)
