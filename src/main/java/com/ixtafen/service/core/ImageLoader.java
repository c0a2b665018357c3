/*
 * Shows images in ImageView widgets from http urls or local paths, keeping decoded bitmaps in a
 * process-wide memory cache. display tags the view with the url and hands loadImage to SdkThreads.
 * An http image whose FileDownloader.getFile file is missing is downloaded there first. showBitmap
 * decodes the file, checks the view's tag still matches, and posts the bitmap to the main thread.
 * release pauses all loading and clears the cache until getInstance is called again.
 */
package com.ixtafen.service.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import app.ixtafen.SdkThreads;

import java.io.File;

public class ImageLoader {
    private static LruCache bitmapCache;
    private static final int maxMemory = (int) Runtime.getRuntime().maxMemory();
    /**
     * Cache limit in bytes, a ninth of the heap limit: a 256 MiB heap gives about 28 MiB of
     * bitmaps.
     */
    private static final int cacheSize = maxMemory / 9;
    private static final ImageLoader instance = new ImageLoader();
    private static final FileDownloader downloader = new FileDownloader();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Static, so release and getInstance switch loading for every caller.
     */
    private static boolean paused = false;

    private ImageLoader() {
        if (bitmapCache == null) {
            bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
                protected int bitmapSize(String key, Bitmap value) {
                    if(value != null && !value.isRecycled()) {
                        return value.getByteCount();
                    }
                    return 0;
                }

                @Override
                protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                    super.entryRemoved(evicted, key, oldValue, newValue);
                }

                // Entries are weighed in bytes, recycled ones as zero, to match the byte limit.
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return bitmapSize(key, value);
                }
            };
        }
    }

    /**
     * Keyed by the local path; a missing or recycled entry is decoded again from
     * Uri.parse(url).getPath().
     */
    private Bitmap loadBitmap(String url) {
        Bitmap bitmap = (Bitmap)bitmapCache.get(url);
        if (bitmap == null || bitmap.isRecycled()) {
            Bitmap decoded = BitmapFactory.decodeFile(Uri.parse(url).getPath());
            if (decoded != null && !decoded.isRecycled()) {
                bitmapCache.put(url, decoded);
                return decoded;
            }
        }

        return bitmap;
    }

    public static ImageLoader getInstance(){
        paused = false;
        return instance;
    }

    private void loadImage(String url, ImageView view) {
        if (!paused) {
            if (url.startsWith("http")) {
                File file = FileDownloader.getFile(url);
                if (!file.exists()) {
                    // This downloader has no CachePolicy, so it writes to the same getFile path
                    // checked above; the switch also limits it to one url at a time.
                    downloader.setCanDownloadSyncLikeFile(true);
                    downloader.download(url, new ImageLoaderCallback(this, view));
                } else {
                    showBitmap(view, file.getAbsolutePath(), url);
                }
            } else {
                showBitmap(view, url, url);
            }
        }
    }

    private static void setBitmap(Bitmap bitmap, ImageView view) {
        // Checked again on the main thread, so a release between posting and running skips the
        // set.
        if (!paused) {
            if (!bitmap.isRecycled()) {
                view.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Ignores progress (code 1) and failures; only code 2 leads to showBitmap with the downloaded
     * path.
     */
    class ImageLoaderCallback extends FileDownloader.DownloadCallback{
        final ImageLoader imageLoader;
        final ImageView view;

        ImageLoaderCallback(ImageLoader imageLoader, ImageView view){
            this.imageLoader = imageLoader;
            this.view = view;
        }

        @Override
        public void onResult(FileDownloader.DownloadInfo request, FileDownloader.DownloadResult result) {
            if (result.code == 2){
                imageLoader.showBitmap(view, request.path, request.url);
            }
        }
    }

    final void showBitmap(final ImageView view, String localPath, final String url){
        final Bitmap bitmap = this.loadBitmap(localPath);
        // The tag check drops the image if the view was given another url since; clearing the tag
        // stops a later result for the same url from being set again.
        if (bitmap != null && !bitmap.isRecycled() && url.equals(view.getTag())) {
            view.setTag(null);
            this.mainHandler.post(() -> setBitmap(bitmap, view));
        }
    }

    public void display(final ImageView view, final String url) {
        if (!paused) {
            view.setTag(url);
            // The tag is set before dispatch so showBitmap can match it later.
            SdkThreads.dispatch(() -> loadImage(url, view));
        }
    }

    public void release() {
        paused = true;
        if (bitmapCache.size() > 0) {
            bitmapCache.evictAll();
        }

    }
}
