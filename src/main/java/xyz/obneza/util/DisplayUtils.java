package xyz.obneza.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

/**
 * A stateless singleton. Every call reads the display metrics again rather than caching them.
 */
public final class DisplayUtils {
    
    private static final DisplayUtils INSTANCE = new DisplayUtils();
    
    public static DisplayUtils getInstance() {
        return INSTANCE;
    }
    
    private float applyDimension(Context context, int unit, float value) {
        DisplayMetrics dm = getDisplayMetrics(context);
        return TypedValue.applyDimension(unit, value, dm);
    }
    
    private DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = getWindowManager(context);
        // getMetrics fills dm in place.
        wm.getDefaultDisplay().getMetrics(dm);
        return dm;
    }
    
    /**
     * Converts density-independent pixels to pixels.
     * 
     * <p>The result is truncated to an integer value.
     * 
     * @param context
     * @param dp
     *      density-independent pixels
     * @return
     *      pixels
     */
    public int dpToPx(Context context, float dp) {
        // The cast truncates toward zero. For example, 1.5 dp at density 3.0 is 4.5 px, which
        // becomes 4.
        return (int) dpToPixels(context, dp);
    }
    
    /**
     * Finds the screen size in pixels.
     * 
     * @param context
     * @return
     *      containing the width and height in pixels
     */
    public Point getScreenSize(Context context) {
        DisplayMetrics dm = getDisplayMetrics(context);
        return new Point(dm.widthPixels, dm.heightPixels);
    }
    
    private WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
    
    /**
     * Converts density-independent pixels to pixels.
     * 
     * @param context
     * @param dp
     *      density-independent pixels
     * @return
     *      pixels
     */
    public float dpToPixels(Context context, float dp) {
        // With COMPLEX_UNIT_DIP, px = dp * density. For example, 30 dp at density 2.0 gives 60 px.
        return applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, dp);
    }
}
