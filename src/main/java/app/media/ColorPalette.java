/*
 * Recolors bitmaps and picks random colors from a palette resource. tint allocates a pixel buffer
 * and hands off to applyTint, which replaces each pixel's RGB while keeping its alpha.
 * pickRandomColor loads the palette once into static fields and keeps a short list of recent
 * picks, which it skips when choosing.
 */
package app.media;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;

import com.ixtafen.learn_to_draw.R;

import java.util.Random;

public abstract class ColorPalette {
    private static final int[] DEFAULT_COLORS = {0x00ffa8b7, 0x00003049, 0x00ffa868, 0x0068b7ff,0x00ffffff,0x00832996,
                                                0x00c20009,0x002ae66d,0x00ffd735,0x00000000,
    };

    private static int[] pickedColors = new int[5];

    private static int[] usedColors = null; // recently picked colors
    private static int[] paletteColors = null;

    public static Bitmap tint(Bitmap src, int color) {
        int[] pixels = new int[src.getWidth() * src.getHeight()];
        return applyTint(src, color, pixels);
    }

    /**
     * pixels must hold at least width*height ints. For example, pixel 0x80123456 tinted with
     * 0xFFFF0000 becomes 0x80FF0000. A mutable src is changed in place and returned; otherwise a
     * new ARGB_8888 bitmap is returned and src is recycled, so the caller must not use src
     * afterwards.
     */
    public static Bitmap applyTint(Bitmap src, int color, int[] pixels) {
        int width = src.getWidth();
        int height = src.getHeight();
        src.getPixels(pixels, 0, width, 0, 0, width, height);

        for (int i = 0; i < width * height; i++) {
            pixels[i] = (pixels[i] & 0xff000000) | (color & 0x00ffffff);
        }

        Bitmap dst = null;

        if (src.isMutable()) {
            dst = src;
            dst.setPixels(pixels, 0, width, 0, 0, width, height);
        } else {
            dst = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            dst.setPixels(pixels, 0, width, 0, 0, width, height);
            src.recycle();
        }

        return dst;
    }

    public static int pickRandomColor(Context context) {
        // The palette loads on the first call only, so later calls ignore context; the recent list
        // gets half the palette size and starts out as zeros.
        if (paletteColors == null) {
            TypedArray ta = context.getResources().obtainTypedArray(R.array.colors1);
            paletteColors = new int[ta.length()];
            for (int i = 0; i < ta.length(); i++) {
                paletteColors[i] = ta.getColor(i, 0);
            }
            usedColors = new int[paletteColors.length / 2];
            ta.recycle();
        }

        // rIndex selects the n-th palette color, in palette order, that is not in the recent list.
        // For example, 6 colors give 3 recent slots and an rIndex of 0..2. An empty palette makes
        // nextInt throw.
        int rIndex = new Random().nextInt(paletteColors.length - usedColors.length);
        for (int i = 0; i < paletteColors.length; i++) {
            int exists = 0;

            for (int used : usedColors) {
                if (used == paletteColors[i]) {
                    exists = 1;
                    break;
                }
            }

            if (exists != 0 || usedColors.length == 0) {
                continue;
            }

            if (rIndex-- == 0) {
                // Adjust cache: the oldest pick drops out, the current one goes last
                System.arraycopy(usedColors, 1, usedColors, 0, usedColors.length - 1);
                usedColors[usedColors.length - 1] = paletteColors[i];
                return paletteColors[i] | 0xFF000000;
            }
        }
        // Reached when fewer candidates remain than rIndex+1, as with duplicate palette entries or
        // a one-color palette, which has no recent slots; this color keeps its own alpha.
        return paletteColors[0];
    }
}
