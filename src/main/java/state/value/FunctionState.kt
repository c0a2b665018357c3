package state.value

import com.ixtafen.pool.PoolReader
import com.ixtafen.pool.StatePool

/** Getter-only value that is recomputed on every read. */
class FunctionState(getValue: (PoolReader) -> Any?) : StateValue() {
    private val loader = getValue

    /**
     * The loader runs on every read; nothing is cached.
     */
    override fun getValue(): Any? = loader(StatePool.getReader())

    override fun attach(stateValue: PoolReader) {
        super.attach(stateValue)
        stateValue.addFlag(4)
    }
}
