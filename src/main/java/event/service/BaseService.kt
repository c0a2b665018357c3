/*
 * Gives each entity service insert operations on the greenDAO DAO chosen by the subclass's entity
 * type.
 */
package event.service

import com.ixtafen.event.database.dao.DaoSession
import java.lang.reflect.ParameterizedType
import org.greenrobot.greendao.AbstractDao

abstract class BaseService<T>(daoSession: DaoSession) {
    @Suppress("UNCHECKED_CAST")
    private val dao: AbstractDao<Any, Any> = daoSession.getDao(entityClass) as AbstractDao<Any, Any>

    // Entity class is taken from the subclass's first generic type argument
    @Suppress("UNCHECKED_CAST")
    private val entityClass: Class<Any> get() =
        ((javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<Any>)

    fun insertOrReplace(entry: Any): Long {
        // Returns the row id that greenDAO reports for the inserted or replaced row.
        return dao.insertOrReplace(entry)
    }

    fun insertAll(entities: Iterable<Any>) {
        // All entities are written in a single transaction.
        dao.insertInTx(entities)
    }
}
