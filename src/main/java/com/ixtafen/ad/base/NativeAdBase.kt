package com.ixtafen.ad.base

/**
 * Base of native ads held by [AdBuilder]; no native format is built yet.
 */
abstract class NativeAdBase
