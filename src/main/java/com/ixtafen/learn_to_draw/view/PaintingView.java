/*
 * Hosts a drawing canvas made of five stacked full-size layers and records each finished stroke as
 * an undoable step. A touch-down posts a StrokeTask to a worker HandlerThread, which takes move
 * points handed over by the UI thread and draws them onto the top layer. When the touch ends, the
 * task copies the touched rectangle into a step tile and waits while the UI thread merges the top
 * layer into the main or chartlet layer. Undo and redo move currentStep between baseStep and
 * lastStep and rebuild the layers from overlayBitmap plus the cached tiles. When the cache evicts
 * a tile, that tile is baked into overlayBitmap and baseStep advances.
 */
package com.ixtafen.learn_to_draw.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.collection.LruCache;

import com.ixtafen.learn_to_draw.R;
import com.ixtafen.learn_to_draw.bean.ImageTile;
import com.ixtafen.learn_to_draw.bean.Point;
import com.ixtafen.learn_to_draw.brush.BaseBrush;
import com.ixtafen.learn_to_draw.brush.ChuSeXian;
import com.ixtafen.learn_to_draw.brush.Eraser;

import java.util.List;

import app.drawing.PixelRegionMap;
import app.media.BrushFactory;
import app.media.ColorPalette;
import app.model.Image;

/**
 * Receives the SvgView step callbacks, which switch touch input on or off, and its own layout
 * changes, which size the layers and start loading.
 */
public class PaintingView extends FrameLayout implements SvgView.StepListener, View.OnLayoutChangeListener{
	private PaintingMainView mainView;
	private PaintingTrackView trackView;
	private PaintingTopView topView;
	private PaintingChartletView chartletView;
	private SvgView svgView;

	private String svgResId;
	/**
	 * Region map built from the track bitmap and queried on ACTION_UP in bucket mode to get the
	 * fill tile for the touched point.
	 */
	private PixelRegionMap strokeRecorder;
	/** Written on the UI thread, read by the stroke loop on the worker thread. */
	private volatile boolean touchEnded = false;
	/**
	 * Set by ACTION_CANCEL or a second pointer; the stroke that then finishes is neither stored as
	 * a step nor merged, and the top layer is simply cleared.
	 */
	private boolean multiTouch = false;
	/**
	 * Cleared by undo, redo and the reset methods; the next StrokeTask then drops the redo steps
	 * above currentStep before drawing and sets it again.
	 */
	private boolean skipRedraw;
	/**
	 * Set by the worker before it posts the merge and cleared by that UI runnable, so the worker
	 * cannot start the next stroke before the top layer is cleared.
	 */
	private boolean drawing = false;
	/**
	 * Latest ACTION_MOVE point, written by the UI thread and consumed and nulled by the worker;
	 * moves that arrive between two polls overwrite each other.
	 */
	private Point lastPoint = null;
	private BaseBrush brush;
	/** cache of step bitmaps for undo/redo */
	private LruCache stepCache;
	private String brushName;
	/**
	 * Kept as baseStep <= currentStep <= lastStep, with steps baseStep+1..lastStep in stepCache;
	 * for example base 2, current 5 and last 7 allow three undos and two redos.
	 */
	private int lastStep, baseStep, currentStep;
	/** holds the base image and the steps evicted from the cache */
	private Bitmap overlayBitmap;
	private Canvas overlayCanvas;
	/**
	 * onTouchEvent ignores all touches while this is true.
	 */
	private boolean canDraw = true;
	/**
	 * True after the picture has loaded in color mode; it turns ACTION_UP into a bucket fill and
	 * gives the eraser no SVG background.
	 */
	private boolean rendering = false;
	private boolean alwaysRedraw = false;
	private boolean strokeActive;
	private Image image;
	private ProgressDialog loadingDialog;
	private int viewWidth, viewHeight;
	private BitmapFactory.Options boundsOptions;
	/**
	 * Ratio of the square view side to the image width, applied as view scale in onMeasure.
	 */
	private float minScale;

	private boolean locked = false;
	private boolean bucketMode = false;
	private boolean eraserMode = false;
	private boolean colorMode = false;
	private boolean firstLoad = true;
	private int color;

	private Handler workHandler;
	private HandlerThread workThread;

	private PaintingListener paintingListener;
	int pendingTouch;

