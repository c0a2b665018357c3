package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.collection.LruCache;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.drawing.ThumbnailLoader;

/**
 * Shows saved pictures and SVG thumbnails in image views: loaded off the main thread, kept in a
 * memory cache, and set only if the view still waits for that picture.
 */
public class ImageLoader {
    private static ImageLoader instance;

    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount() / 1024;
        }
    };
    private final Map<ImageView, String> targets = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * Shows a picture file scaled to width × height, or at its own size when both are 0.
     */
    public void display(final String path, ImageView view, final int width, final int height) {
        load(path + "#" + width + "x" + height, view, new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap == null || width <= 0 || height <= 0) {
                    return bitmap;
                }
                return Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
        });
    }

    /** As display, the picture stretched over the whole view; a URL (a list ad's picture) is downloaded first. */
    public void displayFitXY(String path, ImageView view, int width, int height) {
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        if (path.startsWith("http")) {
            targets.remove(view);
            com.ixtafen.service.core.ImageLoader.getInstance().display(view, path);
            return;
        }
        display(path, view, width, height);
    }

    /**
     * Shows an SVG asset rendered at width × height; mode 1 draws its lines twice as thick, type 0
     * draws them in the list colour and any other type in that RGB colour.
     */
    public void displayWithMode(final String asset, ImageView view, final int width, final int height, final int mode, final int type) {
        final Context context = view.getContext().getApplicationContext();
        load(asset + "#" + width + "x" + height + "#" + mode + "#" + type, view, new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                return ThumbnailLoader.renderSvgBitmap(context, asset, width, height, mode == 1, type);
            }
        });
    }

    /** Drops the cached pictures of path, e.g. after the file was written again. */
    public void clearCacheFor(Context context, String path) {
        for (String key : cache.snapshot().keySet()) {
            if (key.equals(path) || key.startsWith(path + "#")) {
                cache.remove(key);
            }
        }
    }

    private void load(final String key, final ImageView view, final Callable<Bitmap> source) {
        targets.put(view, key);
        Bitmap cached = cache.get(key);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap;
                try {
                    bitmap = source.call();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                if (bitmap == null) {
                    return;
                }
                cache.put(key, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (key.equals(targets.get(view))) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}
