package com.ixtafen.sdkx

/**
 * Marks members meant for the sdkX modules themselves, not for apps.
 */
annotation class InternalApi
