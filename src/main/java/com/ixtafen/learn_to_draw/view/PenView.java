/*
 * Draws a pen icon that slides up out of a circular badge when it is opened and back down into it
 * when it is closed, tinting the pen with the chosen color. onMeasure fixes a 2:3 width-to-height
 * size, and buildBitmaps builds the layers. bufferBitmap holds the pen art, either bottom, tinted
 * color layer and top, or a colorful image. setPenOffset draws that art onto penBitmap at a
 * vertical offset over a filled circle, masked so that below the circle's center only its lower
 * half shows. show, hide and showImmediately animate the offset, and onDraw copies penBitmap to
 * the screen; a click reports selection to the PenRequestListener and, for the magic pen, opens a
 * MagicPenView popup.
 */
package com.ixtafen.learn_to_draw.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.PopupWindow;

import com.ixtafen.learn_to_draw.R;
import com.ixtafen.learn_to_draw.widget.PenEnum;
import com.umeng.analytics.MobclickAgent;

import app.media.ViewHitTest;

public class PenView extends View implements View.OnClickListener, Animator.AnimatorListener{


    private Bitmap bottomBitmap;
    private Bitmap topBitmap;

    private Paint paint;
    private Paint clearPaint;
    /**
     * Pen art as wide as the bottom bitmap and 3/2 of that width tall, the same 2:3 ratio as the
     * view, so it scales evenly into penBitmap.
     */
    private Bitmap bufferBitmap;
    private Canvas bufferCanvas;
    private Rect clipRect;
    /**
     * Final composite that onDraw shows; every setPenOffset call redraws it.
     */
    private Bitmap penBitmap;
    private Canvas penCanvas;
    private RectF arcRect;
    /**
     * Opaque strip penWidth wide and penWidth/2 tall with a transparent half-disc, used with
     * DST_OUT to trim the pen's bottom.
     */
    private Bitmap maskBitmap;
    /**
     * Mutable ARGB copy of the pen's color layer; SRC_IN tinting replaces its color but keeps its
     * alpha, so it can be re-tinted any number of times.
     */
    private Bitmap colorBitmap;
    private Canvas colorCanvas;
    private boolean eraserMode;
    private Bitmap colorfulBitmap;
    private int topMargin;
    private RectF penRect;
    private ValueAnimator offsetAnimator;
    private PenRequestListener requestListener;
    private PopupWindow popupWindow;

    private int color;
    /**
     * 0 when open and penHeight - penWidth when closed; ObjectAnimator also animates it by name.
     */
    private float penOffset;
    private PenEnum penEnum;
    private int penWidth;
    private int penHeight;

    private boolean opened = false;

    public interface PenRequestListener {
        boolean onPenSelected(PenEnum penEnum, PenView penView);
    }

    public PenView(Context context) {
        this(context, null);
    }

