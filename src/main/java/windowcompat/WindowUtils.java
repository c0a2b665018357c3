package windowcompat;

import android.os.Build;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;

/**
 * Window attribute helpers.
 */
public abstract class WindowUtils {
    /** Sets how the window lays out around a display cutout. */
    @RequiresApi(Build.VERSION_CODES.P)
    public static void setCutoutMode(WindowManager.LayoutParams lp, int mode) {
        lp.layoutInDisplayCutoutMode = mode;
    }
}
