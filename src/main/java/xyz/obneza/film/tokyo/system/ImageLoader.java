/*
 * Loads images into ImageViews through Glide, with the display density as the request signature so
 * cached results are kept apart per density.
 */
package xyz.obneza.film.tokyo.system;

import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.HashMap;

public final class ImageLoader {

	private static final HashMap<String, Typeface> cache = new HashMap<String, Typeface>();
	
	private static IntKey densityOptions(View view) {
		return new IntKey(view.getResources().getDisplayMetrics().densityDpi);
	}
	
	/**
	 * The placeholder shows while the URI loads; loadFile has none and skips the fade-in
	 * animation.
	 */
	public static void loadUri(ImageView imageView, int defaultIcon, Uri uri) {
		Glide.with(imageView.getContext())
		  .load(uri)
		  .placeholder(defaultIcon)
		  .signature(densityOptions(imageView))
		  .into(imageView);
	}
	
	public static void loadFile(ImageView imageView, File file) {
		Glide.with(imageView.getContext())
		  .load(file)
		  .dontAnimate()
		  .signature(densityOptions(imageView))
		  .into(imageView);
	}
}
