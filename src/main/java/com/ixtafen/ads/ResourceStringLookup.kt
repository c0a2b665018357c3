/*
 * Finds string resources by name within the package that owns R.string.dummy_string; an unknown
 * name returns an empty string instead of throwing.
 */
package com.ixtafen.ads

import android.content.Context
import android.content.res.Resources

class ResourceStringLookup(context: Context) {
    private val resources: Resources = context.resources
    private val packageName: String = resources.getResourcePackageName(R.string.dummy_string)

    fun getStringByName(name: String): String {
        val id = resources.getIdentifier(name, "string", packageName)
        return if (id == 0) "" else resources.getString(id)
    }
}
