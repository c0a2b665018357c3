/*
 * Calls the wrapped function with the pool's context on every read. getValue and the inherited
 * as-conversions therefore reflect the function's current result, not a committed value.
 */
package state.value

import android.content.Context
import com.ixtafen.pool.PoolReader
import com.ixtafen.pool.StatePool

/** Getter-only value that is recomputed on every read. */
class FunctionState<T>(getValue: (Context?) -> T?) : StateValue() {
    private val loader = getValue

    override fun getValue(): Any? = loader(StatePool.getContext())

    override fun attach(stateValue: PoolReader) {
        super.attach(stateValue)
        stateValue.addFlag(4)
    }
}
