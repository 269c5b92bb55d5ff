/*
 * Round shutter button drawn as a translucent outer disc with an opaque inner disc inset by 6 dp.
 * A press stores a timestamp, and onDraw shrinks the inset toward zero over 200 ms so the inner
 * disc grows. It keeps redrawing every frame while pressed, and release or cancel clears the
 * timestamp. setFilter tints both discs from a theme colour.
 */
package xyz.obneza.film.tokyo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;

import xyz.obneza.util.DisplayUtils;
import xyz.obneza.film.tokyo.model.ThemeItem;
import xyz.obneza.film.tokyo.system.Interpolators;

public final class ShutterButton extends AppCompatButton {
    private Paint innerPaint;
    private Paint outerPaint;
    private RectF bounds;
    private float inset;
    private long pressTime;

    public ShutterButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShutterButton(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerPaint.setStyle(Paint.Style.FILL);
        innerPaint.setColor(0xff000000);

        outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outerPaint.setStyle(Paint.Style.FILL);
        outerPaint.setColor(0x99000000);

        inset = DisplayUtils.getInstance().dpToPx(context, 6);
        bounds = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Super draws the button's own content first, and the discs are painted over it.
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        bounds.set(0, 0, w, h);
        canvas.drawOval(bounds, outerPaint);
        if (pressTime > 0) {
            // At the press time minorInset equals the full inset. As the interpolation approaches
            // 1 it falls toward 0 and the inner disc fills the bounds.
            float alpha = 1 - Interpolators.interpolate(System.currentTimeMillis() - pressTime, 200, Interpolators.accelerateInterpolator);
            float minorInset = alpha * inset;
            bounds.inset(minorInset, minorInset);
            postInvalidateOnAnimation();
        } else {
            bounds.inset(inset, inset);
        }
        canvas.drawOval(bounds, innerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                pressTime = System.currentTimeMillis();
                postInvalidateOnAnimation();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                pressTime = 0;
                postInvalidateOnAnimation();
                break;
        }
        // Super still handles click detection; only the press animation is driven here.
        return super.onTouchEvent(event);
    }

    public void setFilter(ThemeItem theme) {
        innerPaint.setColor(theme.getColorInt());
        // Keeps the theme's RGB and forces alpha 0x99. For example, 0xff336699 becomes 0x99336699.
        outerPaint.setColor(theme.getColorInt() & 0x00ffffff | 0x99000000);
        invalidate();
    }
}
