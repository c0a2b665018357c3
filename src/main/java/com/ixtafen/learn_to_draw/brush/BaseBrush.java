/*
 * Base for brushes that turn a stream of touch points into marks on a Canvas and store the points
 * in a BaseAction. addPoint records each point, slides a window of two midpoints and keeps a
 * filtered velocity. draw then paints either a single dot or a quadratic curve from midStart to
 * midEnd with the second-newest point as control. Every mark passes through updateBoundary, which
 * grows the box of painted area. A point whose x plus y equals zero marks the end of a stroke.
 */
package com.ixtafen.learn_to_draw.brush;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.ixtafen.learn_to_draw.bean.BaseAction;
import com.ixtafen.learn_to_draw.bean.Point;

public abstract class BaseBrush<T extends BaseAction> {
    private static final String TAG = "Brush";
    protected Paint mPaint;
    protected Context mContext;
    protected T baseAction;
    protected Point lastPoint, midStart, midEnd;

    private static float VELOCITY_FILTER_WEIGHT = 0.5f;
    private float lastVelocity, lastScale, curScale;
    private Point lastDrawPoint, curPoint;
    private float left, top, right, bottom;

    public BaseBrush(Context context) {
        mContext = context;
        top = left = Integer.MAX_VALUE;
        right = bottom = -Integer.MAX_VALUE;

        // If initBaseAction, which runs before subclass fields are initialized, leaves baseAction
        // null, a plain BaseAction is used.
        initBaseAction();
        if (baseAction == null) {
            baseAction = (T) new BaseAction();
        }
        baseAction.setBrushName(getClass().getName());
        lastPoint = new Point();
        initPaint();
    }

    private float pythag(float d0, float d1) {
        return (float) Math.sqrt(d0 * d0 + d1 * d1);
    }

    protected float distance(float x1, float y1, float x2, float y2) {
        return pythag(x1 - x2, y1 - y2);
    }

    protected float getPt(float n1, float n2, float perc) {
        float diff = n2 - n1;

        return n1 + (diff * perc);
    }

    /**
     * Maps velocity to a size factor: v=0 gives 1.0 and v=1 gives 0.8, while any v of 3 or more is
     * clamped to 2/5 = 0.4.
     */
    private float getCurScale(float v) {
        float nv = 5 - v;
        if (nv < 2) {
            nv = 2;
        }
        return nv / 5;
    }

    /**
     * Returns false only for null. The first point seeds both midpoints, the spacing anchor
     * lastPoint and the velocity. A later real point moves midEnd into midStart and sets midEnd
     * halfway between the previous point and this one. An end marker sets midEnd to the previous
     * point, so the last curve reaches it.
     */
    public boolean addPoint(Point point) {
        if (point == null)
            return false;
        if (baseAction.getPoints().size() == 0) {
            midEnd = point;
            midStart = midEnd;
            lastPoint.setX(point.getX());
            lastPoint.setY(point.getY());
            lastScale = getCurScale(0);
            lastVelocity = point.velocityFrom(null);
        } else if (point.getX() + point.getY() != 0) {

            // This local shadows the field lastPoint, which stays the anchor of the last stamped
            // dot.
            Point lastPoint = baseAction.getPoints().get(baseAction.getPoints().size() - 1);
            midStart = midEnd;
            midEnd = midPoint(getPosPointFromEnd(0), point);

            float v = point.velocityFrom(lastPoint);
            // Averages the new speed equally with lastVelocity, which then keeps the filtered
            // speed for the next point.
            v = VELOCITY_FILTER_WEIGHT * v + (1 - VELOCITY_FILTER_WEIGHT) * lastVelocity;
            lastVelocity = v;
            curScale = getCurScale(v);

        } else {
            midStart = midEnd;
            midEnd = getPosPointFromEnd(0);
        }

        // The point is stored only after the midpoints are computed, so getPosPointFromEnd(0)
        // above still meant the previous point.
        baseAction.getPoints().add(point);
        return true;
    }

    /**
     * Nothing is drawn below two points. A stroke that has ended with at most three points becomes
     * one dot if isDrawCirclePoint allows it. Two points without an end marker draw nothing,
     * because both midpoints are still the first point. Otherwise each call draws the newest
     * segment.
     */
    public void draw(Canvas canvas) {
        if (canvas == null)
            return;
        if (size() < 2) {
            return;
        } else if (size() < 4 && isEnd()) {
            if (isDrawCirclePoint())
                drawCirclePoint(canvas);
        } else if (size() != 2) {
            drawLine(canvas);
        }
    }

    /**
     * Sets the bounds to just this dot instead of growing them.
     */
    protected void drawCirclePoint(Canvas canvas) {
        canvas.drawCircle(getPosPoint(0).getX(), getPosPoint(0).getY(), getRadius(), mPaint);

        left = getPosPoint(0).getX() - getRadius();
        right = getPosPoint(0).getX() + getRadius();
        top = getPosPoint(0).getY() - getRadius();
        bottom = getPosPoint(0).getY() + getRadius();
    }

