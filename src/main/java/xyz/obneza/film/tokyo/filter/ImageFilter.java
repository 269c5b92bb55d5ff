/*
 * Defines a filter: process() maps a source bitmap to a result at a given strength, and release()
 * frees whatever the filter holds.
 */
package xyz.obneza.film.tokyo.filter;

import android.content.Context;
import android.graphics.Bitmap;

public interface ImageFilter {
    Bitmap process(Context context, Bitmap source, float strength);
    void release();
}
