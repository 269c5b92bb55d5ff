/*
 * Transparent overlay over the camera preview that draws an optional grid and a brief white flash,
 * and turns touches into GestureCallback events. Touches go through a GestureDetector whose
 * listener rotates scroll and fling vectors by the device orientation. The listener then decides
 * once per gesture whether it is a vertical drag, reported as scroll progress, or a horizontal
 * swipe. verticalLock holds that decision: onDown clears it, the first onScroll sets it, and
 * onTouchEvent clears it again on up or cancel. startFlash stores a timestamp that onDraw compares
 * against the clock to fade the flash.
 */
package xyz.obneza.film.tokyo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import xyz.obneza.util.DisplayUtils;
import xyz.obneza.util.CommonsLog;
import xyz.obneza.film.tokyo.system.Interpolators;

public final class CameraOverlayView extends FrameLayout {
    private Paint linePaint;
    private GestureDetector gestureDetector;
    private GestureCallback callback;
    /**
     * 4 dp converted to pixels; scroll distances are divided by it so drag progress scales with
     * screen density.
     */
    private int dragScale;
    /**
     * 1 draws thirds lines, 2 draws a square frame; any other value draws no grid.
     */
    private int gridMode = 0;
    /**
     * Null until the first scroll of a gesture picks an axis; true means vertical drag, false
     * horizontal. While null, onFling ignores the gesture.
     */
    private Boolean verticalLock;
    private long flashStartTime;
    /**
     * Device rotation in degrees, applied to touch vectors at the next scroll or fling.
     */
    private int orientation;
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            verticalLock = null;
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (orientation != 0) {
                // set matrix
                double angle = -orientation / 180d * Math.PI;
                // Rotates the scroll vector by minus orientation degrees, using a temporary
                // because the new Y still needs the old X. For example, orientation 90 gives cos 0
                // and sin -1, so (dx, dy) becomes (dy, -dx).
                float tmpX = (float) (Math.cos(angle) * distanceX - Math.sin(angle) * distanceY);
                distanceY = (float) (Math.sin(angle) * distanceX + Math.cos(angle) * distanceY);
                distanceX = tmpX;
            }
            // lock
            if (verticalLock == null) {
                // Only the first scroll of a gesture picks the axis: vertical when |dy| exceeds
                // |dx|, and ties count as horizontal. onScrollStart fires only for a vertical
                // lock.
                verticalLock = Math.abs(distanceX) < Math.abs(distanceY);
                if (verticalLock && callback != null) {
                    callback.onScrollStart();
                }
            }
            // job
            if (verticalLock) {
                // Progress for one event is distance / dragScale / 100. For example, an 8 px
                // scroll with dragScale 8 gives 0.01. With orientation 0 the distance is previous
                // y minus current y, so dragging upward is positive.
                float delta = distanceY / dragScale / 100f;
                if (callback != null) {
                    callback.onScrollProgress(delta);
                }
            }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // lock
                if (verticalLock == null) return false;
                // setup
                boolean vertical = verticalLock;
                // Uses the whole displacement from the down event to the last event, not the
                // per-event deltas that onScroll sees.
                float dX = e2.getX() - e1.getX();
                float dY = e2.getY() - e1.getY();
                // Applies the same rotation as onScroll. Only the X velocity is rotated because
                // only it is tested below.
                if (orientation != 0) {
                    // set matrix
                    double angle = -orientation / 180d * Math.PI;
                    float rotDX = (float) (Math.cos(angle) * dX - Math.sin(angle) * dY);
                    dY = (float) (Math.sin(angle) * dX + Math.cos(angle) * dY);
                    dX = rotDX;
                    // rotate vector
                    float rotVX = (float) (Math.cos(angle) * velocityX - Math.sin(angle) * velocityY);
                    velocityX = rotVX;
                }
                // job
                boolean event = false;
                // A swipe needs a horizontal lock and a displacement that is mostly horizontal,
                // beyond 100 px, with X speed over 100 px/s. For example, dX -150, dY 20 and
                // velocityX -800 gives onSwipeLeft.
                if (!vertical && Math.abs(dX) > Math.abs(dY)) {
                    if (Math.abs(dX) > 100 && Math.abs(velocityX) > 100) {
                        if (dX > 0) {
                            if (callback != null) {
                                callback.onSwipeRight();
                            }
                        } else {
                            if (callback != null) {
                                callback.onSwipeLeft();
                            }
                        }
                        event = true;
                    }
                }
                return event;
            } catch (Exception e) {
                CommonsLog.logError(e);
                return false;
            }

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (callback != null) {
                // Coordinates are in view pixels and are not rotated by orientation.
                callback.onTap(e.getX(), e.getY());
            }
            return true;
        }
    };


    public CameraOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public CameraOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CameraOverlayView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // let onDraw be called
        setWillNotDraw(false);
        // line paint
        float lineSize = DisplayUtils.getInstance().dpToPx(context, 1);
        linePaint = new Paint();
        // A 1 dp grey stroke with anti-aliasing off, used for both grid styles.
        linePaint.setAntiAlias(false);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(lineSize);
        linePaint.setColor(Color.argb(0xff, 0xb4, 0xb4, 0xb4));
        // dragScale
        dragScale = DisplayUtils.getInstance().dpToPx(context, 4);
        // create gesture detector
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    public void startFlash() {
        // postInvalidateOnAnimation starts the flash loop; onDraw keeps reposting until 200 ms
        // have passed. Before the first call the start time is 0, so no flash shows.
        flashStartTime = System.currentTimeMillis();
        postInvalidateOnAnimation();
    }

    public GestureCallback getCallback() {
        return callback;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int canvasW = getWidth();
        int canvasH = getHeight();
        // draw grid
        if (gridMode == 1) {
            // thirds
            float xScale = canvasW / 3f;
            float yScale = canvasH / 3f;
            canvas.drawLine(xScale * 2, 0, xScale * 2, canvasH, linePaint);
            canvas.drawLine(xScale * 1, 0, xScale * 1, canvasH, linePaint);
            canvas.drawLine(0, yScale * 2, canvasW, yScale * 2, linePaint);
            canvas.drawLine(0, yScale * 1, canvasW, yScale * 1, linePaint);
        } else if (gridMode == 2) {
            // centered square frame
            float yOffset = (canvasH - canvasW) / 2f;
            // The square's side equals the width and it is centred vertically. For example,
            // 1080x1920 gives yOffset 420 and a frame from y 420 to y 1500.
            canvas.drawRect(0, yOffset, canvasW, canvasW + yOffset, linePaint);

        }
        // draw flash
        long time = System.currentTimeMillis() - flashStartTime;
        // The flash lasts 200 ms. Its alpha is 1 minus the accelerating progress, times 100, so
        // the white peaks at 100 of 255 and fades to 0. Each frame requests the next one until the
        // time runs out.
        if (time < 200) {
            float alpha = 1 - Interpolators.interpolate(time, 200, Interpolators.accelerateInterpolator);
            int alphaInt = Math.round(alpha * 100f);
            int color = Color.argb(alphaInt, 0xff, 0xff, 0xff);
            canvas.drawColor(color);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first so the fling sees verticalLock before it is cleared below.
        boolean handled = gestureDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // A release is reported only after a vertical drag, pairing it with the earlier
            // onScrollStart.
            if (verticalLock != null && verticalLock && callback != null) {
                callback.onTouchRelease();
            }
            verticalLock = null;
        }
        return handled;
    }

    public void setCallback(GestureCallback callback) {
        this.callback = callback;
    }

    public void setGridMode(int gridMode) {
        this.gridMode = gridMode;
        invalidate();
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Receives gestures from the overlay; every call is skipped while no callback is set.
     */
    public interface GestureCallback {
        void onScrollStart();

        void onScrollProgress(float progress);

        void onTap(float x, float y);

        void onTouchRelease();

        void onSwipeRight();

        void onSwipeLeft();
    }

}
