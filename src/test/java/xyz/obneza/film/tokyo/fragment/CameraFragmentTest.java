/*
 * Runs the camera fragment inside MainActivity over shadowed camera hardware. setUp registers a
 * back camera mounted at 90 degrees and a front one at 270, then grants permissions. Each test
 * writes its preferences through the Settings singleton before start(), so they are in place when
 * the activity is built. start() then waits, pumping every live looper, until the stored camera is
 * previewing. The tests act on real views through clicks, synthetic drags over overlayView and
 * software drawing into bitmaps, then check camera parameters, stored settings, files saved under
 * DCIM, EXIF tags and the intents started.
 */
package xyz.obneza.film.tokyo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.media.ExifInterface;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import stubs.CameraDeviceShadow;
import stubs.MediaStoreProvider;
import xyz.obneza.film.analog.R;
import xyz.obneza.film.tokyo.MainActivity;
import xyz.obneza.film.tokyo.StudioActivity;
import xyz.obneza.film.tokyo.databinding.CameraBinding;
import xyz.obneza.film.tokyo.databinding.GalleryBinding;
import xyz.obneza.film.tokyo.model.Photo;
import xyz.obneza.film.tokyo.model.ThemeItem;
import xyz.obneza.film.tokyo.system.FilterManager;
import xyz.obneza.film.tokyo.system.Settings;

/** The camera screen as MainActivity hosts it, over the stand-in camera device and GL thread. */
@RunWith(RobolectricTestRunner.class)
public class CameraFragmentTest {

    /**
     * Settings is a process-wide singleton. Every setter and getter here takes the application
     * context.
     */
    private final Settings settings = Settings.getInstance();
    private Application context;
    private ActivityController<MainActivity> controller;
    private CameraBinding binding;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // As on a device, DCIM lies in the external storage (Robolectric puts them apart).
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Ids 0 and 1 are the ids later passed to start(). The orientations decide how captured
        // pictures are turned in the save tests: 90 for the back camera, 270 for the front.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static void addCamera(int id, int facing, int orientation) {
        // ShadowCamera reports each registered info through Camera.getCameraInfo. orientation is
        // the sensor's mounting angle in degrees.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** Starts MainActivity and waits until the camera with the stored id is open. */
    private Camera start(final int cameraId) throws Exception {
        settings.setCameraId(context, cameraId);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The binding comes from the view of the fragment with id camera, not from the activity's
        // layout.
        binding = DataBindingUtil.getBinding(controller.get().getSupportFragmentManager().findFragmentById(R.id.camera).getView());
        // The condition yields null until openCamera gives a camera that is previewing, so waitFor
        // keeps pumping until the fragment has fully opened it.
        return waitFor(() -> {
            Camera camera = CameraDeviceShadow.openCamera(cameraId);
            return camera != null && shadowOf(camera).isPreviewing() ? camera : null;
        });
    }

    /** Runs every looper (main, GL thread) until the condition gives a value. */
    private static <T> T waitFor(Callable<T> condition) throws Exception {
        // The limit is 20 s of real time, because GL and saving threads run for real and idling
        // loopers does not move them on.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // Loopers of threads that have ended are skipped, since there is nothing left to
                // run on them.
                if (looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            T value = condition.call();
            // Boolean.FALSE counts as not ready, so the same helper serves both Boolean conditions
            // and lookups that give an object or null.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            // The short sleep gives real threads time to post their results before the next round.
            Thread.sleep(5);
        }
        fail("timed out");
        return null;
    }

    @Test
    public void startOpensStoredCameraWithItsSettingsAndPauseReleasesIt() throws Exception {
        Camera camera = start(0);
        Camera.Parameters parameters = camera.getParameters();
        // Preview 1440x1080 and picture 2048x1536 are both 4:3.
        assertEquals("1440x1080", parameters.get("preview-size"));
        assertEquals("2048x1536", parameters.get("picture-size"));
        assertEquals(90, parameters.getJpegQuality());
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, parameters.getFocusMode());
        assertEquals(Camera.Parameters.SCENE_MODE_HDR, parameters.getSceneMode());
        // The display turn equals the back camera's registered 90 degrees.
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        assertTrue(binding.flashToggle.isEnabled());

