/*
 * An ArrayList that makes removeAt public and adds opt, which returns null instead of throwing for
 * an out-of-range index.
 */
package com.ixtafen.util

open class OptList<T> : ArrayList<T> {
    constructor(size: Int) : super(size)
    constructor() : super()
    constructor(c: Collection<T>) : super(c)

    public override fun removeAt(index: Int): T = super.removeAt(index)
    fun opt(index: Int): T? = if (index in this.indices) get(index) else null
}
