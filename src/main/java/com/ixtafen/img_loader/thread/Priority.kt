package com.ixtafen.img_loader.thread

/**
 * How soon a queued task runs: a higher [value] is taken first; among equals, [order] true runs the
 * older task first.
 */
enum class Priority(val value: Int, val order: Boolean) {
    RUN_NOW(100, true)
}
