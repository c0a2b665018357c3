/*
 * Starts the SDK the way an application does, through ProxyBuilder with defaults, auto init, debug
 * off and the Firebase config source. It then runs the main looper so queued start work finishes
 * before the checks read the config load state, the analytics prefs and the event SDK's channel
 * property.
 */
package com.ixtafen.proxy.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ixtafen.config.EwConfigSDK;
import com.ixtafen.event.EwEventSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProxyBuilderTest {

    @Test
    public void theApplicationsCallStartsTheConfigAndEventSdks() {
        Application app = RuntimeEnvironment.getApplication();
        new ProxyBuilder(app)
                .withDefaults()
                .withAutoInit()
                .setDebug(false)
                .setConfigSource(EwConfigSDK.getFirebaseSource())
                .init();
        // Start tasks posted to the main thread run here. Without this, the asserts below would
        // read state before that work.
        shadowOf(Looper.getMainLooper()).idle();

        // Firebase was fetched and its params loaded; the event SDK ran its start tasks.
        assertEquals(2, EwConfigSDK.getFirebaseSource().loadState());
        assertEquals(1, app.getSharedPreferences("ew_analytics_config", 0).getInt("remote_source", 0));
        assertEquals("GP", EwEventSDK.getUserProperty("ew_channel"));
    }
}
