/*
 * Each slot holds a committed value and a pending one. setPending stores a candidate with a level
 * and rejects any level below the current pending level. commit then publishes the candidate as a
 * first initialization, a change or no change, calling onCommit for subclass persistence and the
 * holder's listener. attach must run before anything that touches stateHolder.
 */
package state.value

import com.ixtafen.pool.PoolReader

/**
 * One slot inside a pooled state object. StateValue keeps both the committed value and the
 * pending value that [commit] moves into place.
 */
open class StateValue {
    private var value: Any? = null
    private var pendingValue: Any? = null

    /**
     * Because this is lateinit, using stateHolder before attach throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _stateValue: PoolReader
    val stateHolder: PoolReader
        get() = _stateValue
    open fun getValue(): Any? = value
    /**
     * Bypasses an overridden getValue, so the elapsed-time states can add live seconds to the
     * stored count without recursing.
     */
    protected fun rawValue(): Any? = value

    open fun asBoolean(): Boolean? {
        val v = getValue()
        return if (v is Boolean) v else null
    }

    open fun asDouble(): Double? {
        val v = getValue()
        return if (v is Double) v else null
    }

    open fun asFloat(): Float? {
        val v = getValue()
        return if (v is Float) v else null
    }

    open fun asInteger(): Int? {
        val v = getValue()
        return if (v is Int) v else null
    }

    open fun asLong(): Long? {
        val v = getValue()
        return if (v is Long) v else null
    }

    open fun asString(): String? {
        val v = getValue()
        return if (v is String) v else null
    }

    /**
     * Copies both values but not the holder, its levels or its flags.
     */
    open fun copyFrom(vh: StateValue) {
        this.value = vh.value
        this.pendingValue = vh.pendingValue
    }

    open fun attach(stateValue: PoolReader) {
        _stateValue = stateValue
    }

    open fun onLoad() {}
    open fun onCommit() {}

    /**
     * A clean state returns true without touching the value or the levels.
     */
    open fun commit(): Boolean { // 提交更改
        if (!stateHolder.isDirty()) {
            return true
        }
        val current = pendingValue

        val lession = stateHolder.getPendingLevel()
        val oldValue = value
        // A null pending value clears the value and lets onCommit persist the removal. No listener
        // is called.
        if (current == null) {
            stateHolder.setLevel(lession)
            value = null
            onCommit()
            stateHolder.setDirty(false)
            return true
        }
        // First initialization happens when the current level is at most 100 and the pending level
        // is under 200, for example level 100 with pending 150. onInitialized fires instead of
        // onChanged, and both levels are then raised to 200, so later setPending calls below 200
        // are dropped.
        if (stateHolder.getLevel() <= 100 && lession < 200) {
            stateHolder.markChanged()
            stateHolder.setLevel(lession)
            value = current
            pendingValue = current
            onCommit()
            val handler = stateHolder.getListener()
            handler?.onInitialized(stateHolder, current)
            stateHolder.setLevel(200)
            stateHolder.setPendingLevel(200)
            stateHolder.setDirty(false)
            return true
        }
        // Compares with equals. A different value fires onChanged with the old value.
        if (oldValue != current) {
            stateHolder.markChanged()
            stateHolder.setLevel(lession)
            value = current
            pendingValue = current
            onCommit()
            val handler = stateHolder.getListener()
            handler?.onChanged(stateHolder, current, oldValue)
            stateHolder.setDirty(false)
            return true
        }
        // An equal value updates the level without calling a listener. This is the only case where
        // commit returns false.
        stateHolder.setLevel(lession)
        stateHolder.setDirty(false)
        return false
    }

    /**
     * Stores [value] as pending and marks the state dirty.
     *
     * @param lession Ignored if lower than the current pending level.
     */

    open fun setPending(value: Any?, lession: Int) {
        // An equal level overwrites the pending value. With pending level 400, setPending(x, 200)
        // is ignored, while another call at 400 replaces it.
        if (lession < stateHolder.getPendingLevel()) {
            return
        }
        stateHolder.setPendingLevel(lession)
        this.pendingValue = value

        stateHolder.setDirty(true)
    }
}
