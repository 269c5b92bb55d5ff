/*
 * Turns any Drawable into a Bitmap, reusing the bitmap a BitmapDrawable already holds and
 * otherwise rendering the drawable onto a new ARGB_8888 canvas.
 */
package xyz.obneza.common.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class DrawableConverter {

    /**
     * A BitmapDrawable hands back its own bitmap. Any other drawable is drawn into a new bitmap of
     * its intrinsic size, or 1x1 when it has none (a colour, for example).
     */
    public static Bitmap toBitmap(Drawable drawable) {
        // A BitmapDrawable without a bitmap is not returned as null; it is drawn like any other
        // drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // This changes the drawable's own bounds, which stay at the bitmap size after the call.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