	public PaintingView(Context context) {
		this(context, null);
	}

	public PaintingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PaintingView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
		initDefaults();
	}

	/**
	 * Starting with skipRedraw true keeps the first stroke from discarding steps that do not exist
	 * yet.
	 */
	private void initDefaults() {
		brushName = ChuSeXian.class.getName();
		lastStep = baseStep = currentStep = 0;
		skipRedraw = true;
		addOnLayoutChangeListener(this);
	}

	/**
	 * Insertion order sets drawing order: main at the bottom, then track, svg and chartlet, with
	 * top above them all; -1 is MATCH_PARENT.
	 */
	private void initViews() {
		mainView = new PaintingMainView(getContext());
		topView = new PaintingTopView(getContext());
		trackView = new PaintingTrackView(getContext());
		chartletView = new PaintingChartletView(getContext());
		svgView = new SvgView(getContext());
		LayoutParams params = new LayoutParams(-1, -1);
		mainView.setLayoutParams(params);
		topView.setLayoutParams(params);
		svgView.setLayoutParams(params);
		trackView.setLayoutParams(params);
		chartletView.setLayoutParams(params);
		addView(mainView);
		addView(trackView);
		addView(svgView);
		addView(chartletView);
		addView(topView);
		trackView.setVisibility(View.INVISIBLE);
		chartletView.setVisibility(INVISIBLE);
	}

	/** Draws one stroke on the worker thread, feeding the brush touch points until the touch ends. */
	private class StrokeTask implements Runnable{
		/**
		 * Touch-down point, added to the brush before any move point.
		 */
		private Point point;
		public StrokeTask(Point point) {
			this.point = point;
		}

		@Override
		public void run() {
			// Posted because topView is a view touched from the UI thread; it keeps refreshing the
			// top layer while the worker draws into it.
			post(new Runnable() {
				
				@Override
				public void run() {
					topView.setUpdateWithoutStop(true);
				}
			});
			// After undo or a reset, the first new stroke drops the redo steps so it becomes the
			// new lastStep.
			if(!skipRedraw) {
				discardRedoStepsFromBase();
				skipRedraw = true;
			}
			// Each stroke gets a fresh brush from the factory; a null brush ends the task before
			// anything is drawn.
			brush = BrushFactory.createBrush(getContext(), brushName);
			if(brush == null) return;
			if(brush instanceof Eraser) {
				Eraser eraser = (Eraser) brush;
				// Outside color mode, or with alwaysRedraw, the eraser gets the SVG paths up to
				// the current step plus the view size; otherwise it gets no background.
				if(!rendering || alwaysRedraw) {
					eraser.setBackground(svgView.getPaths(),
							svgView.getCurStepPos(), getWidth(),
							getHeight());
				} else {
					eraser.setBackground();
				}
				// The radius follows the scale set in onMeasure, so an eraser on a view scaled by
				// 0.5 is sized for that scale.
				eraser.setRadiusScale(getScaleX());
			}
			// A color of 0 picks a random palette color for each stroke.
			brush.setColor(color == 0 ? ColorPalette.pickRandomColor(getContext()) : color);
			brush.addPoint(point);
			// Chartlet brushes draw once from the down point; other brushes run the polling loop
			// below.
			if(brush.isChartlet()) {
				brush.draw(topView.getCanvas());
			} else {
				// Busy-polls until the UI thread sets touchEnded, draws only when addPoint reports
				// true for a new point, and consumes each point by nulling it.
				while (!touchEnded) {
					if (lastPoint != null) {
						if (brush.addPoint(lastPoint)) {
							brush.draw(topView.getCanvas());
						}
						lastPoint = null;
					}
				}
			}
			lastPoint = null;
			// A (0,0) point stamped with the current time is added and drawn after the touch ends;
			// the bounds checked below are read after it.
			brush.addPoint(new Point(0f, 0f, System.currentTimeMillis()));
			brush.draw(topView.getCanvas());
			topView.setUpdateWithoutStop(false);
			// A step is saved only when the bounds enclose a non-empty area and the gesture stayed
			// single-touch.
			if(brush.getRight() > brush.getLeft() && brush.getBottom() > brush.getTop()) {
				if(!multiTouch) {
					addStepBitmap(null);
				}
			}
			strokeActive = true;
			drawing = true;
			post(new Runnable() {
				@Override
				public void run() {
					// This check uses >=, looser than the step check above, so a stroke whose
					// bounds have zero width is still merged without being saved as a step.
					if(brush.getRight() >= brush.getLeft() && !multiTouch) {
						if(brush.isChartlet()) {
							// Chartlet strokes go only to the chartlet layer; eraser strokes are
							// applied to the chartlet layer and to the main layer.
							chartletView.drawOverlay(topView.getBitmap());
						} else {
							if(brush instanceof Eraser) {
								chartletView.drawOverlay(topView.getBitmap());
							}
							mainView.drawBitmapLayer(topView.getBitmap());
						}
						// paintingListener has to be set before the first stroke is merged.
						paintingListener.onStrokeCommitted();
					}
					topView.clearCanvas();
					drawing = false;
				}
			});
			// The worker sleeps in 10 ms slices until the merge runnable clears drawing; because
			// the handler runs one task at a time, strokes are processed one after another.
			while (drawing) {
				SystemClock.sleep(10);
			}
		}
	}

	/**
	 * Clamps the brush bounds to between 0 and the smaller of the view and top-bitmap sizes,
	 * optionally intersects them with area, and copies that rectangle as a new step. For example,
	 * bounds (-5, 10, 130.7, 50) on a 100x100 view give left 0, top 10, right 100, bottom 50, so
	 * the tile is 100x40 at (0,10). Bounds are truncated to int.
	 */
	private void addStepBitmap(Rect area) {
		int maxWidth = Math.min(getWidth(), topView.getBitmap().getWidth());
		int maxHeight = Math.min(getHeight(), topView.getBitmap().getHeight());
		int left = brush.getLeft() > 0 ? (int) brush.getLeft() : 0;
		int top = brush.getTop() > 0 ? (int) brush.getTop() : 0;
		int right = brush.getRight() < maxWidth ? (int) brush.getRight() : maxWidth;
		int bottom = brush.getBottom() < maxHeight ? (int) brush.getBottom() : maxHeight;
		if(area != null) {
			left = left > area.left ? left : area.left;
			top = top > area.top ? top : area.top;
			right = right < area.right ? right : area.right;
			bottom = bottom < area.bottom ? bottom : area.bottom;
		}
		int w = right - left;
		int h = bottom - top;
		if(w > 0 && h > 0) {
			// Copies the pixels out of the top bitmap, which the UI thread clears once the merge
			// is done.
			Bitmap bitmap = Bitmap.createBitmap(topView.getBitmap(), left, top, w, h);
			ImageTile tile = new ImageTile();
			// Selected marks an eraser step and done marks a chartlet step; redrawSteps and
			// eviction choose a layer and blend mode from these flags.
			if(eraserMode) {
				tile.setSelected(true);
			}
			tile.setDone(brush != null && brush.isChartlet());
			tile.setBitmap(bitmap);
			// The x offset is stored as row index and the y offset as column index; every reader
			// draws them back as (x, y).
			tile.setRowIndex(left);
			tile.setColIndex(top);
			lastStep = ++currentStep;
			// Adding a tile can push the cache over budget and evict entries, which bakes them
			// into the overlay and moves baseStep up.
			stepCache.put(currentStep, tile);
		}
	}

	/**
	 * remove() reports evicted=false, so the dropped tiles are discarded without being baked into
	 * the overlay.
	 */
	private void discardRedoStepsFromBase() {
		for (int j = currentStep + 1; j <= lastStep; j++) {
			stepCache.remove(j);
		}
		lastStep = currentStep;
	}

	/**
	 * Rebuilds the main and chartlet layers from the overlay bitmap and the cached steps
	 * up to the current step.
	 */
	private void redrawSteps() {
		// Starts from the overlay, which holds the base image and every evicted step, then replays
		// the tiles from baseStep+1 to currentStep.
		mainView.clear();
		Canvas canvas = mainView.getCanvas();
		if(overlayBitmap != null) {
			canvas.drawBitmap(overlayBitmap, 0, 0, null);
		}
		chartletView.redraw();
		for (int i = baseStep + 1; i <= currentStep && i > 0; i++) {
			ImageTile tile = (ImageTile) stepCache.get(i);
            try {
    			// Eraser tiles cut their pixels out of both layers with DST_OUT, chartlet tiles
    			// are drawn on the chartlet layer and all other tiles on the main layer.
    			if (tile.isSelected()) {
    				Paint paint = new Paint();
    	            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    				chartletView.getCanvas().drawBitmap(tile.getBitmap(), tile.getRowIndex(), tile.getColIndex(), paint);
    				canvas.drawBitmap(tile.getBitmap(), tile.getRowIndex(), tile.getColIndex(), paint);
    			} else if(tile.isDone()){
    				chartletView.getCanvas().drawBitmap(tile.getBitmap(), tile.getRowIndex(), tile.getColIndex(), null);
    			} else {
    				canvas.drawBitmap(tile.getBitmap(), tile.getRowIndex(), tile.getColIndex(), null);
    			}
            } catch (NullPointerException e) {
                e.printStackTrace();
                lastStep = currentStep = i - 1;
                return;
            }
		}
		// Invalidation happens only on the UI thread.
		if(Looper.myLooper() == Looper.getMainLooper()) {
			mainView.invalidate();
			chartletView.invalidate();
		}
	}

	public Bitmap getChartletBitmap() {
		return chartletView.getBitmap();
	}

	public Bitmap getColorBitmap() {
		return mainView.getBitmap();
	}

	public float getMinScale() {
		return minScale;
	}

	public Bitmap getTrackBitmap() {
		return trackView.getBitmap();
	}

	/**
	 * Works only for a non-zero size that differs from the previous one. It shows a loading
	 * dialog, sizes every layer, starts a new worker thread and posts the loading job, which
	 * dismisses the dialog from the UI thread when done.
	 */
	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                               int oldRight, int oldBottom) {
		int w = right - left;
		int h = bottom - top;
		if(w == 0 || h == 0) return;
		if(w != oldRight - oldLeft || h != oldBottom - oldTop) {
			loadingDialog = new ProgressDialog(getContext());
			loadingDialog.setMessage(getResources().getString(R.string.loading));
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Consuming the back key keeps the dialog from being dismissed while loading.
					return keyCode == KeyEvent.KEYCODE_BACK;
				}
			});
			loadingDialog.show();
			viewWidth = w;
			viewHeight = h;
			topView.setSize(viewWidth, viewHeight);
			mainView.setSize(viewWidth, viewHeight);
			trackView.setSize(viewWidth, viewHeight);
			chartletView.setSize(viewWidth, viewHeight);
			// Outside color mode this view and the top and main layers follow SVG step changes; in
			// color mode the SVG layer is removed from layout.
			if(!colorMode) {
				svgView.addListener(this);
				svgView.addListener(topView);
				svgView.addListener(mainView);
			} else {
				svgView.setVisibility(GONE);
			}
			svgView.setWidthHeight(viewWidth, viewHeight);
			strokeRecorder = new PixelRegionMap();
			if(stepCache == null) {
				stepCache = new StepCache();
			}
			// The old worker is stopped so that later posts reach only the new looper.
			if(workThread != null) {
				workThread.quit();
			}
			workThread = new HandlerThread("");
			workThread.start();
			Looper theLooper = workThread.getLooper();
			workHandler = new Handler(theLooper);
			
			if(colorMode) {
				trackView.setVisibility(VISIBLE);
				chartletView.setVisibility(VISIBLE);
			}
			workHandler.post(new Runnable() {
				@Override
				public void run() {
					if(colorMode) {
						if(image != null) {
							mainView.setPainting(image.getName());
							trackView.setPainting(image.getThumbnail());
							if(image.getData() != null) {
								chartletView.setPainting(image.getData());
							}
							// The overlay, the undo base, gets the decoded file at
							// image.getName(); a failed decode leaves it transparent.
							if(overlayCanvas == null) {
								overlayBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
								overlayCanvas = new Canvas(overlayBitmap);
							} else {
								overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
							}
							Bitmap b = BitmapFactory.decodeFile(image.getName());
							if(b != null) {
								overlayCanvas.drawBitmap(b, 0, 0, null);
							}
						} else {
							// With no image, the track layer shows the rendered SVG or, if there
							// is none, a blank bitmap of view size.
							if(svgResId != null) {
								svgView.loadSvg(svgResId);
								Bitmap bitmap = svgView.getSvgBitmap();
								trackView.setPainting(bitmap);
							} else {
							    trackView.setPainting(Bitmap.createBitmap(getWidth(), getHeight(),
                                        Bitmap.Config.ARGB_8888));
                            }
							mainView.setPainting(null);
						}

						if(strokeRecorder == null) {
							strokeRecorder = new PixelRegionMap();
						}
						// The bucket fill regions come from whatever the track layer now holds.
						strokeRecorder.load(trackView.getBitmap(), getWidth(), getHeight());
					} else {
						if(svgResId != null) {
							svgView.loadSvg(svgResId);
						}
						// Line mode only waits a fixed 500 ms before closing the dialog.
						SystemClock.sleep(500);
					}
					post(new Runnable() {
						@Override
						public void run() {
							loadingDialog.dismiss();
							// Color mode enables touch once loaded; line mode without an SVG locks
							// input and advances the SVG step.
							if(colorMode) {
								canDraw = false;
					        	rendering = true;
							} else if(svgResId == null) {
								lockInput();
							}
						}
					});
				}
			});
		}
	}

	/**
	 * Measures a square of the smaller spec side. With image bounds, the view is measured at the
	 * image width and scaled down: specs 1080x1920 and a 2160-wide image give side 1080, minScale
	 * 0.5, a measured 2160x2160 view and scale 0.5. Both measured sides use the image width.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		viewWidth = viewHeight = Math.min(viewWidth, viewHeight);
		if (boundsOptions != null) {
			minScale = (float) viewWidth / boundsOptions.outWidth;
			viewWidth = viewHeight = boundsOptions.outWidth;
			setScaleX(minScale);
			setScaleY(minScale);
		} else {
			minScale = 1;
		}
		setMeasuredDimension(viewWidth, viewHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    // Returning false here means the rest of the gesture is not delivered to this view.
	    if(canDraw || locked) {
            return false;
        }
		int ptx = (int) event.getX();
		int pty = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchEnded = false;
			multiTouch = false;
			// A bucket-fill touch starts no stroke; the fill happens on ACTION_UP.
			if(rendering && bucketMode) return true;
            pendingTouch = 1;
			lastPoint = null;
			workHandler.post(new StrokeTask(new Point(ptx, pty, System.currentTimeMillis())));
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if(!touchEnded) {
				lastPoint = new Point(ptx, pty, System.currentTimeMillis());
			}
			break;
		case MotionEvent.ACTION_UP:
			if(!touchEnded) {
				// Outside color mode, lifting the finger only notifies the listener; in bucket
				// mode the touched region becomes a new step.
				if(!rendering) {
					paintingListener.onTouchSelect();
				} else if(bucketMode) {
					// The region map returns the fill tile for the point, or null, which ends
					// handling without a step.
					ImageTile tile = strokeRecorder.getRegionBitmap(ptx, pty, color == 0 ? ColorPalette.pickRandomColor(getContext()) : color);
					if(tile == null) return false;
					mainView.drawPiece(tile);
					paintingListener.onStrokeCommitted();
					lastStep = ++currentStep;
					stepCache.put(currentStep, tile);
				}
			}
			// Stops the worker's polling loop for the current stroke.
			touchEnded = true;
			break;
		case MotionEvent.ACTION_CANCEL:
			touchEnded = true;
			// A cancelled gesture ends the stroke and marks it so it is not saved.
			multiTouch = true;
			break;
		}
		return true;
	}

    /**
     * Choosing a brush leaves bucket mode.
     */
    public void setBrushName(String brush) {
        this.bucketMode = false;
		this.brushName = brush;
	}

	/**
	 * Bucket mode also turns eraser mode off on both drawable layers.
	 */
	public void setBucketMode(boolean b) {
		bucketMode = b;
		eraserMode = false;
		mainView.setEraserMode(false);
		chartletView.setEraserMode(false);
	}

    public void setColor(int color) {
		this.color = color;
	}

	public void setColorMode(boolean b) {
		// Enabling color mode makes the next clearPainting return early.
		if(b) firstLoad = false;
		colorMode = b;
	}

	public void setEraserMode(boolean b) {
		bucketMode = false;
		eraserMode = b;
		mainView.setEraserMode(b);
		chartletView.setEraserMode(b);
	}

	/**
	 * Reads only the image dimensions from the file at getPath(); call before measuring so
	 * onMeasure can scale.
	 */
	public void setImage(Image image) {
		this.image = image;
		boundsOptions = new BitmapFactory.Options();
		boundsOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(image.getPath(), boundsOptions);
	}

	public void setPaintingListener(PaintingListener paintingListener) {
		this.paintingListener = paintingListener;
	}

	public void setSvgResId(String path) {
		this.svgResId = path;
	}

	/**
	 * Flattens the layers over the canvas color at viewWidth x viewHeight. The flag switches the
	 * order of the main and track layers, and the chartlet layer is drawn last.
	 */
	public Bitmap exportBitmap(boolean includeEraser) {
		Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(getResources().getColor(R.color.canvas_color));
		if(includeEraser) {
			canvas.drawBitmap(mainView.getBitmap(), 0, 0, null);
			canvas.drawBitmap(trackView.getBitmap(), 0, 0, null);
		} else {
			if(trackView.getBitmap() != null) {
                canvas.drawBitmap(trackView.getBitmap(), 0, 0, null);
            }
			canvas.drawBitmap(mainView.getBitmap(), 0, 0, null);
		}
		canvas.drawBitmap(chartletView.getBitmap(), 0, 0, null);
		return bitmap;
	}

	/**
	 * Blocks touches and advances the SVG one step; the SvgView callbacks clear the lock again.
	 */
	public void lockInput() {
		locked = true;
		svgView.nextStep();
	}

	public void release() {
        try {
    		if(workThread != null) {
    			workThread.quit();
    		}
    		mainView.release();
    	    trackView.release();
    		topView.release();
    		if(stepCache != null) {
                // evictAll reports each entry as evicted, so every tile is baked into the overlay
                // and recycled before the overlay itself is recycled.
                stepCache.evictAll();
                stepCache = null;
            }
    		if(overlayBitmap != null) {
                overlayBitmap.recycle();
            }
    		overlayBitmap = null;
    		strokeRecorder.reset();
    		strokeRecorder = null;
        } catch (NullPointerException npe) {}
	}

    /**
     * Returns 1 when there is nothing to redo, 2 when this redo reached lastStep, and 3 when more
     * redo steps remain.
     */
    public int redo() {
        if(currentStep == lastStep) {
            return 1;
        }
        skipRedraw = false;
        currentStep += 1;
        redrawSteps();
        return currentStep == lastStep ? 2 : 3;
    }

	/**
	 * Makes the track image the new undo base in color mode: a fresh cache and zeroed counters,
	 * with the overlay set to the track bitmap. The main and track bitmaps are then swapped and
	 * the extra layers hidden. Replacing the cache does not evict, so old tiles are not baked.
	 */
	public void resetTrackLayer() {
		if(stepCache.size() > 0) {
            stepCache = new StepCache();
        }
		lastStep = currentStep = baseStep = 0;
		skipRedraw = false;
		rendering = true;
		if(overlayCanvas == null) {
			overlayBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			overlayCanvas = new Canvas(overlayBitmap);
		} else {
			overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		}
		overlayCanvas.drawBitmap(trackView.getBitmap(), 0, 0, null);
		mainView.endStroke();
		Bitmap temp = mainView.getBitmap();
		mainView.setBitmap(trackView.getBitmap());
		trackView.setBitmap(temp);
		mainView.invalidate();
		trackView.setVisibility(View.INVISIBLE);
		chartletView.setVisibility(INVISIBLE);
	}

	public void resumeSvgAnimation() {
		svgView.restart();
	}

	public void clearPainting() {
		alwaysRedraw = false;
		locked = false;
		lastStep = currentStep = baseStep = 0;
		skipRedraw = false;
		// color mode skips the first clear after it was switched on
		if(!firstLoad) {
			firstLoad = true;
			return;
		}
		if(stepCache.size() > 0) {
            stepCache = new StepCache();
        }
		if(overlayCanvas == null) {
			overlayBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			overlayCanvas = new Canvas(overlayBitmap);
		} else {
			overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		}
		if(trackView.getBitmap() != null) {
            overlayCanvas.drawBitmap(trackView.getBitmap(), 0, 0, null);
        }
		mainView.beginStroke();
		// With no track bitmap, a copy of the main bitmap becomes the track layer and the main
		// layer is cleared; otherwise the two bitmaps are swapped.
		if(trackView.getBitmap() == null) {
			trackView.setBitmap(Bitmap.createBitmap(mainView.getBitmap()));
			mainView.clear();
		} else {
			Bitmap temp = mainView.getBitmap();
			mainView.setBitmap(trackView.getBitmap());
			trackView.setBitmap(temp);
		}
		mainView.invalidate();
		trackView.invalidate();
		trackView.setVisibility(View.VISIBLE);
		chartletView.setVisibility(VISIBLE);
		loadingDialog.setMessage(getResources().getString(R.string.loading));
		// The region map is rebuilt from the new track bitmap on the worker, which also dismisses
		// the dialog.
		workHandler.post(new Runnable() {
			@Override
			public void run() {
				if(strokeRecorder == null) {
					strokeRecorder = new PixelRegionMap();
				}
				strokeRecorder.load(trackView.getBitmap(), getWidth(), getHeight());
				loadingDialog.dismiss();
			}
		});
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
	}

    /**
     * Returns 1 when nothing can be undone, 2 when this undo reached baseStep, and 3 when more
     * undo steps remain.
     */
    public int undo() {
        if(currentStep == baseStep) {
            return 1;
        }
        skipRedraw = false;
        currentStep -= 1;
        redrawSteps();
        return currentStep == baseStep ? 2 : 3;
    }

	/**
	 * onDrawingStarted and onDrawingLoaded come from the SvgView callbacks, onTouchSelect from
	 * lifting the finger outside color mode, and onStrokeCommitted from each merged stroke or
	 * bucket fill.
	 */
	public interface PaintingListener {

		void onDrawingStarted();

		void onDrawingLoaded();

		void onTouchSelect();

		void onStrokeCommitted();
	}

	@Override
	public void onStateChanged(boolean clear) {
		canDraw = false;
		rendering = true;
		locked = false;
		paintingListener.onDrawingStarted();
	}

	@Override
	public void onStepChanged(List pathDataList, int index) {
		locked = false;
		canDraw = false;
		rendering = false;
		paintingListener.onDrawingLoaded();
	}

    @Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			touchEnded = true;
			multiTouch = true;
			getParent().requestDisallowInterceptTouchEvent(false);
			return false;
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * The budget, in KB, is 60% of the heap still available: with max 256 MB, total 64 MB and free
	 * 16 MB, 208 MB gives 212992 KB and a budget of 127795 KB.
	 */
	private class StepCache extends LruCache<Integer, ImageTile> {

		public StepCache() {
			super((int) ((Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory() +
					Runtime.getRuntime().freeMemory()) / 1024) * 6 / 10);
		}

		/**
		 * Counts whole KB, so a 100x40 ARGB_8888 tile (400 row bytes x 40 = 16000) weighs 15 and a
		 * tile under 1 KB weighs 0.
		 */
		protected int sizeOfStep(Integer key, ImageTile value) {
			return (value.getBitmap().getRowBytes() * value.getBitmap().getHeight()) / 1024;
		}

		@Override
		protected int sizeOf(Integer key, ImageTile value) {
			return sizeOfStep(key, value);
		}

		/**
		 * Acts only on evictions, not on remove or replace. The evicted key becomes baseStep, so
		 * undo stops there and redrawSteps replays only the tiles after it. The tile is baked into
		 * the chartlet layer or the overlay, and its bitmap is then recycled and cannot be drawn
		 * again.
		 */
		protected void recycleEvictedStep(boolean evicted, Integer key, ImageTile oldValue,
				ImageTile newValue) {
			if (evicted) {
				baseStep = key;
				if(oldValue.isDone()) {
					chartletView.drawPiece(oldValue);
				} else {
					if(overlayCanvas == null) {
						overlayBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
						overlayCanvas = new Canvas(overlayBitmap);
					}
					Paint paint = null;
					// An eraser tile cuts its pixels out of the overlay with DST_OUT and is also
					// passed to the chartlet layer.
					if(oldValue.isSelected()) {
						paint = new Paint();
						paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
						chartletView.drawPiece(oldValue);
					}
					overlayCanvas.drawBitmap(oldValue.getBitmap(), oldValue.getRowIndex(),
							oldValue.getColIndex(), paint);
				}
				oldValue.getBitmap().recycle();
			}
		}

		@Override
		protected void entryRemoved(boolean evicted, Integer key, ImageTile oldValue,
				ImageTile newValue) {
			recycleEvictedStep(evicted, key, oldValue, newValue);
		}
	}
}
