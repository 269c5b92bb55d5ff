/*
 * Helpers for the legacy android.hardware.Camera API: picking preview and picture sizes by aspect
 * ratio, setting focus and scene modes only when the device lists them, focusing on an area,
 * mapping focus coordinates onto a view, and muting audio through a hidden AudioManager method.
 * Both size choosers sort the parameter list largest first with the shared comparator before
 * scanning it.
 */
package xyz.obneza.film.tokyo.system;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.AudioManager;

import xyz.obneza.util.CommonsLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class CameraUtils {
	
	// Sorts sizes from largest to smallest
	private static final Comparator<Camera.Size> sizeComparator = new Comparator<Camera.Size>() {
		@Override
		public int compare(Camera.Size lhs, Camera.Size rhs) {
			if (lhs.width < rhs.width) {
				return 1;
			} else if (lhs.width > rhs.width) {
				return -1;
			} else if (lhs.height < rhs.height) {
				return 1;
			} else if (lhs.height > rhs.height) {
				return -1;
			}
			return 0;
		}
	};
	
	public static Camera.Size choosePreviewSize(Camera.Parameters parameters, double aspectRatio) {
		return choosePreviewSizeWithTolerance(parameters, aspectRatio, null);
	}

	public static Camera.Size choosePictureSize(Camera.Parameters parameters, double aspectRatio, int minArea) {
		return choosePictureSizeWithTolerance(parameters, aspectRatio, null, minArea);
	}
	
	/**
	 * Tolerance defaults to 0.02 either side: for 16:9 (1.778), 1920x1080 matches and 1440x1080
	 * (1.333) does not. Returns the largest match, the largest size when none match, or null when
	 * there are no sizes. Sorting reorders the list the parameters returned.
	 */
	public static Camera.Size choosePreviewSizeWithTolerance(Camera.Parameters parameters, double aspectRatio, Double tolerance) {
		// choose optimal aspect ratio
		if (tolerance == null) {
			tolerance = 1.0 / 50;
		}
		double minAspectRatio = aspectRatio - tolerance;
		double maxAspectRatio = aspectRatio + tolerance;
		
		// find the largest size that fits the ratio
		final List<Camera.Size> list = parameters.getSupportedPreviewSizes();
		if (list != null && list.size() != 0) {
			Collections.sort(list, sizeComparator);
			for (Camera.Size size : list) {
				final double ratio = (double) size.width / size.height;
				if (ratio >= minAspectRatio && ratio <= maxAspectRatio) {
					return size;
				}
			}
			
			return list.get(0);
		}
		
		return null;
	}
	
	/**
	 * Scans smallest to largest and returns the first ratio match with area strictly above
	 * minArea. Every smaller match overwrites optimalSize as the scan climbs, so with none big
	 * enough it ends as the largest match; with no match at all it stays the largest size, and it
	 * is null only for an empty or null list.
	 */
	public static Camera.Size choosePictureSizeWithTolerance(Camera.Parameters parameters, double aspectRatio, Double tolerance, int minArea) {
		// choose optimal aspect ratio
		if (tolerance == null) {
			tolerance = 1.0 / 50;
		}
		double minAspectRatio = aspectRatio - tolerance;
		double maxAspectRatio = aspectRatio + tolerance;
		
		Camera.Size optimalSize = null;
		
		// find the smallest size that fits the ratio and has more than minArea pixels,
		// otherwise the largest size that fits the ratio
		final List<Camera.Size> list = parameters.getSupportedPictureSizes();
		if (list != null && list.size() != 0) {
			Collections.sort(list, sizeComparator);
			optimalSize = list.get(0);
			for (int i = list.size() - 1; i >= 0; i--) {
				Camera.Size size = list.get(i);
				final double ratio = (double) size.width / size.height;
				if (ratio >= minAspectRatio && ratio <= maxAspectRatio) {
					if (size.width * size.height > minArea) {
						return size;
					}
					optimalSize = size;
				}
			}
		}
		
		return optimalSize;
	}
	
	/**
	 * Calls AudioManager.setMasterMute(boolean, int) by reflection with flags 0; any failure,
	 * including the method being absent, is logged and otherwise ignored.
	 */
	public static void setMasterMute(Context context, boolean mute) {
		final AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		try {
			Method method = am.getClass()
					          .getMethod(
					        		  "setMasterMute",
					        		  Boolean.TYPE,
					        		  Integer.TYPE);
			method.invoke(am, mute, 0);
		} catch (Exception e) {
			CommonsLog.logError(e);
		}
	}
	
	/**
	 * Maps Camera.Area coordinates, which run from -1000 to 1000, onto the view: rotate, scale by
	 * size/2000, then move the origin to the centre. With rotation 0 and a 1000x2000 view, (1000,
	 * 1000) lands on (1000, 2000) and (-1000, -1000) on (0, 0).
	 */
	public static void configureFocusMatrix(Matrix matrix, int rotation, int viewWidth, int viewHeight) {
		matrix.setRotate(rotation);
		matrix.postScale(viewWidth / 2000f, viewHeight / 2000f);
		matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
	}
	
	/**
	 * Reused by every focusAt call; each call overwrites it before wrapping it in a Camera.Area.
	 */
	private static final Rect FOCUS_AREA_FOR_CAMERA = new Rect();
	private static void toRect(RectF source, Rect dest) {
		dest.left = Math.round(source.left);
		dest.top = Math.round(source.top);
		dest.right = Math.round(source.right);
		dest.bottom = Math.round(source.bottom);
	}
	
	/**
	 * Sets the mode only when the device lists it; otherwise the parameters stay unchanged.
	 */
	public static void setFocusModeIfSupported(Camera.Parameters parameters, String focusMode) {
		for (String mode : parameters.getSupportedFocusModes()) {
			if (mode.equals(focusMode)) {
				parameters.setFocusMode(focusMode);
				return;
			}
		}
	}
	
	/**
	 * focusArea must already be in Camera.Area coordinates. Any running autofocus is cancelled
	 * first, then the area, at the top weight of 1000, is applied to focus and metering only where
	 * the device supports at least one such area. If setParameters or autoFocus throws, the error
	 * is logged and the callback is never called.
	 */
	public static void focusAt(Camera camera, RectF focusArea, Camera.AutoFocusCallback callback) {
		toRect(focusArea, FOCUS_AREA_FOR_CAMERA);
		
		final List<Camera.Area> areas = new ArrayList<Camera.Area>();
		areas.add(new Camera.Area(FOCUS_AREA_FOR_CAMERA, 1000));
		
		camera.cancelAutoFocus();
		
		final Camera.Parameters parameters = camera.getParameters();
		setFocusModeIfSupported(parameters, Camera.Parameters.FOCUS_MODE_AUTO);
		
		if (parameters.getMaxNumFocusAreas() > 0) {
			parameters.setFocusAreas(areas);
		}
		if (parameters.getMaxNumMeteringAreas() > 0) {
			parameters.setMeteringAreas(areas);
		}
		
		try {
			camera.setParameters(parameters);
			camera.autoFocus(callback);
		} catch (Exception e) {
			CommonsLog.logError(e);
		}
	}
	
	/**
	 * Does nothing when the scene mode is not supported, or no scene mode is (a null list).
	 */
	public static void setSceneModeIfSupported(Camera.Parameters parameters, String sceneMode) {
		if (parameters.getSupportedSceneModes() == null) {
			return;
		}
		for (String mode : parameters.getSupportedSceneModes()) {
			if (mode.equals(sceneMode)) {
				parameters.setSceneMode(sceneMode);
				return;
			}
		}
	}
}