    public PenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PenView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    /**
     * Reads initColor and penName from XML. If no pen name resolves, penEnum stays null and the
     * view is hidden. The eraser loads only the bottom layer and is never tinted. The magic pen is
     * forced to Color.TRANSPARENT, which elsewhere selects the colorful image instead of tinting.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        color = Color.BLACK;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PenView, defStyleAttr, 0);
        if (typedArray!=null) {
            for (int i=0, n=typedArray.getIndexCount(); i<n; i++) {
                int index = typedArray.getIndex(i);
                if (index == R.styleable.PenView_initColor) {
                    color = typedArray.getColor(index, Color.BLACK);
                } else if (index == R.styleable.PenView_penName) {
                    penEnum = PenEnum.getPenEnum(typedArray.getString(index));
                }
            }
            typedArray.recycle();
        }
        if (penEnum == PenEnum.Magic_Pen) {
            color = Color.TRANSPARENT;
        }
        if (penEnum == null) {
            setVisibility(GONE);
        } else {
            if (penEnum == PenEnum.Eraser) {
                eraserMode = true;
            } else {
                eraserMode = false;
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), penEnum.getColorResId());
                // decodeResource may return an immutable bitmap, so it is copied into a new
                // ARGB_8888 bitmap that a Canvas can draw on.
                colorBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                colorCanvas = new Canvas(colorBitmap);
                colorCanvas.drawBitmap(bitmap, 0, 0, null);
                topBitmap = BitmapFactory.decodeResource(getResources(), penEnum.getTopResId());
                colorfulBitmap = BitmapFactory.decodeResource(getResources(), penEnum.getColorfulResId());
            }
            bottomBitmap = BitmapFactory.decodeResource(getResources(), penEnum.getBottomResId());
        }
        paint = new Paint();
        paint.setColor(0xff191919);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeJoin(Paint.Join.ROUND);
        topMargin = getResources().getDimensionPixelSize(R.dimen.dimen_12dp);
        setOnClickListener(this);
    }

    /**
     * Called from onMeasure on every pass, and from setPenOffset when no pen canvas exists yet; it
     * needs bottomBitmap and the current penWidth and penHeight. Example: height 150 gives width
     * 100, a circle in arcRect (0, 50, 100, 150), and a mask placed at y 100.
     */
    private void buildBitmaps() {
        bufferBitmap = Bitmap.createBitmap(bottomBitmap.getWidth(), bottomBitmap.getWidth() * 3 /2, Bitmap.Config.ARGB_8888);
        bufferCanvas = new Canvas(bufferBitmap);
        clipRect = new Rect(0, 0, bufferBitmap.getWidth(), bufferBitmap.getHeight());
        bufferCanvas.drawBitmap(bottomBitmap, 0, 0, null);
        arcRect = new RectF(0, penHeight - penWidth, penWidth, penHeight);
        clearPaint = new Paint(paint);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // Mask that cuts the pen off at the lower half of the circular background
        maskBitmap = Bitmap.createBitmap(penWidth, penWidth / 2, Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(maskBitmap);
        maskCanvas.drawColor(Color.BLACK);
        // The oval is centered on the mask's top edge, so only its lower half clears pixels,
        // leaving a transparent half-disc.
        maskCanvas.drawOval(new RectF(0, -penWidth / 2, penWidth, penWidth / 2), clearPaint);
        penBitmap = Bitmap.createBitmap(penWidth, penHeight, Bitmap.Config.ARGB_8888);
        penCanvas = new Canvas(penBitmap);
        penCanvas.drawArc(arcRect, 0, 360, true, paint);
        penCanvas.drawBitmap(bufferBitmap, 0, penOffset + topMargin, null);
        // DST_OUT erases the pen wherever the mask is opaque, so inside the bottom strip only the
        // half-disc area survives.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        penCanvas.drawBitmap(maskBitmap, 0, penHeight - penWidth / 2, clearPaint);

        // The tint layers are drawn after penBitmap was first composed; the setPenOffset call
        // below composes it again with them.
        if (!eraserMode) {
            if (color == Color.TRANSPARENT) {
                bufferCanvas.drawBitmap(colorfulBitmap, 0, 0, null);
            } else {
                colorCanvas.drawColor(color, PorterDuff.Mode.SRC_IN);
                bufferCanvas.drawBitmap(colorBitmap, 0, 0, null);
                bufferCanvas.drawBitmap(topBitmap, 0, 0, null);
            }
        }
        // Start closed unless opened: an offset of height minus width pushes the pen down into the circle.
        setPenOffset(opened ? 0 : penHeight- penWidth);
    }

    /**
     * A press outside the popup's view starts MagicPenView's exit animation and consumes the
     * event; closing the popup is left to the listener set on MagicPenView, which calls
     * dismissPopup.
     */
    private static boolean onPopupTouch(MagicPenView magicPenView, View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && !ViewHitTest.isPointInsideView(view, event)) {
            magicPenView.animateOut();
            return true;
        }
        return false;
    }

    /**
     * Runs from MagicPenView's listener and notifies the request listener again once the popup is
     * gone.
     */
    private void dismissPopup() {
        popupWindow.dismiss();
        requestListener.onPenSelected(penEnum, PenView.this);
    }

    /**
     * Returns true only when the pen was open and a closing animation started.
     */
    public boolean hide() {
        if (opened) {
            animateOffset(false);
            opened = false;
            return true;
        }
        return false;
    }

    public int getColor() {
        return color;
    }

    public String getPenName() {
        return penEnum.getClsName();
    }

    /**
     * Returns false before the bitmaps exist (before the first measure) or when the pen is already
     * open.
     */
    public boolean show() {
        if (penCanvas == null) {
            return false;
        }
        if (!opened) {
            animateOffset(true);
            opened = true;
            return true;
        }
        return false;
    }

    /**
     * Unlike show, this animates even when the pen is already open, so a pen stopped partway is
     * driven fully open; from offset 0 the duration is 0.
     */
    public boolean showImmediately() {
        if (penCanvas == null) {
            return false;
        }
        animateOffset(true);
        opened = true;
        return true;
    }

    /**
     * Duration is proportional to the distance left, at most 100 ms. With penHeight 150 and
     * penWidth 100 (a range of 50) at offset 20, closing takes (50 - 20) / 50 * 100 = 60 ms and
     * opening takes 20 / 50 * 100 = 40 ms.
     */
    private void animateOffset(boolean open) {
        float target;
        int duration;
        if (!open) {
            target = penHeight - penWidth;
            duration = (int) ((target - penOffset) / target * 100);
        } else {
            duration = (int) (penOffset /(penHeight - penWidth) * 100);
            target = 0;
        }
        if (offsetAnimator != null) {
            // Cancelling stops the old animator from still writing penOffset while the new one
            // runs.
            offsetAnimator.cancel();
        }
        // ObjectAnimator finds the public setPenOffset(float) setter by this property name, so
        // renaming that method breaks the animation.
        offsetAnimator = ObjectAnimator.ofFloat(this, "penOffset", penOffset, target);
        offsetAnimator.setDuration(duration);
        offsetAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        offsetAnimator.addListener(this);
        offsetAnimator.start();
    }

