/*
 * Decodes images from content URIs with their EXIF rotation applied, and scales, crops and saves
 * bitmaps. decodeFit reads only the bounds first, works out a target size and a power-of-two
 * sample size, decodes through decodeSampled and shrinks the result if it still exceeds the
 * target. Each URI is opened several times: for the bounds, the pixels and each EXIF read. resize
 * and saveBitmap also write the app icons for AppListLoader.
 */
package xyz.obneza.film.tokyo.system;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.support.media.ExifInterface;

import xyz.obneza.util.CommonsLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public final class BitmapUtils {

	/**
	 * Shared by every cropToFill draw: dithering, bilinear filtering and antialiasing.
	 */
	private static final Paint paint = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
	
	/**
	 * A null config or a sampleSize of -1 keeps BitmapFactory's defaults. Throws
	 * IllegalArgumentException when nothing decodes; otherwise the bitmap is turned by the EXIF
	 * angle, as a new bitmap unless the angle is 0.
	 */
	public static Bitmap decodeSampled(ContentResolver contentResolver, Uri uri, Bitmap.Config config, int sampleSize) throws FileNotFoundException {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		if (config != null) {
			options.inPreferredConfig = config;
		}
		if (sampleSize != -1) {
			options.inSampleSize = sampleSize;
		}
		
		Bitmap bitmap;
		InputStream inputStream = null;
		try {
			inputStream = contentResolver.openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(inputStream, null, options);
		} finally {
			IOUtils.closeQuietly(inputStream);
		}
		
		if (bitmap == null) {
			throw new IllegalArgumentException("Invalid image file.");
		}
		
		final float rotation = readExifRotation(contentResolver, uri);
		
		return rotate(bitmap, rotation, true);
	}
	
	/**
	 * ボックスにフィットするように画像を読み込み
	 */
	public static Bitmap decodeFit(ContentResolver contentResolver, Uri uri, Bitmap.Config config, int maxWidth, int maxHeight) throws FileNotFoundException {
		// Bounds arrive already swapped for 90/270 rotations, matching the rotated bitmap
		// decodeSampled returns. E.g. 4000x3000 into 1000x1000 gives a 1000x750 target and sample
		// size 4, so the decode is 1000x750 and no resize follows.
		final Point dimensions = readDimensions(contentResolver, uri);
		final Point optimalSize = computeSize(dimensions.x, dimensions.y, maxWidth, maxHeight);
		
		final int sampleSize = calculateSampleSize(dimensions.x, dimensions.y, optimalSize.x, optimalSize.y);
		Bitmap bitmap = decodeSampled(contentResolver, uri, config, sampleSize);
		if (bitmap.getWidth() > optimalSize.x || bitmap.getHeight() > optimalSize.y) {
			bitmap = resize(bitmap, optimalSize.x, optimalSize.y, true);
		}
		
		return bitmap;
	}
	
	/**
	 * Multiples of 360 return the original instance.
	 */
	private static Bitmap rotate(Bitmap original, float orientation, boolean filter) {
		if (orientation % 360 != 0) {
			final Matrix matrix = new Matrix();
			matrix.setRotate(orientation);
			return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, filter);
		}
		return original;
	}
	
	/**
	 * Scales the bitmap to cover the whole box and centres it, cutting off the overflow. Comparing
	 * cross products avoids float ratios: a 100x100 image in a 400x200 box scales by 4 to 400x400
	 * with top at -100, cutting 100 pixels from top and bottom. Returns the input itself when size
	 * and config already match.
	 */
	public static Bitmap cropToFill(Bitmap bitmap, int imageWidth, int imageHeight, Bitmap.Config config) {
		if (bitmap.getWidth() == imageWidth
				&& bitmap.getHeight() == imageHeight
				&& bitmap.getConfig().equals(config)) {
			return bitmap;
		}
		
		final int widthToHeight = imageWidth * bitmap.getHeight();
		final int heightToWidth = imageHeight * bitmap.getWidth();
		final float factor;
		final float left;
		final float top;
		
		if (widthToHeight >= heightToWidth) {
			// box:image = 400:200
			factor = (float) imageWidth / bitmap.getWidth();
			left = 0.0f;
			top = (imageHeight - bitmap.getHeight() * factor) * 0.5f;
		} else {
			// box:image = 200:400
			factor = (float) imageHeight / bitmap.getHeight();
			left = (imageWidth - bitmap.getWidth() * factor) * 0.5f;
			top = 0.0f;
		}
		
		final Matrix matrix = new Matrix();
		matrix.setScale(factor, factor);
		matrix.postTranslate((int) (left + 0.5f), (int) (top + 0.5f));
		final Bitmap result = Bitmap.createBitmap(imageWidth, imageHeight, config);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(bitmap, matrix, paint);
		canvas.setBitmap(null);
		return result;
	}
	
	/**
	 * Returns the same instance when the size already matches, so callers cannot assume a new
	 * bitmap. The aspect ratio is not preserved.
	 */
	public static Bitmap resize(Bitmap original, int imageWidth, int imageHeight, boolean filter) {
		if (original.getWidth() != imageWidth || original.getHeight() != imageHeight) {
			return Bitmap.createScaledBitmap(original, imageWidth, imageHeight, filter);
		}
		return original;
	}
	
	/**
	 * -1 means no limit on that side, and both -1 returns the image size. With two limits the
	 * tighter one is kept and the method recurses with the other set to -1: 4000x3000 (ratio 1.33)
	 * in 1000x1000 keeps the width, giving 1000x750.
	 */
	private static Point computeSize(int imageWidth, int imageHeight, int maxWidth, int maxHeight) {
		if (maxWidth == -1 && maxHeight == -1) {
			return new Point(imageWidth, imageHeight);
		}
		
		final float aspectRatio = (float) imageWidth / imageHeight;
		final int outWidth;
		final int outHeight;
		if (maxWidth != -1 && maxHeight != -1) {
			outWidth = aspectRatio < (float) maxWidth / maxHeight ? -1 : maxWidth;
			outHeight = aspectRatio < (float) maxWidth / maxHeight ? maxHeight : -1;
			return computeSize(imageWidth, imageHeight, outWidth, outHeight);
		} else if (maxWidth != -1) {
			outWidth = maxWidth;
			outHeight = Math.round(outWidth / aspectRatio);
		} else {
			outHeight = maxHeight;
			outWidth = Math.round(outHeight * aspectRatio);
		}
		return new Point(outWidth, outHeight);
	}
	
	/**
	 * inJustDecodeBounds fills only outWidth and outHeight without allocating pixels; -1 there
	 * means the stream could not be decoded.
	 */
	private static Point readDimensions(ContentResolver contentResolver, Uri uri) throws FileNotFoundException {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		
		InputStream inputStream = null;
		try {
			inputStream = contentResolver.openInputStream(uri);
			BitmapFactory.decodeStream(inputStream, null, options);
		} finally {
			IOUtils.closeQuietly(inputStream);
		}
		
		if (options.outWidth == -1 || options.outHeight == -1) {
			throw new IllegalArgumentException("Invalid image file.");
		}
		
		final int orientation = readExifRotation(contentResolver, uri);
		
		final Point size;
		if (orientation == 90 || orientation == 270) {
			size = new Point(options.outHeight, options.outWidth);
		} else {
			size = new Point(options.outWidth, options.outHeight);
		}
		return size;
	}

	/**
	 * Flushed and closed inside the try so a close failure throws; closeQuietly only matters on
	 * the error path.
	 */
	public static void saveBitmap(Bitmap bitmap, File outFile, Bitmap.CompressFormat format, int quality) throws IOException {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(outFile);
			bitmap.compress(format,  quality, fos);
			fos.flush();
			fos.close();
		} finally {
			IOUtils.closeQuietly(fos);
		}
	}

	/**
	 * Returns 1 when the image already fits. For 4000x3000 to 1000x750 the halves 2000x1500 pass
	 * at 1 and 2 and fail at 4, giving 4.
	 */
	private static int calculateSampleSize(int width, int height, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		
		if (width > reqWidth || height > reqHeight) {
			
			final int halfWidth = width / 2;
			final int halfHeight = height / 2;
			
			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((halfWidth / inSampleSize) >= reqWidth
					&& (halfHeight / inSampleSize) >= reqHeight) {
				inSampleSize *= 2;
			}
		}
		
		return inSampleSize;
	}
	
	/**
	 * Returns 0 for the normal orientation, for mirrored or transposed tags, for a null stream and
	 * when reading fails, which is logged.
	 */
	private static int readExifRotation(ContentResolver contentResolver, Uri uri) {
		InputStream is = null;
		int ret = 0;

		try {
			is = contentResolver.openInputStream(uri);
			if (is != null) {
				final ExifInterface exif = new ExifInterface(is);
				final int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				// EXIF orientation values: 3 = 180, 6 = 90, 8 = 270 degrees
				switch (orientation) {
				  case ExifInterface.ORIENTATION_ROTATE_90:
				    ret = 90;
				    break;
				  case ExifInterface.ORIENTATION_ROTATE_180:
				    ret = 180;
				    break;
				  case ExifInterface.ORIENTATION_ROTATE_270:
				    ret = 270;
				    break;
				}
			}
		} catch (Exception e) {
			CommonsLog.logError(e);
		} finally {
			IOUtils.closeQuietly(is);
		}
		
		return ret;
	}
}
