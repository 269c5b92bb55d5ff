package xyz.obneza.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * The view is held weakly, so a pending wait does not keep it alive. Only one callback is stored
 * at a time, and a later whenSized replaces an earlier pending one.
 */
public class LayoutWaiter
implements ViewTreeObserver.OnGlobalLayoutListener {

    private SizeCallback callback;
    private WeakReference<View> viewRef;

    public LayoutWaiter(View view) {
        viewRef = new WeakReference<View>(view);
    }

    private static boolean isSized(View view) {
        // Both dimensions must be positive. A zero width or height counts as unsized.
        return view.getWidth() > 0 && view.getHeight() > 0;
    }

    private static boolean hasLayoutParamsSize(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // MATCH_PARENT and WRAP_CONTENT are negative, so only explicit pixel sizes pass this
        // check.
        return params != null && params.width > 0 && params.height > 0;
    }

    /**
     * Notifies the callback of the target view's size.
     * 
     * <p>If the target view is already sized, or its layout params give a
     * size, and <code>must</code> is false, the callback is notified without
     * delay. Otherwise, this method subscribes to the view's next global
     * layout and notifies the callback then.
     * 
     * @param callback
     *      the callback to notify
     * @param must
     *      whether to wait for the next layout even if a size is known
     */
    public void whenSized(SizeCallback callback, boolean must) {
        View v = viewRef.get();
        if (v == null) {
            return; // don't notify callback
        }

        if (isSized(v) && !must) {
            callback.onSizeKnown(v, v.getWidth(), v.getHeight());
            return;
        }

        if (hasLayoutParamsSize(v) && !must) {
            ViewGroup.LayoutParams params = v.getLayoutParams();
            callback.onSizeKnown(v, params.width, params.height);
            return;
        }

        // View isn't sized yet. Subscribe to its layout.
        this.callback = callback;
        ViewTreeObserver vto = v.getViewTreeObserver();
        // If the observer is no longer alive, no listener is added and the callback is never
        // notified.
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(this);
        }
    }

    /**
     * Called when the view tree's layout has changed.
     * 
     * <p>Unsubscribes from the view tree and, if a callback is waiting,
     * reports the view's size to it.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onGlobalLayout() {
        View v = viewRef.get();
        if (v == null) {
            return;
        }

        ViewTreeObserver vto = v.getViewTreeObserver();

        // Remove the listener we just came through.
        if (vto.isAlive()) {
            // removeOnGlobalLayoutListener exists only from JELLY_BEAN on. Older releases need the
            // deprecated name, hence the @TargetApi annotation.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                vto.removeGlobalOnLayoutListener(this);
            } else {
                vto.removeOnGlobalLayoutListener(this);
            }
        }

        // The listener is removed after the first layout either way. If that layout still gives no
        // size, the callback is dropped without being called.
        if (callback != null) {
            // If we're sized now, notify the callback.
            if (isSized(v)) {
                callback.onSizeKnown(v, v.getWidth(), v.getHeight());
            } else if (hasLayoutParamsSize(v)) {
                ViewGroup.LayoutParams params = v.getLayoutParams();
                callback.onSizeKnown(v, params.width, params.height);
            }

            // Drop the callback so that it is notified only once.
            callback = null;
        }
    }
}
