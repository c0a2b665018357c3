/*
 * Shows one drawing as a sequence of path groups and animates them one step at a time, zooming the
 * parent view onto each step. Before the first step the whole drawing is shown as a bitmap. After
 * that, each nextStep call first runs a 500 ms zoom that fits the parent onto the current step's
 * bounds, and then a PathAnimator that drives setPercent from 0 to 1. Each setPercent call
 * recomputes the partial stroke in updateSegment and redraws it with a highlighter bitmap at its
 * tip. When a path animation ends, the percent is reset to 0 and each registered StepListener gets
 * the finished step index.
 */
package com.ixtafen.learn_to_draw.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import app.drawing.ThumbnailLoader;

import com.ixtafen.learn_to_draw.R;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SvgView extends View {
    /**
     * Stays true from loadSvg until the first nextStep; while true, onDraw shows the full drawing
     * as one bitmap instead of the animated stroke.
     */
    private boolean beforeStart = true;
    private boolean finished = false;
    private Paint paint;
    /**
     * Holds StepListener instances; HashSet gives no fixed notification order and adding the same
     * listener twice keeps one entry.
     */
    private Set listeners;
    private ThumbnailLoader svgData;
    /**
     * Message 0 is sent by restart with a 200 ms delay to clear the stroke again; nextStep removes
     * any pending one so it cannot wipe a newly started step.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                SvgView.this.setPercent(0.0f);
            }
        }
    };
    private boolean noSvg = false;
    /**
     * curStep is the index of the path group being taught; stepCount is the index of the segment
     * within it that holds the stroke tip, and all segments before it are drawn whole.
     */
    private int curStep, stepCount;
    /**
     * Runs when the path animation ends, including when it is cancelled by stop, because
     * ValueAnimator calls onAnimationEnd after a cancel; it clears the stroke and reports curStep
     * to every listener.
     */
    private final PathAnimator.EndListener animatorEndListener = new PathAnimator.EndListener() {
        @Override
        public void onEnd() {
            setPercent(0.0f);
            Iterator iterator = listeners.iterator();
            while (iterator.hasNext()) {
                StepListener listener = (StepListener) iterator.next();
                listener.onStepChanged(svgData.getPaths(), curStep);
            }
        }
    };
    private ValueAnimator zoomAnimator;
    private boolean svgLoaded;
    private Path segmentPath;
    /**
     * Position of the stroke tip, filled by updateSegment and used as the pivot and anchor of the
     * highlighter.
     */
    float[] segmentPoint = new float[2];
    /**
     * Set by restart and cleared by nextStep; while set, the highlighter is hidden and a finished
     * zoom resets the stroke instead of playing the path.
     */
    public boolean resetting = false;
    boolean active = true;

    @Override
    protected void onDraw(Canvas canvas) {
        if (svgLoaded) {
            if(!this.noSvg) {
                int i;
                if (this.beforeStart) {
                    canvas.drawBitmap(this.svgData.toBitmap(this.paint.getColor()), 0.0f, 0.0f, null);
                } else if (this.percent != 1.0f) {
                    // Every segment with an index below stepCount is complete and drawn in full;
                    // the partial one follows as segmentPath.
                    for (i = 0; i < this.stepCount; ++i) {
                        try {
                            canvas.drawPath(this.svgData.getPath(this.curStep).getSegment(i).path, this.paint);
                        } catch (Exception e) {
                        }
                    }
                    if (this.segmentPath != null) {
                        canvas.drawPath(this.segmentPath, this.paint);
                    }
                    // highlighter drawn at the tip of the current segment, tilted by its vertical position
                    if (!(percent == 0f || resetting)) {
                        canvas.save();
                        // Tilts the highlighter from -90 degrees at the top of the visible area
                        // toward -135 at the bottom; with no parent translation and scale 1, a tip
                        // at y = 0 gives -90, at half height -112.5 and at full height -135.
                        float toMoveY = getHeight() / 2 - ((View) this.getParent()).getTranslationY() / ((View) this.getParent()).getScaleY();
                        float rotate = -90f - (getHeight() / 2 - (toMoveY - this.segmentPoint[1]) * ((View) this.getParent()).getScaleY()) / (float) this.getHeight() * 45.0f;
                        canvas.rotate(rotate, this.segmentPoint[0], this.segmentPoint[1]);
                        // Shrinks the highlighter as the parent zooms in: factor 1.14 - 0.14 *
                        // scale is 1.0 at scale 1 and 0.3 at the maximum zoom of 6.
                        rotate = 1.14f;
                        rotate -= ((View) this.getParent()).getScaleY() * 0.14f;
                        this.highlighterDstRect.set(this.segmentPoint[0] - (float) this.highlighterHalfWidth * rotate, this.segmentPoint[1], this.segmentPoint[0] + (float) this.highlighterHalfWidth * rotate, this.segmentPoint[1] + (float) this.highlighterBitmap.getHeight() * rotate);
                        canvas.drawBitmap(this.highlighterBitmap, this.highlighterSrcRect, this.highlighterDstRect, null);
                        canvas.restore();
                    }
                }
            }
        }
    }

    private Rect highlighterSrcRect;
    private RectF highlighterDstRect;
    private Bitmap highlighterBitmap;
    private int highlighterHalfWidth;

    public SvgView(Context context) {
        this(context, null);
    }

    public SvgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SvgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initViews();
    }

    private void stopPathAnimation() {
        this.getPathAnimator().stop();
    }

    /**
     * The paint is a round-capped, anti-aliased stroke used both for the animated path and as the
     * color passed to the bitmap rendering of the full drawing.
     */
    private void initViews() {
        this.svgData = new ThumbnailLoader();
        this.paint = new Paint();
        this.paint.setColor(this.getResources().getColor(R.color.svg_color));
        this.paint.setStrokeWidth((float) this.getResources().getDimensionPixelSize(com.teldarix.learn_to_draw.res.R.dimen.svg_lines_width));
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setAntiAlias(true);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.listeners = new HashSet();
        this.highlighterBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.hightlighter_draw);
        // Half width lets the destination rectangle be centred horizontally on the stroke tip,
        // with the bitmap hanging below it.
        this.highlighterHalfWidth = this.highlighterBitmap.getWidth() / 2;
        this.highlighterSrcRect = new Rect(0, 0, this.highlighterBitmap.getWidth(), this.highlighterBitmap.getHeight());
        this.highlighterDstRect = new RectF();
    }

    /**
     * Animates the parent back to no translation and scale 1 over 500 ms, interpolating linearly
     * from the values it has when called.
     */
    private void animateResetView() {
        final PaintingView parent = (PaintingView) this.getParent();
        final float startX = parent.getTranslationX();
        final float startY = parent.getTranslationY();
        final float startScale = parent.getScaleX();
        this.zoomAnimator = ValueAnimator.ofFloat(new float[] { 0.0f, 1.0f });
        this.zoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float process = ((Float) animation.getAnimatedValue()).floatValue();
                parent.setTranslationX(startX - startX * process);
                parent.setTranslationY(startY - startY * process);
                parent.setScaleX(startScale + (1.0f - startScale) * process);
                parent.setScaleY(startScale + (1.0f - startScale) * process);
            }
        });
        this.zoomAnimator.setDuration(500L);
        this.zoomAnimator.start();
    }

    /**
     * Fits the parent onto the current step and then starts the path animation when the zoom ends.
     * Requires a loaded drawing and a parent of type PaintingView.
     */
    private void animateZoomToFit() {
        ThumbnailLoader.PathGroup path = this.svgData.getPath(this.curStep);
        float[] target = new float[2];
        path.getSegment(0).measure.getPosTan(0.0f, target, null);
        float left = target[0];
        float right = left;
        float top = target[1];
        float bottom = top;
        // bounding box of the current step, sampled along each segment
        for (int i = 0; i < path.getSegmentCount(); ++i) {
            // Samples one point per unit of length, so a segment shorter than 1 adds only its
            // start point.
            float f = 0.0f;
            while (f < path.getSegment(i).length) {
                path.getSegment(i).measure.getPosTan(f, target, null);
                if (left > target[0]) {
                    left = target[0];
                } else if (right < target[0]) {
                    right = target[0];
                }
                if (top > target[1]) {
                    top = target[1];
                } else if (bottom < target[1]) {
                    bottom = target[1];
                }
                f += 1.0f;
            }
        }
        final PaintingView parent = (PaintingView) this.getParent();
        final float startX = parent.getTranslationX();
        final float startY = parent.getTranslationY();
        final float startScale = parent.getScaleX();
        // Scale that makes the step fill 80 % of the parent on its tighter axis; for a 1000 x 800
        // parent and a box 200 wide and 200 high, the ratios are 4 and 3.2, so 3.2 is used.
        final float ratioY = parent.getWidth() / (right - left) * 0.8f;
        final float ratioX = parent.getHeight() / (bottom - top) * 0.8f;
        float targetScale = ratioY < ratioX ? ratioY : ratioX;

        // keep the fitted scale between 1 and 6
        if (1.0f > targetScale) {
            targetScale = 1.0f;
        } else {
            targetScale = targetScale < 6 ? targetScale : 6;
        }
        final float dvs = targetScale - startScale;
        // Half of dx is the distance from the box centre to the parent centre; multiplied by the
        // target scale it gives the translation that centres the box under the view's default
        // centre pivot. With left 100, right 300 and width 1000 the box centre 200 moves 300 * 3.2
        // = 960 pixels.
        final float dx = (float) parent.getWidth() - left - right;
        float dy = (float) parent.getHeight() - top - bottom;
        final float x = dx / 2.0f * targetScale - startX;
        final float y = dy / 2.0f * targetScale - startY;
        this.zoomAnimator = ValueAnimator.ofFloat(new float[] { 0.0f, 1.0f });
        this.zoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float process = ((Float) animation.getAnimatedValue()).floatValue();
                parent.setTranslationX(startX + x * process);
                parent.setTranslationY(startY + y * process);
                parent.setScaleX(startScale + dvs * process);
                parent.setScaleY(startScale + dvs * process);
            }
        });
        this.zoomAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
            }

            // cancel also triggers onAnimationEnd, so this flag keeps a cancelled zoom from
            // resetting the stroke or starting playPath.
            private boolean cancelled;

            public void onAnimationEnd(Animator animation) {
                if (this.cancelled) {
                    return;
                }
                if (SvgView.this.resetting) {
                    SvgView.this.setPercent(0.0f);
                    if (SvgView.this.animatorEndListener != null) {
                        SvgView.this.animatorEndListener.onEnd();
                        return;
                    }
                } else {
                    SvgView.this.playPath();
                }
            }

            public void onAnimationCancel(Animator animation) {
                this.cancelled = true;
            }

            public void onAnimationRepeat(Animator animation) {
            }
        });
        this.zoomAnimator.setDuration(500L);
        this.zoomAnimator.start();
    }

    /**
     * Maps percent to a point along the current group by subtracting whole segment lengths until
     * the remainder fits. With lengths 10, 20 and 30 and percent 0.5, distance is 30: segment 0 is
     * skipped with 20 left, which fits segment 1, so stepCount is 1 and segment 1 is extracted
     * from 0 to 20. The last segment takes any remainder, so stepCount never passes the segment
     * count.
     */
    private void updateSegment() {
        ThumbnailLoader.PathGroup path = this.svgData.getPath(this.curStep);
        float distance = path.getLength() * percent;
        this.stepCount = -1;
        float length = 0.0f;
        this.segmentPath = new Path();
        this.segmentPath.rewind();
        do {
            ++this.stepCount;
            distance -= length;
            length = path.getSegmentLength(this.stepCount);
        } while (distance > length && this.stepCount < path.getSegmentCount() - 1);
        path.getSegment(this.stepCount).measure.getSegment(0.0f, distance, this.segmentPath, true);
        path.getSegment(this.stepCount).measure.getPosTan(distance, segmentPoint, null);
        this.segmentPath.rLineTo(0, 0);
    }

    public void addListener(StepListener listener) {
        this.listeners.add(listener);
    }

    public int getCurStepPos() {
        return this.curStep;
    }

    private PathAnimator pathAnimator;

    public PathAnimator getPathAnimator() {
        if (this.pathAnimator == null) {
            this.pathAnimator = new PathAnimator(this);
        }

        return this.pathAnimator;
    }

    public List<ThumbnailLoader.PathGroup> getPaths() {
        return this.svgData.getPaths();
    }

    public Bitmap getSvgBitmap() {
        return this.svgData.toBitmap(this.paint.getColor());
    }

    /**
     * A null path switches the view into a mode where nextStep only reports onStateChanged(false)
     * and nothing is drawn.
     */
    public void loadSvg(String path) {
        if (path != null) {
            this.svgData.loadSvg(getContext(), path);
            this.svgData.setStrokePadding(this.getResources().getDimensionPixelSize(R.dimen.dimen_3dp));
            this.svgData.clear();
        } else {
            this.noSvg = true;
        }

        // Resets stepping state for the new drawing; the invalidate is posted so it runs after the
        // current call returns.
        this.curStep = (this.stepCount = 0);
        this.beforeStart = true;
        this.finished = false;
        this.svgLoaded = true;
        this.post(new Runnable() {
            public void run() {
                SvgView.this.invalidate();
            }
        });
    }

    /**
     * Advances the lesson and returns false only when the last step has already been finished. The
     * first call starts step 0; later calls complete the current step, report it, and move to the
     * next, and the call on the last step ends the lesson and zooms back out.
     */
    public boolean nextStep() {
        this.handler.removeMessages(0);
        this.resetting = false;
        if (this.noSvg) {
            Iterator iterator = this.listeners.iterator();
            while (iterator.hasNext()) {
                StepListener listener = (StepListener) iterator.next();
                listener.onStateChanged(false);
            }
            return true;
        } else {
            if(!this.beforeStart) {
                // Jumps the current step to complete before any animation is stopped.
                setPercent(1.0F);
            }
            if (this.beforeStart) {
                this.beforeStart = false;
                this.curStep = 0;
            } else {
                if (this.curStep >= this.svgData.getPathCount() - 1) {
                    if (!this.finished) {
                        // Read before stopping, since stopping changes isRunning. A stopped path
                        // reports the step through the end listener, so only a cancelled zoom is
                        // reported here.
                        boolean hasAnimation = !this.getPathAnimator().isRunning() && this.zoomAnimator.isRunning();
                        if (this.zoomAnimator.isRunning()) {
                            this.zoomAnimator.cancel();
                        }
                        if (this.getPathAnimator().isRunning()) {
                            this.getPathAnimator().stop();
                            this.percent = 1.0F;
                            this.invalidate();
                        }

                        this.finished = true;
                        Iterator clone = this.listeners.iterator();

                        while (clone.hasNext()) {
                            StepListener listener = (StepListener) clone.next();
                            // Without a running zoom, the end listener has reported or will
                            // report this step.
                            if (hasAnimation) {
                                listener.onStepChanged(this.svgData.getPaths(), this.curStep);
                            }

                            listener.onStateChanged(false);
                        }

                        this.animateResetView();
                        return true;
                    }

                    return false;
                }

                // Interrupting the current step: a stopped path reports through
                // animatorEndListener, while an interrupted zoom never reaches it, so the step is
                // reported here.
                if (this.getPathAnimator().isRunning() || zoomAnimator.isRunning()) {
                    // Stopping a running path animation reports the step through the end listener.
                    boolean pathRunning = this.getPathAnimator().isRunning();
                    if (pathRunning) {
                        this.getPathAnimator().stop();
                    }

                    if (zoomAnimator.isRunning()) {
                        zoomAnimator.cancel();
                    }

                    Iterator clone = this.listeners.iterator();

                    while (!pathRunning && clone.hasNext()) {
                        StepListener listener = (StepListener) clone.next();
                        listener.onStepChanged(this.svgData.getPaths(), this.curStep);
                    }
                }

                ++this.curStep;
            }

            this.animateZoomToFit();

            return true;
        }
    }

    private void playPath() {
        // Duration grows with the square root of the on-screen length: a group of length 400 at
        // scale 4 gives sqrt(1600) = 40, times 60 = 2400 ms, after a 100 ms delay. The cast
        // truncates before the multiply, so durations are multiples of 60 ms.
        this.getPathAnimator().setEndListener(this.animatorEndListener).setStartDelay(100).setDuration((int) Math.sqrt(((ThumbnailLoader.PathGroup) this.svgData.getPaths().get(this.curStep)).getLength() * ((View) this.getParent()).getScaleY()) * 60).start();
    }

    /**
     * Clears the stroke now and again 200 ms later, so a path update or end callback arriving
     * after the stop is overwritten by the delayed reset.
     */
    public void restart() {
        this.resetting = true;
        this.stopPathAnimation();
        this.setPercent(0.0F);
        this.handler.sendEmptyMessageDelayed(0, 200L);
    }

    public void setBeforeStart(boolean beforeStart) {
        this.beforeStart = beforeStart;
    }

    private float percent;

    /**
     * The PathAnimator's ObjectAnimator calls this by the property name percent on each frame, so
     * each animation frame recomputes the segment and redraws.
     */
    public void setPercent(float percent) {
        this.percent = percent;
        this.updateSegment();
        this.invalidate();
    }

    public void setWidthHeight(int width, int height) {
        this.svgData.setWidth(width);
        this.svgData.setHeight(height);
    }

    public interface StepListener {
        void onStepChanged(List paths, int index);

        void onStateChanged(boolean state);
    }

    /**
     * Wraps one ObjectAnimator that animates the view's percent from 0 to 1; duration and delay
     * set through the chained setters take effect only on the next start.
     */
    public static class PathAnimator {
        private Interpolator interpolator;
        private final ObjectAnimator animator;
        private int duration = 350;
        private int startDelay = 0;
        private SvgView view;

        private EndListener endListener;
        private boolean stopped;
        private PathAnimatorListener listener;

        public PathAnimator(SvgView view) {
            this.view = view;
            this.animator = ObjectAnimator.ofFloat(view, "percent", new float[] { 0.0F, 1.0F });
        }

        /**
         * isRunning is false during the start delay, so the stopped flag is what halts an
         * animation stopped before its delay has passed.
         */
        public void stop() {
            if (this.animator.isRunning()) {
                this.animator.cancel();
            }

            this.stopped = true;
        }

        public PathAnimator setStartDelay(int delay) {
            this.startDelay = delay;
            return this;
        }

        public PathAnimator setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public boolean isRunning() {
            return this.animator.isRunning();
        }

        /**
         * The internal listener is attached only once; later calls only replace the callback it
         * forwards to.
         */
        public PathAnimator setEndListener(EndListener callback) {
            this.endListener = callback;
            if (this.listener == null) {
                this.listener = new PathAnimatorListener();
                this.animator.addListener(this.listener);
            }

            return this;
        }

        public void start() {
            this.stopped = false;
            this.animator.setDuration((long) this.duration);
            // interpolator is never assigned, and ValueAnimator treats null as linear
            // interpolation.
            this.animator.setInterpolator(this.interpolator);
            this.animator.setStartDelay((long) this.startDelay);
            // Removes the update listener of the previous start so only one stopped check runs per
            // frame.
            this.animator.removeAllUpdateListeners();
            this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    // On the first frame after a stop, cancels the animation and clears the
                    // stroke.
                    if (PathAnimator.this.stopped) {
                        animation.cancel();
                        view.setPercent(0.0F);
                    }
                }
            });
            this.animator.start();
        }

        public interface PathHook {
        }

        public interface EndListener {
            void onEnd();
        }

        private class PathAnimatorListener implements Animator.AnimatorListener {
            private PathAnimatorListener() {
            }

            public void onAnimationStart(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
                if (endListener != null) {
                    endListener.onEnd();
                }
            }

            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }
        }
    }
}
