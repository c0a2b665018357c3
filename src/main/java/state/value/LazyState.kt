/*
 * Runs its loader once, on the first getValue, with the pool's context and caches the result. A
 * null result is cached as well, because loaded is set either way, so the loader never runs again.
 */
package state.value

import android.content.Context
import com.ixtafen.pool.PoolReader
import com.ixtafen.pool.StatePool

class LazyState<T> private constructor(
    private val loadValue: ((Context?) -> T?)?,
    private var value2: Any?
) : StateValue() {
    private var loaded = false

    /**
     * The public constructor starts with no cached value and always supplies a loader.
     */
    constructor(loadValue: (Context?) -> T?) : this(loadValue, null)

    override fun getValue(): Any? {
        if (!loaded) {
            value2 = loadValue?.invoke(StatePool.getContext())
            loaded = true
        }
        return value2
    }

    override fun attach(stateValue: PoolReader) {
        super.attach(stateValue)
        stateValue.addFlag(8)
    }
}
