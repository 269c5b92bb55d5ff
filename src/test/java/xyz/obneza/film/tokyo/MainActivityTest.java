/*
 * Tests MainActivity's switch between its gallery and camera fragments under Robolectric, with a
 * paused choreographer. The test steps the clock so that a fade can be checked at its end or
 * part-way through. start builds the activity and takes each fragment's binding from its root
 * view. The helpers read alphas, visibility, the keep-screen-on flag and the content's top margin.
 * Other tests cover back presses, a reversal mid-fade and the licence check started with the
 * activity.
 */
package xyz.obneza.film.tokyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.databinding.DataBindingUtil;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import xyz.obneza.film.analog.R;
import xyz.obneza.film.tokyo.databinding.CameraBinding;
import xyz.obneza.film.tokyo.databinding.GalleryBinding;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity main;
    private GalleryBinding gallery;
    /**
     * Set by start(), so each test calls start() before touching them.
     */
    private CameraBinding camera;

    @Before
    public void grant() {
        // Frames run only as the clock is advanced, so an animation can be seen part-way.
        ShadowChoreographer.setPaused(true);
        // Granted before the activity exists, so startup sees both permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets 100 ms of main-looper work run before the fragments' views are read.
        idleFor(100);
        // getBinding finds the binding attached to a bound layout's root view, so the fragments
        // must have created their views by now.
        gallery = DataBindingUtil.getBinding(fragment(R.id.gallery).getView());
        camera = DataBindingUtil.getBinding(fragment(R.id.camera).getView());
    }

    private Fragment fragment(int id) {
        return main.getSupportFragmentManager().findFragmentById(id);
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A first frame starts the running animation's clock; one past 300 ms ends it. */
    private static void animate() {
        idleFor(20);
        idleFor(400);
    }

    /** The gallery's animation and the camera's one chained after it. */
    private static void idleBoth() {
        animate();
        animate();
    }

    private boolean keepsScreenOn() {
        return (main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private int contentTop() {
        // The gallery content's top margin is how far down it sits: the header height when the
        // gallery shows, and the screen height when it is hidden, as the first test asserts.
        return ((ConstraintLayout.LayoutParams) gallery.content.getLayoutParams()).topMargin;
    }

    private void assertGalleryShown(boolean shown) {
        // Gallery parts fade to alpha and camera controls to 1 - alpha, and the screen stays on
        // only while the camera shows. The 0.001 tolerance absorbs float rounding in the animated
        // alphas.
        float alpha = shown ? 1 : 0;
        assertEquals(shown ? View.VISIBLE : View.GONE, gallery.getRoot().getVisibility());
        assertEquals(alpha, gallery.header.getAlpha(), 0.001f);
        assertEquals(alpha, gallery.headerBackground.getAlpha(), 0.001f);
        assertEquals(1 - alpha, camera.controls.getAlpha(), 0.001f);
        assertEquals(1 - alpha, camera.controlsBackground.getAlpha(), 0.001f);
        assertEquals(!shown, keepsScreenOn());
    }

    // Job 2: gallery first; its back target brings the camera, the camera's gallery button the gallery.
    @Test
    public void backTargetAndGalleryButtonSwitchScreens() {
        start();
        assertEquals(View.VISIBLE, gallery.getRoot().getVisibility());
        assertEquals(0, camera.controls.getAlpha(), 0.001f);
        // Saved to compare with the content's top margin once the gallery returns.
        int headerHeight = gallery.header.getHeight();
        assertTrue(headerHeight > 0);

        gallery.backTarget.performClick();
        animate();
        assertEquals(View.GONE, gallery.getRoot().getVisibility());
        assertEquals(0, camera.controls.getAlpha(), 0.001f); // camera waits for the gallery
        assertTrue(keepsScreenOn());
        animate();
        assertGalleryShown(false);
        int screenHeight = main.getResources().getDisplayMetrics().heightPixels;
        assertEquals(screenHeight, contentTop());

        camera.galleryButton.performClick();
        idleBoth();
        assertGalleryShown(true);
        assertEquals(headerHeight, contentTop());
    }

    @Test
    public void backLeavesFromGalleryAndOpensGalleryFromCamera() {
        start();
        gallery.backTarget.performClick();
        idleBoth();

        // From the camera, back returns to the gallery instead of closing the activity; from the
        // gallery, back finishes it.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        idleBoth();
        assertGalleryShown(true);

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    // Turning back mid-way continues from the current alpha and drops the old end actions.
    @Test
    public void reversalMidwayDropsTheInterruptedEnd() {
        start();
        gallery.backTarget.performClick();
        // The first frame starts the fade, and 100 ms more is a third of its 300 ms, so the header
        // sits strictly between 0 and 1.
        idleFor(20);
        idleFor(100);
        float mid = gallery.header.getAlpha();
        assertTrue(mid > 0 && mid < 1);

        camera.galleryButton.performClick();
        // Screen-on is cleared and the gallery made visible at once, before any frame runs.
        assertFalse(keepsScreenOn());
        assertEquals(View.VISIBLE, gallery.getRoot().getVisibility());
        assertEquals(mid, gallery.header.getAlpha(), 0.001f);
        idleBoth();
        assertGalleryShown(true);
    }

    // Job 4: the check starts, the stand-in refuses, the refusal is logged and nothing else changes.
    @Test
    public void licenceRefusalIsLoggedAndChangesNothing() {
        start();
        assertTrue(refusalLogged());
        assertFalse(main.isFinishing());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertGalleryShown(true);
    }

    @Test
    public void destroyStopsThePendingCheck() {
        // The activity is only created, never started or resumed, and is destroyed at once.
        // idleFor(0) runs whatever was already due, and the refusal must not appear.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        controller.destroy();
        idleFor(0);
        assertFalse(refusalLogged());
    }

    private static boolean refusalLogged() {
        // Searches every entry logged under the tag, not just the latest one.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Commons")) {
            if ("LicenseService.dontAllow".equals(item.msg)) {
                return true;
            }
        }
        return false;
    }
}
