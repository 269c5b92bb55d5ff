/*
 * Static helpers that animate a View with ViewPropertyAnimator: rotating it, dimming it while
 * disabled, or fading it in or out.
 */
package xyz.obneza.film.tokyo.system;

import android.view.View;

public final class ViewAnimations {

    public static void rotateView(View v, int rotation) {
        v.animate().rotation(rotation).setDuration(200).start();
    }

    public static void setViewEnabled(View v, boolean enabled) {
        v.animate().alpha(enabled ? 1 : 0.3f).start();
        v.setEnabled(enabled);
    }

    public static void fadeView(final View v, final boolean visible, long startDelay) {
        // The view is made visible and its alpha is set to the start value first, so a fade-out
        // can run even on a GONE view. Only at the end is it switched to GONE.
        v.setVisibility(View.VISIBLE);
        v.setAlpha(visible ? 0 : 1);
        v.animate().alpha(visible ? 1 : 0).setStartDelay(startDelay)
                .setDuration(visible ? 200 : 500)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        v.setVisibility(visible ? View.VISIBLE : View.GONE);
                    }
                })
                .start();
    }

}
