/*
 * Checks runtime permissions, requests them when needed and returns a state code. A preference
 * stored under each permission's tag records that a request was made. If that preference is set
 * and the system no longer offers a rationale, the permission is reported as denied without asking
 * again. Results carrying this class's request code are mapped by resolvePermissionResult.
 */
package com.ixtafen.util

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.prefs.PrefsHelper

object PermissionsUtil {

    enum class PermissionEnum(
        val permission: String,
        val permissionTag: String
    ) {
        WRITE_EXTERNAL_STORAGE(
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "permission_write_storage"
        ),
        READ_EXTERNAL_STORAGE(
            "android.permission.READ_EXTERNAL_STORAGE",
            "permission_external_storage"
        ),
        CAMERA("android.permission.CAMERA", "permission_camera"),
        POST_NOTIFICATIONS("android.permission.POST_NOTIFICATIONS", "permission_notification"),

        READ_MEDIA_IMAGES("android.permission.READ_MEDIA_IMAGES", "permission_read_media_images")
    }

    const val PERMISSION_REQUEST_CODE = 0x261

    const val PERMISSION_STATE_GRANT = 0
    const val PERMISSION_STATE_REQUESTED = 1 shl 0
    const val PERMISSION_STATE_DENIED_ENABLED = 1 shl 1

    @JvmStatic
    fun checkOrRequestPermission(activity: Activity, permission: String, tag: String?): Int {
        // A null tag falls back to the permission string as the preference key.
        val permissionTag = tag ?: permission
        return if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            // Example: a first call with the preference unset takes the request branch and stores
            // true. A later call, after the user refused and no rationale is offered, returns
            // PERMISSION_STATE_DENIED_ENABLED instead of requesting again.
            if (PrefsHelper.getBoolean(permissionTag) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                PERMISSION_STATE_DENIED_ENABLED
            } else {
                PrefsHelper.putDefault(permissionTag, true)
                ActivityCompat.requestPermissions(activity, arrayOf(permission), PERMISSION_REQUEST_CODE)
                // The request is asynchronous, so this state only means the dialog was asked for.
                PERMISSION_STATE_REQUESTED
            }
        } else {
            PERMISSION_STATE_GRANT
        }
    }

    @JvmStatic
    fun checkPermission(activity: Activity, permission: PermissionEnum): Int {
        return checkOrRequestPermission(activity, permission.permission, permission.permissionTag)
    }

    @JvmStatic
    fun checkStoragePermission(activity: Activity): Int {
        // Above API level P this reports granted without any check.
        return if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            checkPermission(activity, PermissionEnum.WRITE_EXTERNAL_STORAGE)
        } else {
            PERMISSION_STATE_GRANT
        }
    }

    // 1: granted, 2: denied, 0: not a request made by this class
    @JvmStatic
    fun resolvePermissionResult(requestCode: Int, grantResults: IntArray): Int {
        return if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty grantResults array counts as denied.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                1
            } else {
                2
            }
        } else {
            0
        }
    }
}
