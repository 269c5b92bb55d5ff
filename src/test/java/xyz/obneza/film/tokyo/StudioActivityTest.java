/*
 * Runs StudioActivity under Robolectric on a real 400x300 JPEG, or on a file no decoder reads,
 * written to external storage and passed in through the activity's own intent factory. It then
 * checks the loading state, the fitted preview, the filter strip, the intensity panel, the compare
 * button, the save and share intents, and recreation. setUp sends every AsyncTask to a paused
 * executor, so background work runs only when settle() drains it in turn with the main looper.
 * Every test must call start() first, because it sets controller, b and photo, which all other
 * helpers read.
 */
package xyz.obneza.film.tokyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import xyz.obneza.film.analog.R;
import xyz.obneza.film.tokyo.databinding.ItemFilterBinding;
import xyz.obneza.film.tokyo.databinding.StudioBinding;
import xyz.obneza.film.tokyo.model.Photo;
import xyz.obneza.film.tokyo.model.ThemeItem;
import xyz.obneza.film.tokyo.system.FilterManager;

/** The studio as the gallery starts it; AsyncTasks run only when settle() lets them. */
@RunWith(RobolectricTestRunner.class)
public class StudioActivityTest {
    /**
     * Queued AsyncTasks wait here until settle() calls runAll(). This lets a test look at the
     * screen between the activity queuing its work and that work running, as the progress-bar
     * check does.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private ActivityController<StudioActivity> controller;
    private StudioBinding b;
    private Photo photo;

    @Before
    public void setUp() {
        // This has to happen before start() builds the activity, so the tasks it queues during
        // setup land in the paused executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // The permissions are granted before any activity exists, so any permission check made
        // while the studio starts already sees them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The file keeps the .jpg name in both cases, so only its content decides whether it decodes.
     * setup() takes the activity through create, start and resume before bind() reads its views.
     */
    private void start(boolean jpeg) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg");
        // FileOutputStream does not create parent directories, so DCIM is made first.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (jpeg) {
                Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.rgb(200, 120, 40));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                out.write("not a picture".getBytes());
            }
        }
        photo = new Photo();
        photo.setUri(Uri.fromFile(file));
        Intent intent = StudioActivity.createIntent(RuntimeEnvironment.getApplication(), photo);
        controller = Robolectric.buildActivity(StudioActivity.class, intent).setup();
        bind();
    }

    private void bind() {
        // The inflated layout is the single child of android.R.id.content, and getBinding returns
        // the StudioBinding that data binding attached to it.
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        b = DataBindingUtil.getBinding(content.getChildAt(0));
    }

    /** Main looper and background tasks, in turn, until neither has work left. */
    private void settle() {
        do {
            // Each round first lets the main looper handle results posted by the last batch, which
            // may queue more tasks, for example thumbnails after the preview. The loop ends only
            // once runAll() finds nothing to run, and the final 400 ms lets delayed main-thread
            // posts finish.
            idleFor(20);
        } while (background.runAll() > 0);
        idleFor(400);
    }

    private static void idleFor(long millis) {
        // This advances the paused main looper's clock and runs every message due within that
        // time, including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static List<ThemeItem> filters() {
        return FilterManager.getInstance().getFilters();
    }

    private ItemFilterBinding item(int position) {
        // findViewHolderForAdapterPosition gives null for rows that are not laid out, so callers
        // scroll to the row or settle before calling this.
        return DataBindingUtil.getBinding(b.filterList.findViewHolderForAdapterPosition(position).itemView);
    }

    private void tap(int position) {
        item(position).getRoot().performClick();
        settle();
    }

    private Bitmap shown() {
        // The cast fails while the preview is empty, so this is only called after settle() has let
        // the photo load.
        return ((BitmapDrawable) b.previewImage.getDrawable()).getBitmap();
    }

    private void touchCompare(int action) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are the same and the touch lands at (10, 10) inside the
        // button. The last argument is the meta state, 0 for no modifier keys.
        b.compareButton.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    /** Taps the selected filter and gives the value the panel opens with. */
    private int openPanel(int selected) {
        // Tapping the filter that is already selected is what opens the panel. The assertion stops
        // a test early if the panel did not appear.
        tap(selected);
        assertEquals(View.VISIBLE, b.intensityPanel.getVisibility());
        return b.intensitySeekBar.getProgress();
    }

    private void slide(int progress) {
        // setProgress from code still calls the seek bar's change listener, with fromUser false,
        // so the activity reacts as it would to a drag.
        b.intensitySeekBar.setProgress(progress);
        settle();
    }

    private View progressBar() {
        // The bar is found by type among the root's direct children rather than through the
        // binding. It is null if no such child exists.
        ViewGroup root = (ViewGroup) b.getRoot();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof ProgressBar) return root.getChildAt(i);
        }
        return null;
    }

    @Test
    public void showsFittedPhotoWithProgressThenOneThumbnailPerFilter() throws Exception {
        start(true);
        // Idling the main looper without draining the executor leaves the decode queued. This is
        // why the progress bar is up and the preview is still empty.
        idleFor(20);
        assertEquals(View.VISIBLE, progressBar().getVisibility());
        assertNull(b.previewImage.getDrawable());
        settle();
        assertEquals(View.GONE, progressBar().getVisibility());
        Bitmap preview = shown();
        // The photo is fitted to the preview's width with its 4:3 ratio kept. A 1080 px wide
        // preview would hold a 1080x810 bitmap.
        assertEquals(b.previewImage.getWidth(), preview.getWidth());
        assertEquals(b.previewImage.getWidth() * 3 / 4, preview.getHeight());
        for (int i = 0; i < filters().size(); i++) {
            // Rows off screen have no view holder, so each row is scrolled in before it is read.
            // No row carries the intensity badge before any filter is tapped.
            b.filterList.scrollToPosition(i);
            idleFor(20);
            ItemFilterBinding item = item(i);
            assertEquals(filters().get(i).getName(), item.name.getText().toString());
            assertEquals(filters().get(i).getColorInt(), ((ColorDrawable) item.name.getBackground()).getColor());
            assertNotNull(((BitmapDrawable) item.thumbnail.getDrawable()).getBitmap());
            assertEquals(View.GONE, item.intensity.getVisibility());
        }
    }

    @Test
    public void tappingAnotherFilterAppliesItMovesBadgeScrollsAndDimsSaveForNone() throws Exception {
        start(true);
        settle();
        Bitmap original = shown();
        tap(4);
        View tapped = item(4).getRoot();
        // The tapped row lies wholly inside the list's bounds, which shows the strip scrolled it
        // fully into view.
        assertTrue(tapped.getLeft() >= 0 && tapped.getRight() <= b.filterList.getWidth());
        assertEquals(View.VISIBLE, item(4).intensity.getVisibility());
        // assertNotSame proves a new bitmap object was shown. It does not compare pixels.
        assertNotSame(original, shown());
        // The first time a filter's panel opens, it starts at 100.
        assertEquals(100, openPanel(4));
        slide(30);
        b.confirmButton.performClick();
        settle();
        tap(1);
        assertEquals(View.GONE, item(4).intensity.getVisibility());
        assertEquals(View.VISIBLE, item(1).intensity.getVisibility());
        assertEquals(1f, b.saveButton.getAlpha(), 0f);
        tap(0);
        assertEquals(View.GONE, item(0).intensity.getVisibility());
        // Position 0 carries no badge and dims save to 0.25. Any other filter puts save back at
        // full opacity.
        assertEquals(0.25f, b.saveButton.getAlpha(), 0.001f);
        // Tapping position 0 again does not open the panel, unlike tapping any other selected
        // filter.
        tap(0);
        assertEquals(View.GONE, b.intensityPanel.getVisibility());
        tap(4);
        assertEquals(1f, b.saveButton.getAlpha(), 0f);
        // The confirmed 30 for filter 4 survives the switches to other filters in between.
        assertEquals(30, openPanel(4));
    }

    @Test
    public void panelPreviewsSliderAndConfirmApplyAndBackRedrawWithKeptValue() throws Exception {
        start(true);
        settle();
        tap(1);
        openPanel(1);
        slide(40);
        assertEquals("40", b.intensityLabel.getText().toString());
        Bitmap previewed = shown();
        b.confirmButton.performClick();
        settle();
        assertEquals(View.GONE, b.intensityPanel.getVisibility());
        assertNotSame(previewed, shown());
        // Confirm kept 40, so the panel reopens there.
        assertEquals(40, openPanel(1));
        slide(70);
        previewed = shown();
        // The apply button also closes the panel and redraws, yet the panel reopens at 40, so the
        // 70 slid just before is not kept.
        b.applyButton.performClick();
        settle();
        assertEquals(View.GONE, b.intensityPanel.getVisibility());
        assertNotSame(previewed, shown());
        assertEquals(40, openPanel(1));
        slide(70);
        previewed = shown();
        // With the panel open, back closes only the panel. The activity stays open and the value
        // again falls back to the confirmed 40.
        controller.get().onBackPressed();
        settle();
        assertEquals(View.GONE, b.intensityPanel.getVisibility());
        assertFalse(controller.get().isFinishing());
        assertNotSame(previewed, shown());
        assertEquals(40, openPanel(1));
    }

    @Test
    public void compareShowsUnfilteredPreviewUntilRelease() throws Exception {
        start(true);
        settle();
        Bitmap original = shown();
        tap(2);
        Bitmap filtered = shown();
        assertNotSame(original, filtered);
        touchCompare(MotionEvent.ACTION_DOWN);
        // assertSame shows the activity keeps both bitmap objects: it swaps to the unfiltered one
        // on press and back to the filtered one on release, with no redraw.
        assertSame(original, shown());
        touchCompare(MotionEvent.ACTION_UP);
        assertSame(filtered, shown());
    }

    @Test
    public void undecodablePhotoShowsError() throws Exception {
        start(false);
        View error = controller.get().findViewById(R.id.error);
        // Before settle() the decode has not run, so no error is shown yet.
        assertEquals(View.GONE, error.getVisibility());
        settle();
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, progressBar().getVisibility());
        assertNull(b.previewImage.getDrawable());
    }

    @Test
    public void saveAndShareHandOnFilterAndIntensity() throws Exception {
        start(true);
        settle();
        // Before any filter is tapped, save starts nothing and leaves the activity open.
        b.saveButton.performClick();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertFalse(controller.get().isFinishing());
        tap(3);
        openPanel(3);
        slide(60);
        b.shareButton.performClick();
        Intent share = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // Slider progress 60 is passed on as 0.6, the progress divided by 100.
        assertEquals(0.6f, share.getFloatExtra("KEY_INTENSITY", 0), 0.001f);
        assertFalse(controller.get().isFinishing());
        b.saveButton.performClick();
        Intent save = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), save.getComponent().getClassName());
        assertEquals(photo.getUri(), save.<Photo>getParcelableExtra("KEY_PHOTO").getUri());
        assertEquals(filters().get(3), save.getParcelableExtra("KEY_FILTER"));
        assertEquals(0.6f, save.getFloatExtra("KEY_INTENSITY", 0), 0.001f);
        // Share leaves the studio open, while save hands on the photo, filter and intensity and
        // finishes it.
        assertTrue(controller.get().isFinishing());
    }

    /** Also where the current filter is seen drawn over the preview once thumbnails are done. */
    @Test
    public void savedStateKeepsFilterAndDrawsIt() throws Exception {
        start(true);
        settle();
        tap(2);
        // recreate() rebuilds the activity from its saved instance state. The old binding belongs
        // to destroyed views, so bind() fetches the new one.
        controller.recreate();
        bind();
        settle();
        assertEquals(View.VISIBLE, item(2).intensity.getVisibility());
        Bitmap filtered = shown();
        touchCompare(MotionEvent.ACTION_DOWN);
        // Pressing compare now shows a different bitmap, which shows the preview restored after
        // recreation was the filtered one.
        assertNotSame(filtered, shown());
        touchCompare(MotionEvent.ACTION_UP);
        // The filter was only tapped, never confirmed, so its panel still opens at the starting
        // 100.
        assertEquals(100, openPanel(2));
    }
}
