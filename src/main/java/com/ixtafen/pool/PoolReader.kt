package com.ixtafen.pool

import app.listener.PoolListener
import state.value.StateValue

/**
 * The pool's holder for one key: the [StateValue] that produces the value, the levels and the dirty
 * flag its commit works with, flag bits the values set, and the listeners told of changes.
 * Flag 1 marks a fresh holder that no source has been attached to yet.
 */
class PoolReader(private val key: String) {
    private var flags = 1
    private var dirty = false
    private var level = 0
    private var pendingLevel = 0
    private var changes = 0
    private var tracking = false
    private var source: StateValue = StateValue().also { it.attach(this) }
    private val listeners = ArrayList<PoolListener>()

    /** What [StateValue.commit] tells: the first load and each real change. */
    interface Listener {
        fun onInitialized(holder: PoolReader, value: Any?)
        fun onChanged(holder: PoolReader, newValue: Any?, oldValue: Any?)
    }

    private val dispatcher = object : Listener {
        override fun onInitialized(holder: PoolReader, value: Any?) {
            listeners.toList().forEach { it.onBind(holder, value) }
        }

        override fun onChanged(holder: PoolReader, newValue: Any?, oldValue: Any?) {
            listeners.toList().forEach { it.onUpdate(holder, oldValue, newValue) }
        }
    }

    fun getKey(): String = key

    fun addFlag(flag: Int) {
        flags = flags or flag
    }

    fun hasFlag(flag: Int): Boolean = flags and flag == flag

    fun isDirty(): Boolean = dirty

    fun setDirty(dirty: Boolean) {
        this.dirty = dirty
    }

    fun getLevel(): Int = level

    fun setLevel(level: Int) {
        this.level = level
    }

    fun getPendingLevel(): Int = pendingLevel

    fun setPendingLevel(level: Int) {
        pendingLevel = level
    }

    /** Counts the commits that changed the value. */
    fun markChanged() {
        changes++
    }

    fun getListener(): Listener? = if (listeners.isEmpty()) null else dispatcher

    fun addListener(listener: PoolListener) {
        listeners.add(listener)
    }

    /** Attaches [value] as the source of this holder; the holder is no longer fresh. */
    fun setSource(value: StateValue) {
        flags = 0
        dirty = false
        level = 0
        pendingLevel = 0
        source = value
        value.attach(this)
    }

    /** A tracked holder loads its source again before each read. */
    fun setTracking(tracking: Boolean) {
        this.tracking = tracking
    }

    /** Lets the source read what it keeps (e.g. preferences) into its pending value. */
    fun prepare() {
        source.onLoad()
    }

    /** Sets [value] as pending at [level]; commits it at once when [commit] is true. */
    fun applyDefault(value: Any?, level: Int, commit: Boolean) {
        source.setPending(value, level)
        if (commit) source.commit()
    }

    /** Loads the source and commits what is pending. */
    fun load() {
        source.onLoad()
        source.commit()
    }

    /** Writes [value] over anything pending and commits it. */
    fun setValue(value: Any?) {
        source.setPending(value, maxOf(pendingLevel, WRITE_LEVEL))
        source.commit()
    }

    fun getValue(): Any? {
        if (tracking) load()
        return source.getValue()
    }

    fun getBoolean(): Boolean? = read { source.asBoolean() }

    fun getInt(): Int? = read { source.asInteger() }

    fun getLong(): Long? = read { source.asLong() }

    fun getFloat(): Float? = read { source.asFloat() }

    fun getDouble(): Double? = read { source.asDouble() }

    fun getString(): String? = read { source.asString() }

    private inline fun <T> read(get: () -> T): T {
        if (tracking) load()
        return get()
    }

    private companion object {
        /** Writes go in above the levels that loads and defaults use (100 to 200). */
        const val WRITE_LEVEL = 300
    }
}
