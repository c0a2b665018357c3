package com.ixtafen.policy.util

import com.ixtafen.policy.EwPolicySDK.AuthMode
import prefs.MemoryBitFlags

/**
 * In-memory copy of the saved policy flags (bit 1 agreed, bit 4 sex known, bit 8 privacy dialog
 * shown) and the current auth mode. The holder sees a saved record only after it is copied in.
 */
internal object AuthStateManager {
    private val holder = MemoryBitFlags()
    @Volatile
    private var mode = AuthMode.UnAuth

    fun stateHolder(): MemoryBitFlags = holder

    /** The same holder; `copyFrom` a record after saving it so the holder sees the change. */
    fun getStateStore(): MemoryBitFlags = holder

    fun setMode(mode: AuthMode) {
        this.mode = mode
    }

    fun currentMode(): AuthMode = mode
}
