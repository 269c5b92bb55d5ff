/*
 * Turns raw orientation degrees into snapped rotations and calls the subclass only when one
 * changes. Readings outside the 40-degree bands around each step are ignored, so the last reported
 * value holds until the device is clearly in a new position.
 */
package xyz.obneza.film.tokyo.system;

import android.content.Context;
import android.view.OrientationEventListener;

public abstract class RotationListener extends OrientationEventListener {

	private int lastSide = ORIENTATION_UNKNOWN;
	private int lastFull = ORIENTATION_UNKNOWN;
	
	public RotationListener(Context context) {
		super(context);
	}
	
	abstract public void onSideChanged(int side);
	abstract public void onFullChanged(int full);
	
	/**
	 * 70 to 110 maps to -90 and 250 to 290 to 90; upside-down is not a side position and yields
	 * unknown.
	 */
	private int sideRotation(int rotation) {
		int result = ORIENTATION_UNKNOWN;
		if (rotation >= 340 || rotation < 20) {
			result = 0;
		} else if ((rotation >= 70 && rotation < 110)) {
			result = -90;
		} else if (rotation >= 250 && rotation < 290) {
			result = 90;
		} else {
			result = ORIENTATION_UNKNOWN;
		}
		return result;
	}
	
	private int fullRotation(int rotation) {
		int result = ORIENTATION_UNKNOWN;
		if (rotation >= 340 || rotation < 20) {
			result = 0;
		} else if (rotation >= 70 && rotation < 110) {
			result = 90;
		} else if (rotation >= 160 && rotation < 200) {
			result = 180;
		} else if (rotation >= 250 && rotation < 290) {
			result = 270;
		} else {
			result = ORIENTATION_UNKNOWN;
		}
		return result;
	}

	/**
	 * E.g. 95 reports side -90 and full 90, and a later 45 changes neither. Both values start
	 * unknown, so the first reading inside a band fires that callback.
	 */
	@Override
	public void onOrientationChanged(int orientation) {
		if (orientation == ORIENTATION_UNKNOWN) {
			return;
		}
		final int sideRotation = sideRotation(orientation);
		if (sideRotation != ORIENTATION_UNKNOWN && lastSide != sideRotation) {
			lastSide = sideRotation;
			onSideChanged(lastSide);
		}
		final int fullRotation = fullRotation(orientation);
		if (fullRotation != ORIENTATION_UNKNOWN && lastFull != fullRotation) {
			lastFull = fullRotation;
			onFullChanged(lastFull);
		}
	}
}
