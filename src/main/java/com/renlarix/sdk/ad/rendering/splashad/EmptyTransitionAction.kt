package com.renlarix.sdk.ad.rendering.splashad

/** Transition action that does nothing. */
internal object EmptyTransitionAction : () -> Unit {
    /**
     * Deliberately empty, for when no transition work is required.
     */
    override fun invoke() {}
}
