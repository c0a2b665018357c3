/*
 * A function object that does nothing, used as safeRun's default fallback.
 */
package com.ixtafen.ads

internal object NoOpAction : () -> Unit {
    override fun invoke() {}
}
