package com.ixtafen.sdkx

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources

/**
 * The resources [AppX] and the ActivityX classes hand out: those of the base context (the wrapper's
 * own getResources returns this object), with its assets, metrics and configuration.
 */
@Suppress("DEPRECATION")
@InternalApi
class ResourcesX(context: Context) : Resources(
    base(context).assets,
    base(context).displayMetrics,
    base(context).configuration,
)

private fun base(context: Context): Resources =
    ((context as? ContextWrapper)?.baseContext ?: context).resources
