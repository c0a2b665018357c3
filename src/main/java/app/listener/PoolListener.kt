/*
 * Callbacks for a PoolReader value; only onUpdate must be implemented.
 */
package app.listener

import com.ixtafen.pool.PoolReader

interface PoolListener {

    fun onBind(target: PoolReader, value: Any?) {
    }

    fun onUnbind(target: PoolReader, value: Any?) {
    }

    fun onUpdate(target: PoolReader, oldValue: Any?, newValue: Any?)
}
