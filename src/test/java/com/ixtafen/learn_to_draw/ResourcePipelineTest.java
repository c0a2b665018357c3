/*
 * Pins the id of the cancel string, resolves its text, and inflates a layout whose root must be a
 * RecyclerView, all through the application's resources.
 */
package com.ixtafen.learn_to_draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The generated R resolves through the resource APK that aapt makes. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {
    @Test
    public void stringAndLayoutResolveThroughTheResourceApk() {
        Context context = RuntimeEnvironment.getApplication();
        // The exact id is asserted, so a shift in generated ids shows here even while the name
        // lookup below still succeeds.
        assertEquals(0x7f140082, R.string.cancel);
        assertEquals("Cancel", context.getString(R.string.cancel));
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_recyclerview_layout, null);
        assertTrue(view instanceof RecyclerView);
    }
}
