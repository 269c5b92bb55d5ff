package xyz.obneza.film.tokyo.system;

import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.a.a.g_2;

import java.io.File;
import java.util.HashMap;

public final class ImageLoader {

	private static final HashMap<String, Typeface> cache = new HashMap<String, Typeface>();
	
	/**
	 * Wraps the screen's densityDpi, for example 480, in an IntKey that is passed with every
	 * request.
	 */
	private static IntKey densityOptions(View view) {
		return new IntKey(view.getResources().getDisplayMetrics().densityDpi);
	}
	
	public static void loadUri(ImageView imageView, int defaultIcon, Uri uri) {
		g_2.b(imageView.getContext())
		  .a(uri)
		  .a(defaultIcon)
		  .a(densityOptions(imageView))
		  .a(imageView);
	}
	
	public static void loadFile(ImageView imageView, File file) {
		g_2.b(imageView.getContext())
		  .a(file)
		  .h()
		  .a(densityOptions(imageView))
		  .a(imageView);
	}
}
