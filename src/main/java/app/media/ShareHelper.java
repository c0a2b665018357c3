package app.media;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.ixtafen.learn_to_draw.R;

import java.io.File;

/**
 * Shares a saved picture from the share screen's buttons: each button names the app it sends to,
 * "more" (or an app that is not installed) lets the user choose.
 */
public abstract class ShareHelper {

    public static void shareTo(int viewId, Activity activity, String path) {
        Uri uri = FileProvider.getUriForFile(activity, activity.getString(R.string.authorities), new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setPackage(targetPackage(viewId));
        if (intent.getPackage() != null && intent.resolveActivity(activity.getPackageManager()) == null) {
            intent.setPackage(null);
        }
        activity.startActivity(Intent.createChooser(intent, null));
    }

    private static String targetPackage(int viewId) {
        if (viewId == R.id.share_fb) return "com.facebook.katana";
        if (viewId == R.id.share_twi) return "com.twitter.android";
        if (viewId == R.id.share_ins) return "com.instagram.android";
        if (viewId == R.id.share_google) return "com.google.android.apps.plus";
        return null;
    }
}
