package xyz.obneza.util;

import android.view.View;

/**
 * Listener interface for elements to be notified of their target sizes.
 * 
 * @see LayoutWaiter
 */
public interface SizeCallback {
    
    /**
     * Reports the target size of a view.
     * 
     * @param view
     *      the View
     * @param width
     *      the view's target width
     * @param height
     *      the view's target height
     */
    void onSizeKnown(View view, int width, int height);
}
