package app.media;

import android.app.Activity;
import android.content.Context;

import com.ixtafen.sdkx.SdkxKt;

/**
 * The drawer's "rate" item: the sdkX core's rate dialog, whose high ratings open the store page of
 * {@code packageName} (this app).
 */
public abstract class ShareUtils {

    public static void share(Context context, String packageName) {
        SdkxKt.getSdkX().showRateDialog((Activity) context, true);
    }
}