        controller.pause();
        // Pausing the activity releases the camera, so another app could open it.
        assertTrue(shadowOf(camera).isReleased());
    }

    /** Down at the first point, a move to each next one and up at the last. */
    private void drag(float... xy) {
        long t = SystemClock.uptimeMillis();
        // For four points, i takes 0, 2, 4 and 6, giving DOWN, MOVE, MOVE and UP at 0, 10, 20 and
        // 30 ms after the down time. A single point would send only DOWN, so a tap passes its
        // point twice.
        int last = xy.length - 2;
        for (int i = 0; i <= last; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == last ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            binding.overlayView.dispatchTouchEvent(MotionEvent.obtain(t, t + 5 * i, action, xy[i], xy[i + 1], 0));
        }
        // Running the main looper afterwards lets whatever the gesture posted take effect before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shows(ImageView view, int drawable) {
        Bitmap expected = ((BitmapDrawable) ContextCompat.getDrawable(view.getContext(), drawable)).getBitmap();
        // sameAs compares pixels, because the view's drawable and a freshly loaded resource are
        // different objects.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(expected);
    }

    private static Bitmap draw(View view) {
        // createBitmap rejects zero sizes, so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void flashGridAndSwitchButtonsCycleStoreAndApply() throws Exception {
        // Flash starts at 0 and grid at 1, so one click on each moves them to 1 and 2. The last
        // filter stored is the one at index 1.
        settings.setFlashMode(context, 0);
        settings.setGridMode(context, 1);
        ThemeItem filter = FilterManager.getInstance().getFilters().get(1);
        settings.setLastFilter(context, filter.getId());
        Camera back = start(0);
        // The camera screen up and drawn whole in software: the shutter's inner disc at its
        // centre, a 3x3 line at a third of the overlay's own height.
        GalleryBinding gallery = DataBindingUtil.getBinding(controller.get().getSupportFragmentManager().findFragmentById(R.id.gallery).getView());
        gallery.backTarget.performClick();
        // The loop runs 50 ms of main-looper time per round until the controls are fully opaque.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return binding.controls.getAlpha() == 1;
        });
        Bitmap screen = draw(controller.get().getWindow().getDecorView());
        int[] at = new int[2];
        binding.shutterButton.getLocationInWindow(at);
        int centre = screen.getPixel(at[0] + binding.shutterButton.getWidth() / 2, at[1] + binding.shutterButton.getHeight() / 2);
        // The shutter's centre pixel has exactly the stored filter's colour.
        assertEquals(filter.getColorInt(), centre);
        binding.overlayView.getLocationInWindow(at);
        assertEquals(0xffb4b4b4, screen.getPixel(at[0] + 10, at[1] + binding.overlayView.getHeight() / 3));

        binding.flashToggle.performClick();
        assertTrue(shows(binding.flashToggle, R.drawable.ic_flash_auto_white));
        assertEquals(1, settings.getFlashMode(context));
        // The new flash mode is both stored and set on the open camera.
        assertEquals(Camera.Parameters.FLASH_MODE_AUTO, back.getParameters().getFlashMode());

        binding.gridToggle.performClick();
        assertTrue(shows(binding.gridToggle, R.drawable.ic_grid_center_white));
        assertEquals(2, settings.getGridMode(context));
        // The centre square's top edge crosses the middle column; no third line does.
        Bitmap grid = draw(binding.overlayView);
        int w = grid.getWidth(), h = grid.getHeight(), top = -1;
        // The scan walks the middle column downward and stops at the first pixel that is not
        // transparent. The loop condition ends it as soon as top is no longer -1.
        for (int y = 0; y < h && top < 0; y++) {
            top = Color.alpha(grid.getPixel(w / 2, y)) > 0 ? y : -1;
        }
        // The centre grid draws a width-sized square in the middle of the overlay, so its top edge
        // lies at (h - w) / 2. For example, a 1080x1440 overlay puts it at 180, within 1 px.
        assertEquals((h - w) / 2f, top, 1);

        // The front camera has no scene modes and no flash, and is shown mirrored.
        binding.switchButton.performClick();
        // Switching cameras releases the back camera before the front one is opened.
        assertTrue(shadowOf(back).isReleased());
        Camera front = CameraDeviceShadow.openCamera(1);
        assertTrue(shadowOf(front).isPreviewing());
        // The front camera's 270 shows as 90 once mirrored, that is (360 - 270) % 360.
        assertEquals(90, shadowOf(front).getDisplayOrientation());
        assertFalse(binding.flashToggle.isEnabled());
        assertEquals(1, settings.getCameraId(context));
    }

    @Test
    public void flingsChooseFiltersWithTheirIntensityAndDragChangesIt() throws Exception {
        List<ThemeItem> filters = FilterManager.getInstance().getFilters();
        ThemeItem first = filters.get(0), last = filters.get(filters.size() - 1);
        settings.setLastFilter(context, first.getId());
        start(0);

        // A rightward drag of 150 px from the first filter lands on the last one, so the selection
        // wraps around the list.
        drag(100, 200, 150, 200, 200, 200, 250, 200);
        assertEquals(last.getName().toUpperCase(), binding.filterNameText.getText().toString());
        assertEquals("100%", binding.intensityText.getText().toString());
        assertEquals(last.getId(), settings.getLastFilter(context));
        Bitmap shutter = draw(binding.shutterButton);
        assertEquals(last.getColorInt(), shutter.getPixel(shutter.getWidth() / 2, shutter.getHeight() / 2));

        // A downward drag of 160 px lowers the intensity from 100% to 70%.
        drag(160, 100, 160, 140, 160, 180, 160, 220, 160, 260);
        assertEquals("70%", binding.intensityText.getText().toString());

        drag(250, 200, 200, 200, 150, 200, 100, 200);
        assertEquals(first.getName().toUpperCase(), binding.filterNameText.getText().toString());
        assertEquals("100%", binding.intensityText.getText().toString());
        // The last filter comes back at 70%, so the intensity is remembered for each filter rather
        // than reset when the filter changes.
        drag(100, 200, 150, 200, 200, 200, 250, 200);
        assertEquals("70%", binding.intensityText.getText().toString());
    }

    @Test
    public void tapFocusesThereInCameraCoordinates() throws Exception {
        Camera camera = start(0);
        int w = binding.overlayView.getWidth(), h = binding.overlayView.getHeight();
        // The point is given twice, so drag sends DOWN then UP, which is a tap.
        drag(w / 4f, h / 4f, w / 4f, h / 4f);

        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        // Focus areas use the camera's coordinate range of -1000 to 1000 on each axis.
        Camera.Area area = camera.getParameters().getFocusAreas().get(0);
        // Shown at 90 degrees, the view's top left quarter point is the sensor's (-500, 500).
        assertEquals(-500, area.rect.centerX(), 2);
        assertEquals(500, area.rect.centerY(), 2);
    }

    private static File dcim(String dir) {
        // This resolves against the public DCIM directory, which setUp moved under external
        // storage.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), dir);
    }

    private static Bitmap decode(File file) throws Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void shutterSavesTurnedMirroredScaledCopiesWithExifAndShowsTheLast() throws Exception {
        MediaStoreProvider.install();
        ThemeItem filter = FilterManager.getInstance().getFilters().stream()
                .filter(item -> item.getType().equals("CM")).findFirst().get();
        // The filter chosen is the first whose type is "CM". Mirroring, an unfiltered copy, output
        // resolution 0 and location tags are all switched on.
        settings.setLastFilter(context, filter.getId());
        settings.setMirrorMode(context, true);
        settings.setSaveOriginalCopy(context, true);
        settings.setOutputResolution(context, 0);
        settings.setSaveLocationTags(context, true);
        String network = LocationManager.NETWORK_PROVIDER;
        ShadowLocationManager locations = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        // With the network provider enabled and given a last known fix, that fix is what the EXIF
        // check expects back.
        locations.setProviderEnabled(network, true);
        Location fix = new Location(network);
        fix.setLatitude(35.5);
        fix.setLongitude(-139.25);
        locations.setLastKnownLocation(network, fix);
        // The front camera is used, so its 270-degree mounting and the mirror setting both apply.
        start(1);

        binding.shutterButton.performClick();
        // The wait ends only when saving has finished and the newest photo has reached the
        // thumbnail.
        waitFor(() -> binding.savingProgress.getVisibility() == View.GONE && binding.thumbnailImage.getDrawable() != null);
        // Filtered pictures go to DCIM/Films and the unfiltered copy to DCIM/Camera.
        File[] filtered = dcim("Films").listFiles(), originals = dcim("Camera").listFiles();
        assertEquals(1, filtered.length);
        // The filtered file's name ends with the filter's name and an intensity of 100.
        assertTrue(filtered[0].getName().endsWith("_" + filter.getName() + "_100.jpg"));
        assertEquals(1, originals.length);
        for (File file : new File[] { filtered[0], originals[0] }) {
            Bitmap photo = decode(file);
            // 2592x1944 turned by 270 degrees and scaled to 1440 pixels at most.
            assertEquals(1080, photo.getWidth());
            assertEquals(1440, photo.getHeight());
            ExifInterface exif = new ExifInterface(file.getPath());
            assertEquals("Film Camera", exif.getAttribute(ExifInterface.TAG_MAKE));
            assertEquals("Android", exif.getAttribute(ExifInterface.TAG_MODEL));
            assertNotNull(exif.getAttribute(ExifInterface.TAG_DATETIME));
            double[] latLong = exif.getLatLong();
            // Both files carry the fix's latitude and longitude, within 1e-4 degrees.
            assertEquals(35.5, latLong[0], 1e-4);
            assertEquals(-139.25, latLong[1], 1e-4);
        }
        // The sensor's top left corner, turned and mirrored, ends bottom right.
        Bitmap original = decode(originals[0]);
        // Bright red appears only at the bottom right, and the bottom-left and top-right corners
        // stay dark.
        assertTrue(Color.red(original.getPixel(1040, 1400)) > 200);
        assertTrue(Color.red(original.getPixel(40, 1400)) < 100);
        assertTrue(Color.red(original.getPixel(1040, 40)) < 100);
    }

    @Test
    public void atMostThreeCapturesSaveAtOnceWithTheCountShownFromTheSecond() throws Exception {
        // The copy is turned off, so each capture writes only a filtered file, and resolution 2 is
        // asked for.
        settings.setSaveOriginalCopy(context, false);
        settings.setOutputResolution(context, 2);
        settings.setLastFilter(context, FilterManager.getInstance().getFilters().get(0).getId());
        Camera camera = start(0);
        // Saving waits behind this task, as behind a slow one, until the latch opens.
        final CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // Each of the three captures adds the count text if it is visible, or "-" if it is hidden.
        String counts = "";
        try {
            for (int i = 0; i < 3; i++) {
                binding.shutterButton.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                TextView count = binding.pendingCountText;
                counts += count.getVisibility() == View.VISIBLE ? count.getText() : "-";
            }
            binding.shutterButton.performClick();
            // A fourth press while three captures are pending leaves the preview running, and only
            // three files appear in the end.
            assertTrue(shadowOf(camera).isPreviewing());
            // Another filter and the front camera while they save: the captures keep their own.
            drag(100, 200, 150, 200, 200, 200, 250, 200);
            binding.switchButton.performClick();
        } finally {
            // The latch is opened in finally, so a failed assertion cannot leave the serial
            // executor blocked for later work.
            hold.countDown();
        }
        // "-23" means the count was hidden for the first pending capture and then read 2 and 3.
        assertEquals("-23", counts);
        waitFor(() -> binding.savingProgress.getVisibility() == View.GONE);
        assertEquals(View.GONE, binding.pendingCountText.getVisibility());
        File[] photos = dcim("Films").listFiles();
        assertEquals(3, photos.length);
        Bitmap photo = decode(photos[0]);
        // The 2048x1536 picture turned by 90 degrees gives 1536x2048, which resolution 2 keeps at
        // full size.
        assertEquals(1536, photo.getWidth());
        assertEquals(2048, photo.getHeight());
        // Unfiltered, and the sensor's top left corner turned by the back camera's 90 degrees.
        assertTrue(Color.red(photo.getPixel(1500, 40)) > 200);

        // A capture whose files cannot be made no longer counts as saving.
        File cameraDir = dcim("Camera");
        // With an ordinary file at the DCIM/Camera path, that directory can no longer be created.
        cameraDir.delete();
        new FileOutputStream(cameraDir).close();
        binding.shutterButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After a capture that fails this way, the saving spinner is gone once the main looper has
        // run.
        assertEquals(View.GONE, binding.savingProgress.getVisibility());
    }

    @Test
    public void thumbnailOpensStudioWithTheLastPhotoOrTellsItCannotBeRead() throws Exception {
        MediaStoreProvider.install();
        File file = new File(dcim("Camera"), "last.jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // This 40x30 JPEG is the only file under DCIM, so it becomes the last photo shown as
            // the thumbnail.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        start(0);
        waitFor(() -> binding.thumbnailImage.getDrawable() != null);

        binding.thumbnailImage.performClick();
        Intent studio = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(StudioActivity.class.getName(), studio.getComponent().getClassName());
        // The studio receives the photo by the path the file was written to.
        assertEquals(file.getPath(), ((Photo) studio.getParcelableExtra("KEY_PHOTO")).getPath());

        // Truncating the file to zero bytes keeps it in place but leaves nothing to decode.
        new FileOutputStream(file).close();
        binding.thumbnailImage.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // An unreadable last photo starts nothing and shows the invalid_file text in a snackbar
        // instead.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        TextView snackbar = controller.get().findViewById(R.id.snackbar_text);
        assertEquals(context.getString(R.string.invalid_file), snackbar.getText().toString());
    }
}
