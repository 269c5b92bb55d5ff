/*
 * Draws a date stamp as orange, blurred text in a font loaded from the app's assets, running down
 * a black 100 by 500 bitmap. One shared instance holds the paint and the last bitmap. initPaint
 * must run before the first renderStamp, which redraws only when the local day changes and
 * otherwise returns the same Bitmap object.
 */
package xyz.obneza.film.tokyo.system;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateStampRenderer {
    private static final DateStampRenderer instance = new DateStampRenderer();

    private long lastDay = 0;
    private Bitmap cachedBitmap;
    private Paint paint;
    /**
     * Produces an apostrophe and a two-digit year, then month and day without zero padding, all
     * separated by spaces.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("''yy M d", Locale.US);

    private DateStampRenderer() {}

    public static DateStampRenderer getInstance() {
        return instance;
    }

    public void initPaint(Context context) {
        // Runs only once, so later calls keep the first paint and font whatever context they pass.
        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffff6c00);
            paint.setTextSize(90.0f);

            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "datestamp.ttf");
            paint.setTypeface(typeface);
            paint.setMaskFilter(new BlurMaskFilter(3.4f, BlurMaskFilter.Blur.NORMAL));
        }
    }

    public Bitmap renderStamp() {
        // Whole days since the epoch in the device's time zone, the one the stamp's date is in. The
        // same Bitmap instance is returned until this number changes.
        long now = System.currentTimeMillis();
        long currentDay = (now + TimeZone.getDefault().getOffset(now)) / DateUtils.DAY_IN_MILLIS;
        if (lastDay == currentDay) {
            return cachedBitmap;
        }

        lastDay = currentDay;
        cachedBitmap = Bitmap.createBitmap(100, 500, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(cachedBitmap);
        canvas.drawColor(Color.BLACK);
        // After the 90 degree rotation, the drawing point (15, -15) lands 15 px from the left and
        // the top. The text reads downward, with its baseline 15 px in from the left edge.
        canvas.rotate(90f);
        canvas.drawText(dateFormat.format(new Date()), 15.0f, -15.0f, paint);

        return cachedBitmap;
    }
}
