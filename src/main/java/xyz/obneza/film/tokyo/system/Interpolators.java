/*
 * Shared animation interpolators plus a helper that turns elapsed time into eased progress.
 */
package xyz.obneza.film.tokyo.system;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public final class Interpolators {

	public static final Interpolator accelerateInterpolator = new AccelerateInterpolator();
	public static final Interpolator decelerateInterpolator = new DecelerateInterpolator();
	
	private static float clamp(float value, float min, float max) {
		return Math.min(Math.max(value, min), max);
	}

	/**
	 * Progress is time/maxTime clamped to 0..1 before easing, so time 150 with maxTime 100 gives
	 * the interpolator's value at 1.0.
	 */
	public static float interpolate(long time, int maxTime, Interpolator interpolator) {
		float intermediate = clamp((float) time / maxTime, 0, 1);
		return interpolator.getInterpolation(intermediate);
	}

}
