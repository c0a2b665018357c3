/*
 * An Application base whose getResources returns a ResourcesX wrapping the application, created
 * lazily on the first call.
 */
package com.ixtafen.sdkx

import android.app.Application
import android.content.res.Resources

@InternalApi
open class AppX : Application() {
    private val resourcesX: ResourcesX by lazy {
        ResourcesX(this)
    }

    override fun getResources(): Resources {
        return resourcesX
    }
}
