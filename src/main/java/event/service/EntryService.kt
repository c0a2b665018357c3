package event.service

import com.ixtafen.event.database.dao.DaoSession

/**
 * Entry storage goes through the insert methods of BaseService.
 */
class EntryService(daoSession: DaoSession): BaseService(daoSession)
