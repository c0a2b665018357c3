package com.ixtafen.sdkx

/**
 * How a shown ad ended: REWARD only when the user earned the reward.
 */
enum class AdResult {
    FAIL, COMPLETE, REWARD
}
