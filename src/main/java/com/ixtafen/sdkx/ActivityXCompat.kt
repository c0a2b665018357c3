/*
 * An AppCompatActivity base whose getResources returns a ResourcesX wrapping this activity,
 * created lazily on the first call.
 */
package com.ixtafen.sdkx

import android.content.res.Resources
import androidx.appcompat.app.AppCompatActivity

@InternalApi
open class ActivityXCompat : AppCompatActivity() {
    private val resourcesX: ResourcesX by lazy {
        ResourcesX(this)
    }

    override fun getResources(): Resources {
        return resourcesX
    }
}
