/*
 * Tests the splash activity's permission gate for camera and storage: launched from the launcher,
 * it asks for both, shows a rationale state or a settings state after a refusal, and opens
 * MainActivity once both are granted. Results are fed in through onRequestPermissionsResult or the
 * shadow's receiveResult and the main looper is idled before assertions, since the splash reacts
 * to posted work. A shared image instead starts StudioActivity for a result and closes when it
 * returns. binding() reads the layout's bound views to check which state is shown.
 */
package xyz.obneza.film.tokyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import xyz.obneza.film.analog.R;
import xyz.obneza.film.tokyo.databinding.PermissionsActivityBinding;
import xyz.obneza.film.tokyo.model.Photo;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Order matters: the tests compare the requested array to this list element by element.
     */
    private static final String[] BOTH = {
        Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE };

    private static SplashActivity launch(Intent intent) {
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    private static SplashActivity launchFromLauncher() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    private static void grantBoth() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BOTH);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the splash's last request with a refusal of both, as the system would. */
    private static void refuse(SplashActivity splash) {
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // -1 is PERMISSION_DENIED, one for each of the two permissions.
        int[] results = { -1, -1 };
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    private static PermissionsActivityBinding binding(Activity activity) {
        View root = activity.findViewById(android.R.id.content);
        // getBinding only works on a bound root, so the content view's first child, the inflated
        // layout, is passed rather than any inner view.
        return android.databinding.DataBindingUtil.getBinding(((android.view.ViewGroup) root).getChildAt(0));
    }

    private static void assertOpensMain(Activity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    // Job 1: the prompt asks for both, shows icon and name, and a grant goes on to MainActivity.
    @Test
    public void promptAsksForBothAndGrantOpensMain() {
        SplashActivity splash = launchFromLauncher();
        PermissionsActivityBinding b = binding(splash);
        assertEquals(View.VISIBLE, b.appIconView.getVisibility());
        assertEquals(splash.getString(R.string.app_name), b.appNameText.getText().toString());
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(java.util.Arrays.asList(BOTH), java.util.Arrays.asList(request.requestedPermissions));

        grantBoth();
        // Two zeros, PERMISSION_GRANTED for each, matching the package-level grant above.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[2]);
        idle();
        assertOpensMain(splash);
    }

    @Test
    public void launchWithBothGrantedGoesStraightOn() {
        grantBoth();
        SplashActivity splash = launchFromLauncher();
        // Already granted means no request at all, and the splash moves straight on.
        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertOpensMain(splash);
    }

    // A refusal with a rationale due shows state 2; its allow button asks again.
    @Test
    public void refusalWithRationaleShowsRequestAndAllowAsksAgain() {
        SplashActivity splash = launchFromLauncher();
        ShadowActivity.PermissionsRequest first = shadowOf(splash).getLastRequestedPermission();
        // Set after launch but before the refusal; a rationale for the camera alone is enough to
        // get state 2.
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(BOTH[0], true);
        refuse(splash);

        PermissionsActivityBinding b = binding(splash);
        assertEquals(View.VISIBLE, b.contentText.getVisibility());
        assertEquals(View.VISIBLE, b.positiveButton.getVisibility());
        assertEquals(View.GONE, b.strongContentText.getVisibility());
        assertEquals(View.GONE, b.negativeButton.getVisibility());
        assertFalse(splash.isFinishing());

        b.positiveButton.performClick();
        ShadowActivity.PermissionsRequest again = shadowOf(splash).getLastRequestedPermission();
        // A different request object proves a second request was made, not the first one read
        // again.
        assertNotSame(first, again);
        assertEquals(java.util.Arrays.asList(BOTH), java.util.Arrays.asList(again.requestedPermissions));
    }

    // A refusal with no rationale shows state 3; settings opens the app's details page, and only a
    // return with both granted opens MainActivity.
    @Test
    public void refusalWithoutRationaleShowsSettingsAndReturnOpensMain() {
        SplashActivity splash = launchFromLauncher();
        // An interrupted request delivers empty arrays and grants nothing.
        Intent ask = shadowOf(splash).getNextStartedActivityForResult().intent;
        // A cancelled result with no data; the splash stays open instead of treating it as a grant
        // or closing.
        shadowOf(splash).receiveResult(ask, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(splash.isFinishing());
        // No rationale was set in this test, so the refusal leads to state 3.
        refuse(splash);

        PermissionsActivityBinding b = binding(splash);
        assertEquals(View.GONE, b.contentText.getVisibility());
        assertEquals(View.GONE, b.positiveButton.getVisibility());
        assertEquals(View.VISIBLE, b.strongContentText.getVisibility());
        assertEquals(View.VISIBLE, b.negativeButton.getVisibility());
        // endsWith allows other text ahead of the strong message in the same view.
        assertTrue(b.strongContentText.getText().toString()
                .endsWith(splash.getString(R.string.request_permissions_strongly_content)));

        b.negativeButton.performClick();
        IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(Uri.fromParts("package", splash.getPackageName(), null), settings.intent.getData());
        // Cleared so the null check below sees only what the splash starts after the return.
        shadowOf(splash).clearNextStartedActivities();

        // Both returns carry RESULT_CANCELED, so only the permission state decides: the first
        // return leaves the splash open, the second, after the grant, opens MainActivity.
        shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        grantBoth();
        shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertOpensMain(splash);
    }

    // Job 3: a shared image opens the studio with that Uri, once even if the splash is recreated;
    // the splash closes when it returns.
    @Test
    public void sharedImageOpensStudioAndClosesOnReturn() {
        grantBoth();
        Uri image = Uri.parse("content://media/external/images/media/7");
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, image)).setup();

        IntentForResult studio = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(StudioActivity.class.getName(), studio.intent.getComponent().getClassName());
        // The result comes back under this request code, which the final step delivers.
        assertEquals(1000, studio.requestCode);
        Photo photo = studio.intent.getParcelableExtra("KEY_PHOTO");
        assertEquals(image, photo.getUri());
        // Recreating must not start the studio a second time; the splash waits for the pending
        // result instead.
        SplashActivity splash = controller.recreate().get();
        assertNull(shadowOf(splash).getNextStartedActivityForResult());
        assertFalse(splash.isFinishing());

        // The studio's return, even with a null intent, closes the splash.
        shadowOf(splash).receiveResult(studio.intent, Activity.RESULT_OK, null);
        idle();
        assertTrue(splash.isFinishing());
    }
}
