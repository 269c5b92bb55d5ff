/*
 * Decides where, and under what names, captured and filtered JPEGs are saved. It maps output
 * settings to JPEG quality and size limits and asks the media scanner to index new files. Names
 * come from nextNameTime, which hands out strictly rising millisecond times under the class lock.
 * The DCIM subfolders are created on demand.
 */
package xyz.obneza.film.tokyo.system;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import xyz.obneza.film.tokyo.model.Photo;
import xyz.obneza.film.tokyo.model.ThemeItem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public final class PhotoFiles {
    /**
     * Indexed by the quality setting, so valid settings are 0 to 4; setting 2 gives quality 80.
     */
    private static final int[] qualities = new int[] { 50, 70, 80, 90, 100 };
    /**
     * Indexed by the resolution setting, 0 to 2, and the last entry returns -1 as is.
     */
    private static final int[] maxSizes = new int[] { 1440, 2048, -1 };

    public static int getJpegQuality(Context context) {
        int setting = Settings.getInstance().getOutputQuality(context);
        return qualities[setting];
    }

    public static int getMaxSize(Context context) {
        int setting = Settings.getInstance().getOutputResolution(context);
        return maxSizes[setting];
    }

    /**
     * The time the last name was made from. Each name takes a later millisecond than the one
     * before, so two photos taken in the same second or millisecond never share a name.
     */
    private static long lastNameTime;

    private static synchronized Date nextNameTime() {
        // Example: two calls in the same millisecond t give t and t + 1. If the clock moves back,
        // names keep rising from the last one.
        lastNameTime = Math.max(System.currentTimeMillis(), lastNameTime + 1);
        return new Date(lastNameTime);
    }

    public static File createCameraFile() throws IOException {
        File dir = getCameraDir();
        // Names have millisecond resolution, for example a yyyyMMdd_HHmmss_SSS stem plus .jpg.
        String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(nextNameTime()) + ".jpg";
        return FileUtils.getFile(dir, fileName);
    }

    public static File createFilteredFile(ThemeItem filter, float strength) throws IOException {
        File dir = getFilmsDir();
        // Strength is stored as a rounded percent, so 0.756 becomes 76, and the filter name goes
        // into the file name unchanged.
        String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(nextNameTime())
            + "_" + filter.getName() + "_" + Math.round(strength * 100) + ".jpg";
        return new File(dir, fileName);
    }

    public static void scanFiles(final Context context, final MediaScannerConnection.OnScanCompletedListener listener, final File... files) {
        // Created on the calling thread, which needs a Looper. The scanner's callback may arrive
        // on another thread and is posted back here.
        final Handler handler = new Handler();
        String[] paths = toPaths(files);
        String[] mimeTypes = toMimeTypes(files);

        MediaScannerConnection.scanFile(context, paths, mimeTypes, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(final String path, final Uri uri) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Called once per scanned path, so listener must not be null.
                        listener.onScanCompleted(path, uri);
                    }
                });
            }
        });
    }

    public static boolean isReadable(final Context context, Photo photo) {
        InputStream stream = null;
        try {
            stream = context.getContentResolver().openInputStream(photo.getUri());
            // Counts as readable only if the stream opens and reports bytes available; any
            // exception counts as unreadable.
            return stream != null && stream.available() > 0;
        } catch (Exception e) {
            return false;
        } finally {
            IOUtils.closeQuietly(stream);
        }
    }

    private static String[] toPaths(File[] files) {
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getAbsolutePath();
        }
        return paths;
    }

    private static String[] toMimeTypes(File[] files) {
        String[] mimeTypes = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            // Every file is reported as JPEG, matching the names this class creates.
            mimeTypes[i] = "image/jpeg";
        }
        return mimeTypes;
    }

    private static File getCameraDir() throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // Creates the folder and any parents, and throws IOException if that fails or a file is in
        // the way.
        FileUtils.forceMkdir(dir);
        return dir;
    }

    private static File getFilmsDir() throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Films");
        FileUtils.forceMkdir(dir);
        return dir;
    }
}