    public void setRequestListener(PenRequestListener l) {
        requestListener = l;
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // Only a closed pen reports selection and the analytics event, and setRequestListener must
        // have been called first.
        if (!opened) {
            MobclickAgent.onEvent(getContext(), penEnum.getUmengId());
            requestListener.onPenSelected(penEnum, PenView.this);
        }
        if (!penEnum.equals(PenEnum.Magic_Pen)) {
            return;
        }
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.magic_pen_pop, null);
        MagicPenView magicPenView = (MagicPenView) contentView.findViewById(R.id.magic_pen_view);
        magicPenView.setPenEnum(penEnum);
        // Measuring with unspecified specs gives the content's natural height before showing,
        // which the y position below uses.
        contentView.measure(0, 0);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height; true makes the popup
        // focusable.
        popupWindow = new PopupWindow(contentView, -1, -2, true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(0);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Walks five levels up the view tree, so the layout must nest this pen at least that deep.
        View parent = (View) getParent().getParent().getParent().getParent().getParent();

        // Place the popup directly above the pen container
        popupWindow.showAtLocation(v, Gravity.TOP, 0, parent.getTop() - popupWindow.getContentView().getMeasuredHeight());
        popupWindow.setTouchInterceptor((view, event) -> onPopupTouch(magicPenView, view, event));
        magicPenView.setListener(() -> dismissPopup());
        magicPenView.animateIn();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Locked on the same monitor as setPenOffset, so a half-redrawn penBitmap is not drawn.
        synchronized (this) {
            canvas.drawBitmap(penBitmap, 0, 0, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        heightMeasureSpec = MeasureSpec.getSize(heightMeasureSpec);
        int w = heightMeasureSpec * 2 / 3;
        if (heightMeasureSpec != penHeight || w != penWidth) {
            penHeight = heightMeasureSpec;
            penWidth = w;
        }
        setMeasuredDimension(w, heightMeasureSpec);
        buildBitmaps();
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {

    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    /**
     * Ignored while the pen is closed. Clears the buffer, then either draws the colorful image
     * alone (for Color.TRANSPARENT) or stacks bottom, tinted color layer and top again, and
     * recomposes at the current offset.
     */
    public void setColor(int color) {
        if (!opened) {
            return;
        }
        this.color = color;
        if (!eraserMode) {
            bufferCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            if (color == Color.TRANSPARENT) {
                bufferCanvas.drawBitmap(colorfulBitmap, 0, 0, null);
            } else {
                colorCanvas.drawColor(color, PorterDuff.Mode.SRC_IN);
                bufferCanvas.drawBitmap(bottomBitmap, 0, 0, null);
                bufferCanvas.drawBitmap(colorBitmap, 0, 0, null);
                bufferCanvas.drawBitmap(topBitmap, 0, 0, null);
            }
        }
        setPenOffset(penOffset);
    }

    /**
     * Also applies to a closed pen whose current color equals oldColor, so such a pen follows the
     * color change.
     */
    public void setColor(int oldColor, int newColor) {
        if (opened || oldColor == this.color)
        {
            this.color = newColor;
            if (!eraserMode) {
                bufferCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                if (color == Color.TRANSPARENT) {
                    bufferCanvas.drawBitmap(colorfulBitmap, 0, 0, null);
                } else {
                    colorCanvas.drawColor(color, PorterDuff.Mode.SRC_IN);
                    bufferCanvas.drawBitmap(bottomBitmap, 0, 0, null);
                    bufferCanvas.drawBitmap(colorBitmap, 0, 0, null);
                    bufferCanvas.drawBitmap(topBitmap, 0, 0, null);
                }
            }
            setPenOffset(penOffset);
        }
    }

    /**
     * With no pen canvas yet, takes the laid-out size and builds everything. buildBitmaps ends by
     * calling this method again with a canvas in place, so it recurses only once, and the offset
     * passed here is replaced by the one chosen from opened.
     */
    public void setPenOffset(float offset) {
        penOffset = offset;
        synchronized (this) {
            if (penCanvas == null) {
                penWidth = getWidth();
                penHeight = getHeight();
                buildBitmaps();
                return;
            }
            penCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            penCanvas.drawArc(arcRect, 0, 360, true, paint);
            // The whole buffer is scaled into a rectangle the size of penBitmap, moved down by
            // offset plus topMargin. For a 100 by 150 pen closed at offset 50, with a topMargin of
            // 12 pixels, it spans y 62 to 212 and its lower part falls outside.
            int top = (int) (offset + topMargin);
            penRect = new RectF(0, top, penBitmap.getWidth(), top + penBitmap.getHeight());
            penCanvas.drawBitmap(bufferBitmap, clipRect, penRect, null);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            penCanvas.drawBitmap(maskBitmap, 0, penHeight - penWidth / 2, clearPaint);
        }
        invalidate();
    }
}
