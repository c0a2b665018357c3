package com.ixtafen.sdkx

private var adsComponent: AdsComponent? = null

/**
 * Read once on first access; injecting a component after that point has no effect on this value.
 */
val ads: AdsComponent by lazy {
  adsComponent ?: object : AdsComponent {}
}

private var sdkXComponent: SdkXComponent? = null

/**
 * Get the SdkX component. When a component has been injected, it is returned,
 * otherwise a default implementation.
 */
val sdkX: SdkXComponent by lazy {
  sdkXComponent ?: object : SdkXComponent {}
}

@InternalApi
fun injectAdsComponent(adsComponent: AdsComponent) {
  // Must run before the first read of ads, otherwise the default object is kept.
  com.ixtafen.sdkx.adsComponent = adsComponent
}

@InternalApi
fun injectSdkXComponent(sdkXComponent: SdkXComponent) {
  com.ixtafen.sdkx.sdkXComponent = sdkXComponent
}
