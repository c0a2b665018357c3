/*
 * Splits a bitmap into connected areas of non-opaque pixels (alpha 250 or less) and renders any
 * one of them as a tile in a chosen color. load reads the alpha mask into opaque and then runs
 * labelRegions. labelRegions scans row by row, and each unlabeled open pixel seeds floodFill,
 * which marks that area in filled and labels. The area's bounding box is then cut out of filled as
 * a Region2 mask. getRegionBitmap later maps a touch point through labels to its Region2 and
 * paints that mask. All grids are indexed [x][y], and load must run before getRegionBitmap.
 */
package app.drawing;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.ixtafen.learn_to_draw.bean.ImageTile;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class PixelRegionMap {

    private int width;
    private int height;
    /**
     * The grids below are indexed [x][y] and sized width by height when first allocated; opaque is
     * true where alpha is above 250.
     */
    private boolean[][] opaque;
    /**
     * Holds only the area of the latest floodFill, because each call clears it first.
     */
    private boolean[][] filled;
    /**
     * Region label per pixel: 0 means opaque or not yet labeled, and real labels start at 1.
     */
    private short[][] labels;
    /**
     * Maps each label to its cropped mask and its top-left corner.
     */
    private Map<Short, Region2> regions;
    /**
     * Reusable ARGB buffer of width*height for getRegionBitmap, reallocated only when too small.
     */
    private int[] pixels;
    private Stack stack;

    private class Point{
        public int x;
        public int y;
        public Point(int x, int y){
            this.x = x;
            this.y = y;
        }
    }

    /**
     * The mask is indexed [x - left][y - top]; the constructor stores rowIndex as left (an x) and
     * colIndex as top (a y).
     */
    private class Region2 {
        private boolean[][] mask;
        private int left;
        private int top;
        public Region2(boolean[][] mask, int rowIndex, int colIndex){
            this.mask = mask;
            this.left = rowIndex;
            this.top = colIndex;
        }

        public boolean[][] getMask() {
            return mask;
        }

        public int getLeft() {
            return left;
        }

        public int getTop() {
            return top;
        }
    }

    /**
     * Drops the three grids so the next load allocates them at the new size; regions and pixels
     * are kept.
     */
    public void reset(){
        opaque = null;
        labels = null;
        filled = null;
    }

    public void load(Bitmap bitmap, int w, int h){
        if(bitmap != null){
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }else{
            width = w;
            height = h;
        }
        // Existing grids are reused without resizing, so a new size needs reset() first.
        if (opaque == null) {
            opaque = new boolean[width][height];
        }
        if (regions == null) {
            regions = new HashMap<Short, Region2>();
        }
        if (labels == null) {
            labels = new short[width][height];
        }else {
            for (int rowIndex = 0; rowIndex < width; rowIndex++) {
                for (int colIndex = 0; colIndex < height; colIndex++) {
                    labels[rowIndex][colIndex] = 0;
                }
            }
        }
        // With a null bitmap, getPixel throws on the first pixel; the catch only logs it, opaque
        // keeps its earlier or all-false contents, and labelling still runs.
        try {
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    int color = bitmap.getPixel(x, y);
                    opaque[x][y] = Color.alpha(color) > 250;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        labelRegions();
    }


    private void labelRegions() {
        try {
            short next_label = 1;

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // The scan is row-major, so each area is first met at its topmost row and at
                    // its leftmost open pixel there; that row becomes the region's top.
                    if (labels[x][y] == 0 && !opaque[x][y]) {
                        floodFill(x, y, next_label);

                        // bounding box of the filled area: left, right and the row below it
                        int rowIndex = width - 1;
                        // Example: an area covering x 3..5 on rows 2..4, with row 5 clear, gives
                        // rowIndex 3, right 5 and colIndex 5, so w is 3 and h is 4, and the last
                        // mask row is all false.
                        int colIndex = height - 1;
                        int right = 0;
                        boolean over = true;

                        for (int yy = y; yy < height; yy++) {
                            boolean find = false;
                            // The last column is checked after this loop, so a run that reaches
                            // the edge never meets an empty pixel to close it here.
                            for (int xx = 0; xx < width - 1; xx++) {
                                if (filled[xx][yy]) {
                                    if (!find) {
                                        find = true;
                                        over = true;
                                        if (xx < rowIndex) {
                                            rowIndex = xx;
                                        }
                                    }
                                } else if (find) {
                                    // A run that stops at xx sets right to xx-1, the run's last
                                    // filled column.
                                    if (xx > right) {
                                        right = xx - 1;
                                    }
                                    find = false;
                                }
                            }
                            if (filled[width - 1][yy]) {
                                if (width - 1 > right) {
                                    right = width - 1;
                                }
                                over = true;
                            } else if (find) {
                                if (width - 2 > right) {
                                    right = width - 2;
                                }
                            }
                            // The first row with no filled pixel ends the scan; if every row down
                            // to the bottom has one, colIndex stays at height-1.
                            if (!over) {
                                colIndex = yy;
                                break;
                            }
                            over = false;
                        }

                        int w = right - rowIndex + 1;
                        int h = colIndex - y + 1;
                        boolean[][] curRegion = new boolean[w][h];
                        for (int rowIndexIn = rowIndex; rowIndexIn <= right; rowIndexIn++) {
                            // Copies h entries of column rowIndexIn, starting at row y, which
                            // crops filled to the box.
                            System.arraycopy(filled[rowIndexIn], y, curRegion[rowIndexIn - rowIndex], 0, h);
                        }

                        regions.put(next_label, new Region2(curRegion, rowIndex, y));
                        // next_label is a short, so after 32767 regions the cast wraps to negative
                        // labels.
                        next_label = (short) (next_label + 1);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Scanline fill from (x, y): each popped point widens left and right to the nearest opaque
     * pixel or the edge, marks that span in filled and labels, then pushes one seed per open run
     * in the rows below and above. The starting point is taken to be open.
     */
    public void floodFill(int x, int y, short label) {
        try {
            if (filled == null) {
                filled = new boolean[width][height];
            } else {
                for (int rowIndex = 0; rowIndex < width; rowIndex++) {
                    for (int colIndex = 0; colIndex < height; colIndex++) {
                        filled[rowIndex][colIndex] = false;
                    }
                }
            }
            // The stack is kept between calls and emptied at the start of each one.
            if (stack == null) {
                stack = new Stack();
            } else {
                stack.clear();
            }
            stack.push(new Point(x, y));

            while (!stack.isEmpty()) {
                Point p = (Point) stack.pop();
                // A point can be pushed twice before its span is filled; this check skips the
                // repeat.
                if (filled[p.x][p.y]) {
                    continue;
                }

                int x1 = p.x - 1;

                // scan left until an opaque pixel or the edge is reached
                try {
                    // Stepping past column 0 indexes -1 and throws, and the empty catch treats
                    // that as the edge.
                    while (!opaque[x1][p.y]) {
                        x1 = x1 - 1;
                    }
                } catch (Exception ignored) {
                }
                // x1 stopped on an opaque pixel or at -1, so one step right is the span's first
                // open pixel.
                x1 = x1 + 1;

                int x2 = p.x + 1;

                // scan right until an opaque pixel or the edge is reached
                try {
                    while (!opaque[x2][p.y]) {
                        x2 = x2 + 1;
                    }
                } catch (Exception ignored) {
                }
                // The same holds on the right: x2 stopped on an opaque pixel or at width, so one
                // step back is the span's last open pixel.
                x2 = x2 - 1;

                for (int i = x1; i <= x2; i++) {
                    filled[i][p.y] = true;
                    labels[i][p.y] = label;
                }
                if (p.y < height - 1) {
                    // Pushes the rightmost pixel of each open, unfilled run in the next row that
                    // ends before x2, where the pixel to its right is opaque; the run under x2 is
                    // seeded just after the loop.
                    for (int i = x1; i < x2; i = i + 1) {
                        if (opaque[i][p.y + 1] | filled[i][p.y + 1]) continue;
                        if (opaque[i + 1][p.y + 1]) {
                            stack.push(new Point(i, p.y + 1));
                        }
                    }
                    if (!(opaque[x2][p.y + 1] | filled[x2][p.y + 1])) {
                        stack.push(new Point(x2, p.y + 1));
                    }
                }
                if (p.y > 0) {
                    // Seeds the row above the same way.
                    for (int i = x1; i < x2; i = i + 1) {
                        if (opaque[i][p.y - 1] | filled[i][p.y - 1]) continue;
                        if (opaque[i + 1][p.y - 1]) {
                            stack.push(new Point(i, p.y - 1));
                        }
                    }
                    if (!(opaque[x2][p.y - 1] | filled[x2][p.y - 1])) {
                        stack.push(new Point(x2, p.y - 1));
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //当touch起作用时，得到对应触摸点区域的mask对象，计算得到填充后的rgb数组，产生最后的结果bitmap对象。
    public ImageTile getRegionBitmap(int x, int y, int color) {
        // labels.length is the width and labels[0].length is the height, so this bounds-checks the
        // touch point.
        if(x < 0 || y < 0 || x >= labels.length || y >= labels[0].length){
            return null;
        }
        short label = labels[x][y];
        // A label of 0 means the touch landed on an opaque pixel.
        if (label == 0) {
            return null;
        }
        Region2 region = regions.get(label);
        boolean[][] regionMask = region.getMask();
        if (pixels == null || pixels.length < width * height) {
            pixels = new int[width * height];
        }
        // pixels is treated as an image with a stride of width, and the mask is written at the
        // region's own offset; for example, left 3, top 2 and width 100 give 203.
        int pos = region.getTop() * width + region.getLeft();
        for (short yyy = 0; yyy < regionMask[0].length; yyy = (short) (yyy + 1)) {
            int cur = pos;
            for (short xxx = 0; xxx < regionMask.length; xxx = (short) (xxx + 1)) {
                if (regionMask[xxx][yyy]) {
                    pixels[cur] = color;
                } else {
                    // Pixels inside the box but outside the area become transparent, so only the
                    // region shows.
                    pixels[cur] = Color.TRANSPARENT;
                }
                cur++;
            }
            pos += width;
        }

        ImageTile tile = new ImageTile();
        // Reads the same window back, with that start offset, a stride of width, and the mask's
        // width by height.
        Bitmap bm = Bitmap.createBitmap(pixels, region.getTop() * width + region.getLeft(), width, regionMask.length, regionMask[0].length, Bitmap.Config.ARGB_8888);
        tile.setBitmap(bm);
        // The tile's row index is the left x and its column index is the top y, the same naming
        // Region2 uses.
        tile.setRowIndex(region.getLeft());
        tile.setColIndex(region.getTop());
        return tile;
    }
}
