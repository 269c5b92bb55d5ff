/*
 * Implements ImageFilter as a pass-through that ignores strength and returns the bitmap it was
 * given.
 */
package xyz.obneza.film.tokyo.filter;

import android.content.Context;
import android.graphics.Bitmap;

public final class IdentityFilter implements ImageFilter {

    @Override
    public Bitmap process(Context context, Bitmap inputBitmap, float strength) {
        // No copy is made: recycling the result also recycles the caller's source.
        return inputBitmap;
    }

    @Override
    public void release() {
        // nothing to release
    }
}
