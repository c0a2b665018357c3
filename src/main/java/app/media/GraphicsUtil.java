package app.media;

import android.graphics.Bitmap;

public abstract class GraphicsUtil {

    public static Bitmap createBitmapSafely(int width, int height, Bitmap.Config config) {
        try {
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();

            System.gc();
            return Bitmap.createBitmap(width, height, config);
        }
    }

    public static double linearInterpolate(double x, double x0, double x1, double y0, double y1) {
        return y0 + (x - x0) / (x1 - x0) * (y1 - y0);
    }

    /**
     * Clamps value within inclusive bounds
     *
     * @param value value to clamp
     * @param min   inclusive lower bound
     * @param max   inclusive upper bound
     * @return value or appropriate bound if value is not within specified bounds
     */
    public static int clamp(int value, int min, int max) {
        return Math.min(max, Math.max(value, min));
    }

}
