package com.ixtafen.pool

import state.value.StateValue
import java.util.concurrent.ConcurrentHashMap

/**
 * A pool of its own whose holders take their source from [create], e.g. values kept in one
 * preferences file.
 */
abstract class PoolEditor {
    private val readers = ConcurrentHashMap<String, PoolReader>()

    abstract fun create(key: String): StateValue

    /** The holder of [key]; with [load] its source is loaded and committed first. */
    fun getState(key: String, load: Boolean): PoolReader {
        val reader = readers.getOrPut(key) { PoolReader(key).also { it.setSource(create(key)) } }
        if (load) reader.load()
        return reader
    }

    fun put(key: String, value: Any?) {
        getState(key, true).setValue(value)
    }
}
