/*
 * Exercises the settings screen in Robolectric: each test stores values through the shared
 * Settings singleton, opens SettingsActivity with open(), then drives the bound views and checks
 * what Settings and PhotoFiles read back. setUp must run before open() so that Settings reads from
 * each test's fresh Application. The location switch tests feed permission results into
 * onRequestPermissionsResult and activity results into the shadow, then idle the main looper so
 * posted work settles before asserting. The helpers refuse(), message() and texts() at the end are
 * shared by several tests.
 */
package xyz.obneza.film.tokyo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Switch;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import xyz.obneza.film.analog.R;
import xyz.obneza.film.tokyo.databinding.IncCameraBinding;
import xyz.obneza.film.tokyo.databinding.IncGeneralBinding;
import xyz.obneza.film.tokyo.databinding.SettingsActivityBinding;
import xyz.obneza.film.tokyo.system.PhotoFiles;
import xyz.obneza.film.tokyo.system.Settings;

/** The settings screen, opened as GalleryFragment.openSettings opens it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    /**
     * One instance for the whole run, so values written in one test would leak without the reset
     * in setUp.
     */
    private final Settings settings = Settings.getInstance();
    private Application app;
    private SettingsActivity activity;
    private SettingsActivityBinding binding;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Settings keeps the preferences of the first context it saw; each test has a new app.
        Field prefs = Settings.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(settings, null);
    }

    private void open() {
        activity = Robolectric.buildActivity(SettingsActivity.class,
                SettingsActivity.createIntent(app)).setup().get();
        idle();
        // findBinding walks up from any view of the layout to its bound root, so the back button
        // serves as a handle on the whole screen.
        binding = DataBindingUtil.findBinding(activity.findViewById(R.id.back_button));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void slidersOpenAtStoredValuesAndStoreWhatPhotoFilesReads() {
        // Stored before open() so the assertions below show the seek bars start from stored values
        // rather than defaults.
        settings.setOutputQuality(app, 1);
        settings.setOutputResolution(app, 0);
        open();
        IncGeneralBinding general = binding.generalInclude;
        assertEquals(1, general.qualitySeekBar.getProgress());
        assertEquals(0, general.resolutionSeekBar.getProgress());
        assertEquals("Least Low Medium High Best", texts(general.qualityLeast, general.qualityLow,
                general.qualityMedium, general.qualityHigh, general.qualityBest));
        assertEquals("Low High Original", texts(general.resolutionLow, general.resolutionHigh,
                general.resolutionOriginal));

        int[] qualities = new int[5];
        // Counting down from the top step makes the first setProgress differ from the opened value
        // of 1 or 0, so every step is a real change the seek bar reports; e.g. step 0 must store
        // what getJpegQuality turns into 50.
        for (int step = general.qualitySeekBar.getMax(); step >= 0; step--) {
            general.qualitySeekBar.setProgress(step);
            qualities[step] = PhotoFiles.getJpegQuality(activity);
        }
        assertArrayEquals(new int[] {50, 70, 80, 90, 100}, qualities);
        int[] sizes = new int[3];
        for (int step = general.resolutionSeekBar.getMax(); step >= 0; step--) {
            general.resolutionSeekBar.setProgress(step);
            sizes[step] = PhotoFiles.getMaxSize(activity);
        }
        // Step 0 gives 1440, step 1 gives 2048 and the top step gives -1, as read back through
        // PhotoFiles.getMaxSize.
        assertArrayEquals(new int[] {1440, 2048, -1}, sizes);
    }

    @Test
    public void switchesOpenAtStoredValuesAndStoreEachChange() {
        // Granted before opening so the stored true for location tags is shown checked; without
        // the grant the switch stays off, as the next test shows.
        shadowOf(app).grantPermissions(LOCATION);
        settings.setSaveOriginalCopy(app, true);
        settings.setMirrorMode(app, false);
        settings.setSaveLocationTags(app, true);
        open();
        IncCameraBinding camera = binding.cameraInclude;
        assertEquals("Save original copy", camera.saveOriginalSwitch.getText().toString());
        assertEquals("Mirror front camera", camera.mirrorSwitch.getText().toString());
        assertEquals("Location tags", camera.locationSwitch.getText().toString());
        assertTrue(camera.saveOriginalSwitch.isChecked());
        assertFalse(camera.mirrorSwitch.isChecked());
        assertTrue(camera.locationSwitch.isChecked());

        // Each click flips its switch and writes the opposite of the stored value; turning
        // location off needs no permission.
        camera.saveOriginalSwitch.performClick();
        camera.mirrorSwitch.performClick();
        camera.locationSwitch.performClick();
        assertFalse(settings.isSaveOriginalCopy(app));
        assertTrue(settings.isMirrorMode(app));
        assertFalse(settings.isSaveLocationTags(app));
    }

    @Test
    public void locationAsksForPermissionAndAGrantTurnsItOn() {
        open();
        Switch location = binding.cameraInclude.locationSwitch;
        // With no grant, the click starts a permission request and leaves the switch unchecked
        // until a result arrives.
        location.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {LOCATION}, request.requestedPermissions);
        assertFalse(location.isChecked());
        assertFalse(settings.isSaveLocationTags(app));

        // Both the package-level grant and the all-zero result array (zero is PERMISSION_GRANTED)
        // say granted, so either source the activity checks agrees.
        shadowOf(app).grantPermissions(LOCATION);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[1]);
        idle();
        assertTrue(location.isChecked());
        assertTrue(settings.isSaveLocationTags(app));
    }

    @Test
    public void refusalThatCanBeAskedAgainExplains() {
        // The rationale flag is set before opening, so the refusal in refuse() is one the system
        // would let the app ask about again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION, true);
        open();
        refuse();
        assertEquals(app.getString(R.string.request_location_permission_content), message());
        assertFalse(binding.cameraInclude.locationSwitch.isChecked());
    }

    @Test
    public void refusalForGoodOpensAppDetailsAndReturnWithPermissionTurnsItOn() {
        open();
        // An interrupted request delivers empty arrays and grants nothing.
        binding.cameraInclude.locationSwitch.performClick();
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled result with no data stands for the interrupted request; the switch and the
        // stored value must stay off, and the later refusal then has no rationale due.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(binding.cameraInclude.locationSwitch.isChecked());
        assertFalse(settings.isSaveLocationTags(app));
        refuse();
        assertEquals(app.getString(R.string.request_location_permission_strongly_content), message());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent details = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), details.getData());

        // Both returns carry RESULT_CANCELED, so the switch follows the permission state alone:
        // off after the first return, on once the grant exists.
        shadowOf(activity).receiveResult(details, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(binding.cameraInclude.locationSwitch.isChecked());
        shadowOf(app).grantPermissions(LOCATION);
        shadowOf(activity).receiveResult(details, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(binding.cameraInclude.locationSwitch.isChecked());
        assertTrue(settings.isSaveLocationTags(app));
    }

    @Test
    public void moreInfoRowsAndBackButton() throws Exception {
        open();
        // The rate row starts a plain view intent for the store page of this app's package id, not
        // one for a result.
        activity.findViewById(R.id.rate).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=xyz.obneza.film.analog"), market.getData());

        activity.findViewById(R.id.open_source_licences).performClick();
        idle();
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.open_source);
        try (Scanner asset = new Scanner(app.getAssets().open("text/open_source.txt"), "UTF-8")) {
            // The \A delimiter makes the scanner return the whole asset as one token, so the
            // dialog must show the file's full UTF-8 text.
            assertEquals(asset.useDelimiter("\\A").next(), text.getText().toString());
        }

        // The version row must show the versionName reported by the package manager for this
        // package.
        String versionName = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals(versionName, ((TextView) activity.findViewById(R.id.version)).getText().toString());

        activity.findViewById(R.id.back_button).performClick();
        // The back button finishes the activity rather than starting another.
        assertTrue(activity.isFinishing());
    }

    private void refuse() {
        binding.cameraInclude.locationSwitch.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // One result of -1, PERMISSION_DENIED, for the single requested permission.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {-1});
        idle();
    }

    private static String message() {
        // Reads the message view of whichever dialog was shown last, so it must be called right
        // after the dialog opens.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Joins the views' texts with single spaces and no leading space, e.g. "Low", "High",
     * "Original" give "Low High Original".
     */
    private static String texts(TextView... views) {
        StringBuilder out = new StringBuilder();
        for (TextView view : views) {
            out.append(out.length() > 0 ? " " : "").append(view.getText());
        }
        return out.toString();
    }
}