    protected float getPointDistance() {
        return 1;
    }

    /**
     * 从midStart到midEnd画一条线段,前闭后开
     */
    protected void drawLine(Canvas canvas) {
        // Gives about ten samples per pixel of midpoint distance, so a 20-pixel span takes about
        // 200 steps. At zero distance the float division gives infinity, so the loop runs once at
        // t=0.
        float renderStep = 0.1F / distance(midStart.getX(), midStart.getY(), midEnd.getX(), midEnd.getY());
        float scaleDiff = curScale - lastScale;
        float scale;
        float t = 0;
        // The two rounds of interpolation evaluate a quadratic Bézier curve by de Casteljau's
        // method, with the second-newest stored point as the control point.
        while (t < 1) {
            //第一次求两个端点的点
            float x1 = getPt(midStart.getX(), getPosPointFromEnd(1).getX(), t);
            float y1 = getPt(midStart.getY(), getPosPointFromEnd(1).getY(), t);
            float x2 = getPt(getPosPointFromEnd(1).getX(), midEnd.getX(), t);
            float y2 = getPt(getPosPointFromEnd(1).getY(), midEnd.getY(), t);
            //第二次求最终的点
            float x = getPt(x1, x2, t);
            float y = getPt(y1, y2, t);
            // Samples closer than getPointDistance to the last stamped dot are skipped, so dot
            // density does not follow renderStep; lastPoint carries over between calls.
            if (distance(x, y, lastPoint.getX(), lastPoint.getY()) >= getPointDistance()) {
                // Size ramps linearly from lastScale to curScale across the segment; for example,
                // 1.0 to 0.4 gives 0.7 at t=0.5.
                if (hasScaleByVelocity())
                    scale = lastScale + t * scaleDiff;
                else
                    scale = 1;
                drawLinePoint(canvas, x, y, scale);
                lastPoint.setX(x);
                lastPoint.setY(y);
            }
            t += renderStep;
        }
        lastScale = curScale;
    }

    protected boolean hasScaleByVelocity() {
        return false;
    }

    /**
     * 可以重写，用来画2种图像,在子类中直接调用
     *
     * @param scale 1倍数
     */
    public void drawLinePoint(Canvas canvas, float x, float y, float scale) {
        updateBoundary(x, y, getRadius() * scale);
        canvas.drawCircle(x, y, getRadius() * scale, mPaint);
    }

    public void drawLinePoint(Canvas canvas, float x, float y) {
        updateBoundary(x, y, getRadius());
        canvas.drawCircle(x, y, getRadius(), mPaint);
    }

    /**
     * 可以更新边界 和 其他的画笔属性
     */
    protected void updateBoundary(float x, float y, float offset) {
        if (curPoint != null) {
            curPoint.setX(x);
            curPoint.setY(y);
        }
        // Plain min/max growth: left and top only shrink, right and bottom only grow, each padded
        // by the mark's radius.
        left = left < x - offset ? left : x - offset;
        right = right > x + offset ? right : x + offset;
        top = top < y - offset ? top : y - offset;
        bottom = bottom > y + offset ? bottom : y + offset;
    }

    public void setCurPoint(Point curPoint) {
        this.curPoint = curPoint;
    }

    public T getAction() {
        return baseAction;
    }

    public float getBottom() {
        return bottom;
    }

    public int getColor() {
        return baseAction.getColor();
    }

    public float getLeft() {
        return left;
    }

    public Point getPosPoint(int index) {
        return baseAction.getPoints().get(index);
    }

    /**
     * Index 0 is the newest point; the call throws unless at least index+1 points are stored.
     */
    protected Point getPosPointFromEnd(int index) {
        return baseAction.getPoints().get(baseAction.getPoints().size() - 1 - index);
    }

    public float getRadius() {
        return baseAction.getRadius();
    }

    public float getRight() {
        return right;
    }

    public float getTop() {
        return top;
    }

    protected void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStyle(Paint.Style.FILL);
    }

    protected void initBaseAction() {
    }

    public void initByBaseAction(BaseAction action) {

    }

    public boolean isEnd() {
        return getPosPointFromEnd(0).getX() + getPosPointFromEnd(0).getY() == 0;
    }

    protected Point midPoint(Point p1, Point p2) {
        return new Point((p1.getX() + p2.getX()) / 2.0F, (p1.getY() + p2.getY()) / 2.0F);
    }

    public void setColor(int color) {
        baseAction.setColor(color);
        if (mPaint != null)
            mPaint.setColor(color);
    }

    protected boolean isDrawCirclePoint() {
        return true;
    }

    public boolean isChartlet() {
        return false;
    }

    public void setRadius(int radius) {
        baseAction.setRadius(radius);
    }

    public void setSrcArray(boolean[][] srcArray) {
    }

    public int size() {
        return baseAction.getPoints().size();
    }
}
