/*
 * Tests an activity base that passes chosen extras on to the activity it starts and records the
 * results, plus the permission helpers and two broadcast receivers. Host applies an AppCompat
 * theme before the base onCreate, counts onTransmitReceived calls and exposes the received flags.
 * The first test starts Host with transmitCode 2 and transmitKeys naming k1, then inspects what
 * launchWithTransmit sends and what a result changes.
 */
package com.ixtafen.transmit

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import app.prefs.PrefsHelper
import app.tracking.ReceiverHolder
import com.ixtafen.proxy.call.CmpReceiver
import com.ixtafen.util.PermissionsUtil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TransmitActivityTest {
    class Host : TransmitActivity() {
        var received = 0
        val flags get() = getReceivedState().getFlags()

        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light)
            super.onCreate(savedInstanceState)
        }

        override fun onTransmitReceived() {
            received++
        }
    }

    @Test
    fun listedExtrasAndFlagsArePassedOnAndResultsComeBack() {
        val start = Intent().putExtra("transmitCode", 2).putExtra("transmitKeys", arrayOf("k1"))
            .putExtra("k1", "v1").putExtra("k2", "v2")
        val host = Robolectric.buildActivity(Host::class.java, start).setup().get()

        // Sends with request code 10086 and copies only the keys listed in transmitKeys, plus
        // transmitCode and transmitKeys themselves, so k2 is dropped.
        host.launchWithTransmit(Intent(host, Activity::class.java), false)
        val sent = shadowOf(host).nextStartedActivityForResult
        assertEquals(10086, sent.requestCode)
        val extras = sent.intent.extras!!
        assertEquals("v1", extras.getString("k1"))
        assertFalse(extras.containsKey("k2"))
        assertEquals(2, extras.getInt("transmitCode"))
        assertArrayEquals(arrayOf("k1"), extras.getStringArray("transmitKeys"))

        // A second launch before any result starts nothing.
        host.launchWithTransmit(Intent(host, Activity::class.java), false)
        assertNull(shadowOf(host).nextStartedActivityForResult)

        // A result carrying sendCode 8 calls onTransmitReceived once. It sets the flags to 8 or (1
        // shl 29), which is 536,870,920.
        shadowOf(host).receiveResult(sent.intent, 8, Intent().putExtra("sendCode", 8).putExtra("k3", "v3"))
        assertEquals(1, host.received)
        assertEquals(8 or (1 shl 29), host.flags)
        // After that result, a launch with true starts again with the same request code.
        host.launchWithTransmit(Intent(host, Activity::class.java), true)
        assertEquals(10086, shadowOf(host).nextStartedActivityForResult.requestCode)
    }

    @Test
    fun permissionCodes() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val camera = Manifest.permission.CAMERA
        // While the permission is not granted, the first check requests it and returns REQUESTED.
        // The next check, still denied, returns DENIED_ENABLED.
        assertEquals(PermissionsUtil.PERMISSION_STATE_REQUESTED, PermissionsUtil.checkOrRequestPermission(activity, camera, null))
        assertEquals(PermissionsUtil.PERMISSION_REQUEST_CODE, shadowOf(activity).lastRequestedPermission.requestCode)
        assertEquals(PermissionsUtil.PERMISSION_STATE_DENIED_ENABLED, PermissionsUtil.checkOrRequestPermission(activity, camera, null))
        shadowOf(activity.application).grantPermissions(camera)
        // Once the camera permission is granted, both this check and the storage check return
        // GRANT.
        assertEquals(PermissionsUtil.PERMISSION_STATE_GRANT, PermissionsUtil.checkOrRequestPermission(activity, camera, null))
        assertEquals(PermissionsUtil.PERMISSION_STATE_GRANT, PermissionsUtil.checkStoragePermission(activity))

        val code = PermissionsUtil.PERMISSION_REQUEST_CODE
        // With the helper's own request code, a granted entry gives 1 and an empty result array
        // gives 2. Request code 1 gives 0.
        assertEquals(1, PermissionsUtil.resolvePermissionResult(code, intArrayOf(PackageManager.PERMISSION_GRANTED)))
        assertEquals(2, PermissionsUtil.resolvePermissionResult(code, intArrayOf()))
        assertEquals(0, PermissionsUtil.resolvePermissionResult(1, intArrayOf(PackageManager.PERMISSION_GRANTED)))
    }

    @Test
    fun receiversRecordShutdownAndConsentOnce() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The manifest's receiver hears the system's broadcast.
        activity.sendBroadcast(Intent(Intent.ACTION_SHUTDOWN))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(PrefsHelper.getBoolean("shutdown"))

        var calls = 0
        // Counts callbacks to show that only the first consent broadcast reaches this one.
        CmpReceiver.registerCmp(activity) { calls++ }
        // setPackage limits the broadcast to this app.
        val consent = Intent("APPLOVIN_INITIALIZED").setPackage(activity.packageName)
        activity.sendBroadcast(consent)
        shadowOf(Looper.getMainLooper()).idle()
        activity.sendBroadcast(consent)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, calls)
        assertTrue(PrefsHelper.getBoolean("acceptedMaxPolicy"))
        // After the consent broadcast, the holder keeps no receiver.
        assertNull(ReceiverHolder.getReceiver())
    }
}
