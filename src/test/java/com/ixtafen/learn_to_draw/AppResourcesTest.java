/*
 * Checks the app's merged resources under Robolectric through a context themed with AppTheme. It
 * pins two resource ids and reads a palette colour and the theme's action bar flags. It parses the
 * raw seed list with Gson and compares it with the list_name array, then decodes a pen bitmap and
 * inflates the left menu layout. Resources of the separate res module are reached through its own
 * R class, com.teldarix.learn_to_draw.res.R.
 */
package com.ixtafen.learn_to_draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** The app's resources that need no app class: ids kept, palette, theme, seed list, bitmaps. */
@RunWith(RobolectricTestRunner.class)
public class AppResourcesTest {
    /**
     * The theme wrapper makes obtainStyledAttributes and inflation read AppTheme rather than the
     * application's default theme.
     */
    private final ContextThemeWrapper context =
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    private final Resources res = context.getResources();

    @Test
    public void appResourcesResolveWithTheirIds() throws Exception {
        // The ids are pinned exactly, so a change in how ids are assigned fails here even while
        // lookups by name still work.
        assertEquals(2131623965, R.layout.activity_main);
        assertEquals(2131951635, com.teldarix.learn_to_draw.res.R.raw.resourse);
        assertEquals("Learn to Draw", res.getString(com.teldarix.learn_to_draw.res.R.string.app_module_name));

        TypedArray colors = res.obtainTypedArray(R.array.colors1);
        // The first colors1 entry as an ARGB int; 0 is returned only if the entry is missing.
        assertEquals(0xFFF44336, colors.getColor(0, 0));
        colors.recycle();

        TypedArray theme = context.obtainStyledAttributes(new int[]{
                androidx.appcompat.R.attr.windowActionBar, androidx.appcompat.R.attr.windowNoTitle});
        // Each default is the opposite of the expected value, so a missing attribute fails instead
        // of passing by default.
        assertFalse(theme.getBoolean(0, true));
        assertTrue(theme.getBoolean(1, false));
        theme.recycle();

        // The raw resource is a JSON array of groups; the first group's name must equal the first
        // list_name string, and its first svg is free and points to an .svg path.
        JsonArray groups = new Gson().fromJson(new InputStreamReader(res.openRawResource(
                com.teldarix.learn_to_draw.res.R.raw.resourse), StandardCharsets.UTF_8), JsonArray.class);
        assertEquals(res.getStringArray(com.teldarix.learn_to_draw.res.R.array.list_name)[0],
                groups.get(0).getAsJsonObject().get("name").getAsString());
        JsonObject svg = groups.get(0).getAsJsonObject().getAsJsonArray("svgs").get(0).getAsJsonObject();
        assertTrue(svg.get("free").getAsBoolean());
        assertTrue(svg.get("res").getAsString().endsWith(".svg"));

        // PenView decodes the pen pieces and dereferences the bitmaps.
        assertNotNull(BitmapFactory.decodeResource(res, R.drawable.pencil_bottom));
        // Inflated with the themed context and no parent, so theme attributes used by the layout
        // resolve.
        View menu = LayoutInflater.from(context).inflate(R.layout.fragment_left_menu, null);
        assertNotNull(menu.findViewById(R.id.menu_adcard));
    }
}
