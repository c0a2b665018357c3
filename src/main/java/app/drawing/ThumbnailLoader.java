/*
 * Turns encrypted SVG assets into bitmaps and into lists of measured path contours. The static
 * renderSvgBitmap decodes an asset and paints it, fitted and centred, into a new bitmap with one
 * forced stroke color. An instance is used in order: loadSvg parses the file and reads the scale,
 * and setWidth, setHeight and setStrokePadding fix the target size. clear() then replays the SVG
 * through PathCollectingCanvas, so each drawn path becomes a PathGroup of PathSegments in device
 * coordinates. Finally, toBitmap strokes the collected segments. These steps share svg, context,
 * the size fields and the paths list.
 */
package app.drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import app.media.Base64DesCodec;

import com.caverock.androidsvg.PreserveAspectRatio;
import com.caverock.androidsvg.SVG;
import com.ixtafen.learn_to_draw.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ThumbnailLoader {
    public static class PathSegment {
        /**
         * Static scratch objects reused by every PathSegment constructor; only the resulting
         * bounds is kept per segment.
         */
        private static final Region EMPTY_REGION = new Region();
        /**
         * Set to each path's own bounds, rounded out, so setPath never crops them; a clip over the
         * whole int range would be empty.
         */
        private static final Region CLIP_BOUNDS = new Region();
        public final Path path;
        public final float length;
        public final PathMeasure measure;
        /**
         * Integer bounds of the area that Region computes from the path, clipped to the path's own
         * rounded-out box.
         */
        final Rect bounds;

        PathSegment(Path path) {
            this.path = path;
            // forceClosed is false, so length is that of the path as drawn, not closed.
            measure = new PathMeasure(path, false);
            length = measure.getLength();
            RectF box = new RectF();
            path.computeBounds(box, true);
            Rect clip = new Rect();
            box.roundOut(clip);
            CLIP_BOUNDS.set(clip);
            EMPTY_REGION.setPath(path, CLIP_BOUNDS);
            bounds = EMPTY_REGION.getBounds();
        }
    }

    public static class PathGroup {
        /**
         * Holds PathSegment items, one per contour of a drawn path, and length is their running
         * total.
         */
        private List segments = new ArrayList();
        private float length;

        public PathGroup() {
            length = 0.0F;
        }

        public void addSegment(PathSegment segment) {
            segments.add(segment);
            length = length + segment.length;
        }

        public PathSegment getSegment(int i) {
            return (PathSegment) segments.get(i);
        }

        public float getSegmentLength(int i) {
            return ((PathSegment) segments.get(i)).length;
        }

        public int getSegmentCount() {
            return segments.size();
        }

        public float getLength() {
            return length;
        }
    }

    private Context context;
    private int width;
    private int height;
    /**
     * Added to the viewBox width and height in drawScaled, which widens the fit margin.
     */
    private float strokePadding;
    /**
     * Fit factor for drawScaled; loadSvg replaces it with the svg_scale integer divided by 10, so
     * 9 gives 0.9.
     */
    private float scale = 0.9F;
    /**
     * PathGroup list that clear() rebuilds.
     */
    private List paths = new ArrayList();
    private SVG svg;

    public static Bitmap renderSvgBitmap(final Context context, String imgName, final int width, final int height, final boolean thick, int type) {
        SVG s;
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(imgName);
            // Any failure to open, decrypt or parse returns null, and finally closes the stream
            // either way.
            s = SVG.getFromString(Base64DesCodec.decryptStream(inputStream));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // UNSCALED keeps the document at viewBox size, so the canvas transform below does all the
        // fitting.
        s.setDocumentPreserveAspectRatio(PreserveAspectRatio.UNSCALED);
        final int color;
        if (type == 0) {
            color = context.getResources().getColor(R.color.svg_list_color);
        } else {
            // A nonzero type is read as RGB with alpha forced opaque; for example, 0x3366CC gives
            // 0xFF3366CC.
            color = 0xff000000 | type;
        }
        Bitmap image = null;
        image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); // this creates a MUTABLE bitmap
        Canvas canvas = new Canvas(image) {
            @Override
            public void drawPath(Path path, Paint paint) {
                // Every path drawn through drawPath gets round caps and joins and the chosen
                // color, and thick doubles whatever width the SVG set.
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setColor(color);
                if (thick) {
                    paint.setStrokeWidth(paint.getStrokeWidth() * 2);
                }
                super.drawPath(path, paint);
            }
        };
        RectF viewBox = s.getDocumentViewBox();
        // 5 viewBox units are added to each dimension as a margin; if width governs, width 200 and
        // a viewBox width of 95 give 200/100 = 2, and dx = (200 - 190)/2 = 5.
        float scale = Math.min((width) / (viewBox.width() + 5), (height) / (viewBox.height() + 5));
        float dx = (width - viewBox.width() * scale) / 2;
        float dy = (height - viewBox.height() * scale) / 2;
        // The translate comes before the scale, so dx and dy are in pixels.
        canvas.translate(dx, dy);
        canvas.scale(scale, scale);
        s.renderToCanvas(canvas);
        return image;
    }

    public void loadSvg(Context context, String fileName) {
        // The context is stored because toBitmap later reads a dimension resource through it.
        this.scale = ((float) context.getResources().getInteger(com.teldarix.learn_to_draw.res.R.integer.svg_scale) / 10.0F);
        this.context = context;
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(fileName);
            svg = SVG.getFromString(Base64DesCodec.decryptStream(inputStream));
        } catch (Exception e) {
            // On failure svg is cleared, so clear() collects no paths.
            e.printStackTrace();
            svg = null;
            return;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        // Only reached after a successful parse.
        svg.setDocumentPreserveAspectRatio(PreserveAspectRatio.UNSCALED);
    }

    public int getPathCount() {
        return paths.size();
    }

    public List getPaths() {
        return paths;
    }

    public PathGroup getPath(int index) {
        return (PathGroup) paths.get(index);
    }

    public Bitmap toBitmap(int color) {
        Bitmap image = null;
        try {
            // On OutOfMemoryError this runs one gc and one retry; a second failure propagates.
            image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            System.gc();
            image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        // Needs loadSvg to have run first, since the context comes from there.
        paint.setStrokeWidth((float) context.getResources().getDimensionPixelSize(com.teldarix.learn_to_draw.res.R.dimen.svg_lines_width));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        Canvas canvas = new Canvas(image);
        // Draws only what clear() last collected; before that, paths is empty and the bitmap is
        // blank.
        for (int i = 0; i < paths.size(); i++) {
            PathGroup pathGroup = (PathGroup) paths.get(i);
            for (int j = 0; j < pathGroup.getSegmentCount(); j++) {
                PathSegment segment = pathGroup.getSegment(j);
                canvas.drawPath(segment.path, paint);
            }
        }
        return image;
    }

    public void clear() {
        // Refills paths by replaying the SVG through PathCollectingCanvas, using the current
        // width, height, strokePadding and scale, so loadSvg and the setters must come first; with
        // no SVG the list stays empty.
        paths.clear();
        if (svg != null) {
            drawScaled(new PathCollectingCanvas());
        }
    }

    private void drawScaled(Canvas scaledCanvas) {
        RectF viewBox = svg.getDocumentViewBox();
        // Example: width 1000, scale 0.9, a viewBox width of 90 and padding 10 give 900/100 = 9 if
        // width governs, and dx = (1000 - 810)/2 = 95.
        float scale = Math.min((float) width * this.scale / (viewBox.width() + strokePadding),
                (float) height * this.scale / (viewBox.height() + strokePadding));
        float dx = ((float) width - viewBox.width() * scale) / 2;
        float dy = ((float) height - viewBox.height() * scale) / 2;
        scaledCanvas.translate(dx, dy);
        scaledCanvas.scale(scale, scale);
        svg.renderToCanvas(scaledCanvas);
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setStrokePadding(float val) {
        this.strokePadding = val;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    // Collects the SVG's transformed paths instead of drawing them
    private class PathCollectingCanvas extends Canvas {
        /**
         * Reused to read the current total matrix on each drawPath.
         */
        private final Matrix matrix = new Matrix();

        private PathCollectingCanvas() {
        }

        @Override
        public void drawPath(Path path, Paint paint) {
            // path.transform changes the passed path in place into device coordinates, so the
            // segments come out already scaled and centred.
            getMatrix(matrix);
            path.transform(matrix);
            PathGroup newGroup = new PathGroup();
            PathMeasure measure = new PathMeasure(path, false);
            // The do-while handles the current contour before nextContour advances, so each group
            // gets at least one segment, of length 0 for an empty path.
            do {
                Path segmentPath = new Path();
                segmentPath.transform(matrix);
                // startWithMoveTo true makes each copied contour begin with its own moveTo.
                measure.getSegment(0.0F, measure.getLength(), segmentPath, true);
                // Adds one operation to the copy without moving the pen or changing its length.
                segmentPath.rLineTo(0.0F, 0.0F);
                PathSegment segment = new PathSegment(segmentPath);
                newGroup.addSegment(segment);
            } while (measure.nextContour());
            // The paint is ignored here; toBitmap later strokes with its own.
            paths.add(newGroup);
        }

        @Override
        public int getHeight() {
            // Reports the loader's size, because this canvas has no bitmap of its own.
            return height;
        }

        @Override
        public int getWidth() {
            return width;
        }
    }
}
