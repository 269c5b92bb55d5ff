/*
 * Runs the gallery fragment inside MainActivity over a media provider that the tests install, or
 * over a media authority that answers nothing. Each test writes images with chosen modification
 * times under external storage. start() then builds the activity and waits until the grid has
 * items or the error text appears. The tests check order and cell layout, pull-to-refresh,
 * reloading on resume, tap handling, the error dialog and the settings button, reading the grid
 * through PhotoAdapter and finding text by walking the view tree.
 */
package xyz.obneza.film.tokyo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import stubs.MediaStoreProvider;
import xyz.obneza.film.analog.R;
import xyz.obneza.film.tokyo.MainActivity;
import xyz.obneza.film.tokyo.SettingsActivity;
import xyz.obneza.film.tokyo.StudioActivity;
import xyz.obneza.film.tokyo.adapter.PhotoAdapter;
import xyz.obneza.film.tokyo.model.Photo;
import xyz.obneza.film.tokyo.system.GalleryLoader;
import xyz.obneza.film.tokyo.system.PhotoFiles;

/** The gallery as MainActivity hosts it, over the stand-in media provider and scanner. */
@RunWith(RobolectricTestRunner.class)
public class GalleryFragmentTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private RecyclerView grid;

    @Before
    public void setUp() throws Exception {
        // The loader's list is static, so one test's photos would show in the next.
        Field cache = GalleryLoader.class.getDeclaredField("cache");
        cache.setAccessible(true);
        // The field is cleared by reflection before any activity is built, so every test begins
        // with nothing cached.
        cache.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * A size of 0 leaves an empty file that no decoder reads. Other sizes write a square PNG of
     * that many pixels on each side.
     */
    private static File image(String path, long modified, int size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (size > 0) {
                Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // Times are in milliseconds, so 1000_000L is 1000 s after the epoch. The tests below set
        // the listing order through this value.
        file.setLastModified(modified);
        return file;
    }

    private void start() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        grid = activity.findViewById(R.id.list);
        String error = activity.getString(R.string.error_has_occurred);
        // Waiting for either an item or the error text means a test that expects the query to fail
        // returns at once instead of timing out.
        waitFor(() -> grid.getAdapter().getItemCount() > 0 || findText(error) != null);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Each round sleeps 2 ms of real time for background threads, then advances the paused
        // main looper by 10 ms. The check fails after 10 s.
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // A final idle() runs whatever the last step posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> shownNames() {
        PhotoAdapter adapter = (PhotoAdapter) grid.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Only file names are compared, in adapter order.
            names.add(new File(adapter.getPhoto(i).getPath()).getName());
        }
        return names;
    }

    private TextView findText(String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    private static TextView findText(View view, String text) {
        // contentEquals compares characters only, so a styled or spanned text still matches plain
        // text. The search is depth-first and returns the first match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Job 1: newest first, no GIFs, square cells in width-driven columns with spacing, thumbnails. */
    @Test
    @Config(qualifiers = "w400dp-h600dp")
    public void listsImagesNewestFirstInSquareCells() throws Exception {
        MediaStoreProvider.install();
        // By modification time the order is new.png (4000 s), newer.jpeg (3000 s), mid.jpg (2000
        // s) and old.jpg (1000 s). anim.gif is newest at 5000 s yet is left out.
        image("DCIM/Camera/old.jpg", 1000_000L, 8);
        image("Pictures/new.png", 4000_000L, 8);
        image("DCIM/mid.jpg", 2000_000L, 8);
        image("DCIM/newer.jpeg", 3000_000L, 8);
        image("DCIM/anim.gif", 5000_000L, 8);
        start();

        assertEquals(Arrays.asList("new.png", "newer.jpeg", "mid.jpg", "old.jpg"), shownNames());
        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        // A 400 dp wide screen gets 3 columns.
        assertEquals(3, layout.getSpanCount());
        View first = grid.getChildAt(0);
        View last = grid.getChildAt(3);
        // Cells are square, with each side a third of the grid's width by integer division.
        assertEquals(grid.getWidth() / 3, first.getHeight());
        // Decorations are listed as left, right, top and bottom. The first cell, in the first row
        // and first column, gets 2 on the right and bottom only. The fourth cell, first in the
        // second and last row, gets 2 on the right and top only.
        assertEquals(Arrays.asList(0, 2, 0, 2), offsets(layout, first));
        assertEquals(Arrays.asList(0, 2, 2, 0), offsets(layout, last));

        // The placeholder colour shows until Glide's load lands, which may already have happened.
        ImageView thumbnail = (ImageView) ((ViewGroup) first).getChildAt(0);
        waitFor(() -> !(thumbnail.getDrawable() instanceof ColorDrawable));
        assertNotNull(thumbnail.getDrawable());
    }

    private static List<Integer> offsets(GridLayoutManager layout, View cell) {
        return Arrays.asList(layout.getLeftDecorationWidth(cell), layout.getRightDecorationWidth(cell),
                layout.getTopDecorationHeight(cell), layout.getBottomDecorationHeight(cell));
    }

    /** Job 2: a pull gesture on the list reloads it. */
    @Test
    public void pullToRefreshReloads() throws Exception {
        MediaStoreProvider.install();
        image("DCIM/a.jpg", 1000_000L, 8);
        start();
        // The second image is written after loading, so it can only appear through a reload.
        image("DCIM/b.jpg", 2000_000L, 8);

        SwipeRefreshLayout refresh = activity.findViewById(R.id.refresh);
        long now = SystemClock.uptimeMillis();
        // Each pair is an action and a y position: down at 10, moves to 30 and 400, and up at 400,
        // a 390 px pull at x = 100.
        int[][] moves = { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 30 },
            { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } };
        for (int[] move : moves) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, move[0], 100, move[1], 0));
        }
        assertTrue(refresh.isRefreshing());
        // The spinner calls the listener from View.onAnimationEnd once its move has been drawn;
        // Robolectric runs view animations without drawing, so end it as the drawing would.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        Method onAnimationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        onAnimationEnd.setAccessible(true);
        // Reflection is needed because onAnimationEnd is protected in View.
        onAnimationEnd.invoke(refresh.getChildAt(1));
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("b.jpg", "a.jpg"), shownNames());
        assertFalse(refresh.isRefreshing());
    }

    /** Job 2: coming back reloads only when the media store told of a change meanwhile. */
    @Test
    public void resumeReloadsOnlyAfterStoreChange() throws Exception {
        MediaStoreProvider.install();
        image("DCIM/a.jpg", 1000_000L, 8);
        start();
        // The new file is not announced to the media store, so nothing marks the gallery as stale.
        File added = image("DCIM/b.jpg", 2000_000L, 8);

        controller.pause().resume();
        // Loads run on AsyncTask's serial executor: once a later task has run, any load is done.
        boolean[] drained = new boolean[1];
        AsyncTask.SERIAL_EXECUTOR.execute(() -> drained[0] = true);
        waitFor(() -> drained[0]);
        // Resuming without a store change keeps the old list.
        assertEquals(Arrays.asList("a.jpg"), shownNames());

        String[] scanned = new String[1];
        // The scan callback fires once the file is scanned, and only then is the resume expected
        // to reload.
        PhotoFiles.scanFiles(activity, (path, uri) -> scanned[0] = path, added);
        waitFor(() -> scanned[0] != null);
        controller.pause().resume();
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("b.jpg", "a.jpg"), shownNames());
    }

    /** Job 3: a readable photo opens in the studio; an unreadable one shows the snackbar. */
    @Test
    public void tapOpensStudioOrTellsInvalidFile() throws Exception {
        MediaStoreProvider.install();
        File good = image("DCIM/good.jpg", 1000_000L, 8);
        // The empty file is newer, so it sits at position 0 and the good one at 1.
        image("DCIM/empty.jpg", 2000_000L, 0);
        start();

        grid.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The unreadable photo starts no activity and shows the invalid_file text instead.
        assertNotNull(findText(activity.getString(R.string.invalid_file)));

        grid.getChildAt(1).performClick();
        Intent studio = shadowOf(activity).getNextStartedActivity();
        assertEquals(StudioActivity.class.getName(), studio.getComponent().getClassName());
        Photo photo = studio.getParcelableExtra("KEY_PHOTO");
        assertEquals(Uri.fromFile(good), photo.getUri());
    }

    /** Job 4: a failed query (no media provider answers) shows the error; Details shows its text. */
    @Test
    public void failedQueryShowsErrorWithDetails() throws Exception {
        // A device whose media provider cannot be reached: the resolver answers null.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        start();
        assertNotNull(findText(activity.getString(R.string.error_has_occurred)));
        findText(activity.getString(R.string.details)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The Details dialog shows the failure's exception type and message.
        assertNotNull(findText(dialog.getWindow().getDecorView(),
                "java.lang.IllegalArgumentException: Unable to query the ContentResolver."));
    }

    /** Job 5: the settings button opens SettingsActivity. */
    @Test
    public void settingsButtonOpensSettings() throws Exception {
        MediaStoreProvider.install();
        image("DCIM/a.jpg", 1000_000L, 8);
        start();
        // The settings button lives in the activity's view tree and is found by id.
        activity.findViewById(R.id.settings_button).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
    }
}
