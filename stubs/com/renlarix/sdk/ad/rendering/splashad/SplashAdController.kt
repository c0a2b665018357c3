// Stand-in for the renlarix ad SDK's splash controller (not served by any registry): holds the
// splash web view.
package com.renlarix.sdk.ad.rendering.splashad

import android.webkit.WebView

/** Controls one splash ad; [webView] renders it. */
class SplashAdController(val webView: WebView)
