/*
 * Stateless helpers for the feedback screens: screenshot files under the cache directory, bitmap
 * decoding sized for 64 dp thumbnails, MD5 naming, locale fallback lists, theme lookups, and page
 * inflation and switching. A picked image is decoded once from its URI, saved as a full-quality
 * PNG in cacheDir/feedback/images and returned as a thumbnail. Later reads decode that PNG with a
 * sample size aimed at the same width. getLocaleCodes builds the ordered key list that
 * findFirstLocaleValue walks over a locale map.
 */
package com.ixtafen.feedback.internal;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.LocaleList;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.widget.NestedScrollView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public abstract class FeedbackUtils {
    /**
     * If a plain file sits where the directory belongs, it is deleted first so that mkdirs can
     * create the directory.
     */
    private static File ensureImageDir(Context context) {
        File dir = getImageDir(context);
        if (!dir.isDirectory()) {
            if (dir.exists()) {
                dir.delete();
            }
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Opens the URI twice: a bounds-only pass sizes the decode, then the full decode follows.
     */
    public static Bitmap decodeAndSaveImage(Context context, Uri uri, File imageFile) throws IOException {
        ContentResolver cr = context.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = cr.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
            // The sample size comes from the longer side: 4000 px gives (4000+1200)/2000 = 2, 800
            // px gives 1, and smaller images give 0, which the decoder treats as 1.
            options.inSampleSize = (Math.max(options.outHeight, options.outWidth) + 1200) / 2000;
            options.inJustDecodeBounds = false;
        }

        Bitmap bitmap;
        try (InputStream in = cr.openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) {
                return null;
            }

            // The saved PNG keeps the sampled decode at its full size; only the returned bitmap is
            // shrunk.
            try (FileOutputStream out = new FileOutputStream(imageFile)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }

            int bitmapSize = FeedbackUtils.dpToPx(context, 64);
            int targetWidth = Math.min(bitmapSize, bitmap.getWidth());
            // Width is capped at 64 dp and height keeps the aspect ratio: a 2000x1500 image at
            // density 2.625 gets width 168 and height 1500 / (2000/168) = 126.
            int targetHeight = (int) (bitmap.getHeight() / (bitmap.getWidth() / (float) targetWidth));

            Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
            // createScaledBitmap may hand back the source itself when no scaling is needed
            if (newBitmap != bitmap) {
                bitmap.recycle();
            }
            bitmap = newBitmap;
        }
        return bitmap;
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 64 dp at density 2.625 is 168 + 0.5 = 168.5, which
        // truncates to 168.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Null arguments throw NullPointerException, and an unknown algorithm is rethrown unchecked.
     */
    public static byte[] digest(String algorithm, byte[] input) {
        Objects.requireNonNull(algorithm);
        Objects.requireNonNull(input);
        MessageDigest instance;
        try {
            instance = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        return instance.digest(input);
    }

    public static File getFeedbackDir(Context context) {
        return new File(context.getCacheDir(), "feedback");
    }

    public static File getImageDir(Context context) {
        return new File(getFeedbackDir(context), "images");
    }

    /**
     * Builds cacheDir/feedback/images/fileName. With ensureDir false nothing is created on disk,
     * and in neither case is the file itself created.
     */
    public static File getImageFile(Context context, String fileName, boolean ensureDir) {
        Objects.requireNonNull(fileName);
        if (ensureDir) {
            File dir = ensureImageDir(context);
            return new File(dir, fileName);
        }
        return new File(getImageDir(context), fileName);
    }

    /**
     * Height in pixels of the window's default display.
     */
    public static int getScreenHeight(Window window) {
        Point point = new Point();
        window.getWindowManager().getDefaultDisplay().getSize(point);
        return point.y;
    }

    /**
     * Locales are walked in preference order. Each non-English one adds lang-COUNTRY, then zhCN
     * for zh-CN, then the bare language. The first English locale ends the list with en, and en is
     * appended at the end if none is English. Examples: [fr-FR, de-DE] gives fr-FR, fr, de-DE, de,
     * en, and [zh-CN, en-US] gives zh-CN, zhCN, zh, en. Before Android N only the single
     * configured locale is used.
     */
    static List getLocaleCodes(Context context) {
        Configuration config = context.getResources().getConfiguration();
        List<Locale> locales = new ArrayList<>();
        List<String> result = new ArrayList<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Locale locale = config.locale;
            locales.add(locale);
        } else {
            LocaleList localeList = config.getLocales();
            int size = localeList.size();
            for (int i = 0; i < size; i++) {
                Locale locale = localeList.get(i);
                locales.add(locale);
            }
        }
        for (Locale locale : locales) {
            String lang = locale.getLanguage();
            String country = locale.getCountry();
            if ("en".equals(lang)) {
                result.add("en");
                return result;
            } else {
                result.add(lang + '-' + country);
                if ("zh".equals(lang) && "CN".equals(country)) {
                    result.add("zhCN");
                }
                result.add(lang);
            }
        }
        result.add("en");
        return result;
    }

    /**
     * Returns the value for the first code present in the map, or null if none matches.
     */
    static String findFirstLocaleValue(List<String> codes, Map<String, String> map) {
        String lang;
        for (String code : codes) {
            lang = map.get(code);
            if (lang != null) {
                return lang;
            }
        }
        return null;
    }

    /**
     * The layout's root must implement FeedbackPageView, or the final cast throws
     * ClassCastException. In landscape with supportTablet, a NestedScrollView wrapping the root is
     * what goes into the container, while the returned page is still the inner root.
     */
    static FeedbackPageView inflatePage(LayoutInflater inflater, ViewGroup container, int layoutRes, boolean supportTablet) {
        View root = inflater.inflate(layoutRes, container, false);
        boolean landscape = root.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (landscape && supportTablet) {
            NestedScrollView scrollView = new NestedScrollView(inflater.getContext());
            scrollView.addView(root);
            container.addView(scrollView);
        } else {
            container.addView(root);
        }
        return (FeedbackPageView) root;
    }

    /**
     * Uses a smallest-width threshold of 600 dp.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * Removes the scroll wrapper that inflatePage adds when there is one, and otherwise the page
     * view itself.
     */
    private static void removePage(ViewGroup container, FeedbackPageView page) {
        View view = page.getView();
        container.removeView(view.getParent() instanceof NestedScrollView ? (View) view.getParent() : view);
    }

    public static Bitmap loadBitmapFromDisk(Context context, String fileName) throws IOException {
        File cacheFile = FeedbackUtils.getImageFile(context, fileName, false);
        if (!cacheFile.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = new FileInputStream(cacheFile)) {
            BitmapFactory.decodeStream(in, null, options);
            // Samples down toward a 64 dp width: a 1000 px PNG at 128 px per 64 dp gives
            // (int)(1000/128) = 7, while widths under 64 dp give 0 and decode at full size.
            options.inSampleSize = (int)(options.outWidth / (float) FeedbackUtils.dpToPx(context, 64));
            options.inJustDecodeBounds = false;
        }
        try (InputStream in = new FileInputStream(cacheFile)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    public static String md5Hex(byte[] input) {
        byte[] digest = digest("MD5", input);
        return toHex(digest);
    }

    /**
     * The map keeps insertion order, so once size exceeds maxSize the earliest-inserted entry is
     * dropped; reading an entry does not refresh it.
     */
    public static Map createLruCache(final int maxSize) {
        return new LinkedHashMap() {
            @Override
            protected boolean removeEldestEntry(Map.Entry eldest) {
                return size() > maxSize;
            }
        };
    }

    public static TypedValue resolveThemeAttribute(Context context, int id) {
        TypedValue typedValue = new TypedValue();
        boolean result = context.getTheme().resolveAttribute(id, typedValue, true);
        // Returns null when the theme does not define the attribute; references are followed to
        // their final value.
        return result ? typedValue : null;
    }

    public static int getThemeInt(Context context, int id, int defaultValue) {
        TypedValue typedValue = FeedbackUtils.resolveThemeAttribute(context, id);
        return typedValue == null ? defaultValue : typedValue.data;
    }

    @SuppressWarnings("SameParameterValue")
    static void switchPage(FeedbackPageView lastPage, FeedbackPageView curPage, ViewGroup container) {
        if (lastPage == null) {
            return;
        }
        PageAnimator.hideAnimated(lastPage.getView(), (short) 3, 200, () -> removePage(container, lastPage));
        PageAnimator.showAnimated(curPage.getView(), (short) 1, 200);
    }

    private static String toHex(byte[] bytes) {
        int len = bytes.length;
        if (len == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff avoids sign extension, and single digits get a leading zero: byte
            // 0x0A becomes 0a and byte -1 becomes ff.
            String hex = Integer.toHexString(b & 0xff);
            if (hex.length() < 2) {
                sb.append(0);
            }
            sb.append(hex);
        }
        return sb.toString();
    }
}
