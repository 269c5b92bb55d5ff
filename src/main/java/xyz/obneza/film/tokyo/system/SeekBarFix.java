/*
 * A seek bar that, after the normal AppCompat drawing, calls AbsSeekBar's private drawThumb by
 * reflection so the thumb is painted once more over the finished bar.
 */
package xyz.obneza.film.tokyo.system;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.widget.AbsSeekBar;

import java.lang.reflect.Method;

public final class SeekBarFix extends AppCompatSeekBar {

	public SeekBarFix(Context context) {
		super(context);
	}
	
	public SeekBarFix(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SeekBarFix(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Any reflection failure is ignored, leaving only the normal drawing.
	 */
	private void drawThumbCompat(Canvas canvas) {
		try {
			Method m = AbsSeekBar.class.getDeclaredMethod("drawThumb", Canvas.class);
			m.setAccessible(true);
			m.invoke(this, canvas);
		} catch (Exception e) {
		}
	}
	
	@Override protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawThumbCompat(canvas);
	}
}
