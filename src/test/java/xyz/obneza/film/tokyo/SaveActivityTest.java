/*
 * Runs SaveActivity from the intent that SaveActivity.createIntent builds, over the media store
 * from stubs, and checks the files and results it leaves. Test photos are JPEGs written under
 * DCIM/Camera on external storage. save drives the activity lifecycle, watches the four progress
 * views frame by frame and waits for the activity to finish. scanned maps the returned content Uri
 * back to its file through the media store's own rows. Output settings are changed through the
 * Settings singleton before a save.
 */
package xyz.obneza.film.tokyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.*;
import android.database.Cursor;
import android.graphics.*;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore.Images.Media;
import android.support.media.ExifInterface;
import android.view.Choreographer;

import java.io.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import stubs.MediaStoreProvider;
import xyz.obneza.film.analog.R;
import xyz.obneza.film.tokyo.model.Photo;
import xyz.obneza.film.tokyo.model.ThemeItem;
import xyz.obneza.film.tokyo.system.FilterManager;
import xyz.obneza.film.tokyo.system.Settings;

/** SaveActivity as the studio and the share screen start it, over the stand-in scanner. */
@RunWith(RobolectricTestRunner.class)
public class SaveActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The DCIM/Films directory, where the first test expects filtered saves to land.
     */
    private File films;

    /** As on a device, DCIM lies on the external storage, where the media store looks. */
    @Before
    public void publicDirsOnExternalStorage() {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        films = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Films");
    }

    /**
     * The bitmap is blank, so only size, format and the optional EXIF orientation matter. The
     * orientation is the EXIF text value, such as "6".
     */
    static Photo jpeg(String name, int width, int height, String orientation) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        if (orientation != null) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
            exif.saveAttributes();
        }
        Photo photo = new Photo();
        photo.setUri(Uri.fromFile(file));
        return photo;
    }

    /**
     * Finds a filter by its type in FilterManager's list. An unknown type fails the test with that
     * type as the message.
     */
    static ThemeItem filter(String type) {
        for (ThemeItem filter : FilterManager.getInstance().getFilters()) {
            if (filter.getType().equals(type)) {
                return filter;
            }
        }
        throw new AssertionError(type);
    }

    /**
     * Each round sleeps 2 ms of real time, for work on other threads, and then advances the main
     * looper by 10 ms. After 10 s of wall-clock time the test fails.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Runs a save to its end, noting which progress views rose; returns the RESULT_OK Uri. */
    static Uri save(Intent intent, boolean[] lifted) throws Exception {
        ActivityController<SaveActivity> controller = Robolectric.buildActivity(SaveActivity.class, intent);
        // The lifecycle stops short of visible, so the frame callback below is posted before the
        // window is made visible.
        SaveActivity activity = controller.create().start().postCreate(null).resume().get();
        int[] ids = { R.id.progress_1, R.id.progress_2, R.id.progress_3, R.id.progress_4 };
        Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                for (int i = 0; i < ids.length; i++) {
                    // A view counts as lifted once its translationY goes below zero in any frame,
                    // and it stays counted. The callback re-posts itself each frame until the
                    // activity is finishing.
                    lifted[i] |= activity.findViewById(ids[i]).getTranslationY() < 0;
                }
                if (!activity.isFinishing()) {
                    Choreographer.getInstance().postFrameCallback(this);
                }
            }
        });
        controller.visible();
        waitFor(activity::isFinishing);
        // Fails on RESULT_CANCELED. The returned Uri is the result intent's data.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getData();
    }

    /** The file a scanned Uri stands for, as the media store answers. */
    static File scanned(Uri uri) {
        String[] columns = { Media._ID, Media.DATA };
        try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver()
                .query(Media.EXTERNAL_CONTENT_URI, columns, null, null, null)) {
            // Walks every row, rebuilding each row's content Uri from its _ID and comparing it
            // with the given Uri. Column 1 holds the file path.
            while (rows.moveToNext()) {
                if (uri.equals(ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, rows.getLong(0)))) {
                    return new File(rows.getString(1));
                }
            }
        }
        // A Uri that the media store does not list fails the test.
        throw new AssertionError(uri);
    }

    static Bitmap decode(File file) throws Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** Job 1: fitted, filtered, JPEG at the quality setting, named, tagged, scanned, animated. */
    @Test
    public void savesFilteredJpegIntoFilms() throws Exception {
        MediaStoreProvider.install();
        // Resolution index 0 and quality index 0. The assertions below pin these to a 1440-pixel
        // long side and JPEG quality 50.
        Settings.getInstance().setOutputResolution(app, 0);
        Settings.getInstance().setOutputQuality(app, 0);
        ThemeItem cm = filter("CM");
        boolean[] lifted = new boolean[4];
        // The intensity 0.75 shows up as "_75" in the file name.
        File saved = scanned(save(SaveActivity.createIntent(app, jpeg("a.jpg", 2000, 1000, null), cm, 0.75f), lifted));

        assertEquals(films, saved.getParentFile());
        assertTrue(saved.getName(), saved.getName().matches("\\d{8}_\\d{6}_\\d{3}_" + cm.getName() + "_75\\.jpg"));
        Bitmap image = decode(saved);
        // Scaling 2000x1000 to a 1440-pixel long side keeps the 2:1 ratio, giving 1440x720.
        assertEquals(1440, image.getWidth());
        assertEquals(720, image.getHeight());
        // Quality 50: the first value of the first quantisation table (after FF DB) is 16.
        byte[] bytes = Files.readAllBytes(saved.toPath());
        int dqt = new String(bytes, "ISO-8859-1").indexOf("\u00ff\u00db");
        // After the FF DB marker come two length bytes and one precision-and-id byte, so the first
        // table value sits five bytes on.
        assertEquals(16, bytes[dqt + 5]);
        ExifInterface exif = new ExifInterface(saved.getPath());
        // EXIF DateTime has the form "YYYY:MM:DD HH:MM:SS", which is 19 characters.
        assertEquals(19, exif.getAttribute(ExifInterface.TAG_DATETIME).length());
        assertEquals("Film Camera", exif.getAttribute(ExifInterface.TAG_MAKE));
        assertEquals("Android", exif.getAttribute(ExifInterface.TAG_MODEL));
        assertTrue(lifted[0] && lifted[1] && lifted[2] && lifted[3]);
    }

    /** "Original" keeps the whole photo, upright by its EXIF; a None filter hands back the file. */
    @Test
    public void originalSizeAndNoneFilter() throws Exception {
        MediaStoreProvider.install();
        Settings.getInstance().setOutputResolution(app, 2);
        // Orientation "6" means the stored image must be turned 90 degrees clockwise to stand
        // upright, so the 40x24 file saves as 24x40.
        Photo photo = jpeg("b.jpg", 40, 24, "6");
        Bitmap image = decode(scanned(save(SaveActivity.createIntent(app, photo, filter("BW"), 1f), new boolean[4])));
        assertEquals(24, image.getWidth());
        assertEquals(40, image.getHeight());

        boolean[] lifted = new boolean[4];
        Uri same = save(SaveActivity.createIntent(app, photo, filter("None"), 0.5f), lifted);
        // The None filter writes nothing new: the Uri resolves to the source photo's own file, and
        // Films still holds only the BW save.
        assertEquals(photo.getPath(), scanned(same).getPath());
        assertEquals(1, films.list().length);
        assertTrue(lifted[0] && lifted[1] && lifted[2] && lifted[3]);
    }

    /** Without a photo or a filter there is nothing to save: it closes at once. */
    @Test
    public void closesWithoutPhotoOrFilter() throws Exception {
        for (Intent intent : new Intent[] { SaveActivity.createIntent(app, jpeg("c.jpg", 8, 8, null), null, 1f),
                SaveActivity.createIntent(app, null, filter("CM"), 1f) }) {
            // Each intent lacks one of the two, and create alone already leaves the activity
            // finishing.
            assertTrue(Robolectric.buildActivity(SaveActivity.class, intent).create().get().isFinishing());
        }
    }

    /** A photo that cannot be read ends the save with an error and no result. */
    @Test
    public void unreadablePhotoEndsWithError() throws Exception {
        Photo photo = new Photo();
        // Points at a file that was never written.
        photo.setUri(Uri.fromFile(new File(app.getCacheDir(), "gone.jpg")));
        Intent intent = SaveActivity.createIntent(app, photo, filter("CM"), 1f);
        SaveActivity activity = Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(app.getString(R.string.error_has_occurred), ShadowToast.getTextOfLatestToast());
    }
}
