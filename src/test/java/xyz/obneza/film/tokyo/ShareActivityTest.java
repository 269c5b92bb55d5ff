/*
 * Tests the share screen, which lists the activities that accept ACTION_SEND of images and sends
 * the studio's filtered photo to the one picked. install() and uninstall() edit the shadow package
 * manager; start() builds ShareActivity with a JPEG and filter made by SaveActivityTest's helpers
 * and waits for a given row count. The tests then check what the activity leaves in the files
 * directory: apps_data.json, recent_data.json and one icon file per activity under apps_icon.
 * Tests that call start() twice or recreate the activity use the controller field, which always
 * holds the last activity built.
 */
package xyz.obneza.film.tokyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.obneza.film.tokyo.SaveActivityTest.*;

import android.app.Activity;
import android.app.Application;
import android.content.*;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.*;
import android.net.Uri;
import android.os.*;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.*;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import stubs.MediaStoreProvider;
import xyz.obneza.film.analog.R;

/** ShareActivity as the studio starts it, over apps installed in the package manager. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ShareActivity> controller;

    /** Installs an app whose activity takes ACTION_SEND of images. */
    private void install(String pkg, String label, int icon) throws Exception {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // The activity class is pkg plus ".Send"; uninstall() and the icon file name
        // "pkg~pkg.Send" rely on that same form.
        ActivityInfo activity = pm.addActivityIfNotPresent(new ComponentName(pkg, pkg + ".Send"));
        activity.nonLocalizedLabel = label;
        activity.icon = icon;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/*");
        pm.addIntentFilterForActivity(activity.getComponentName(), filter);
        // Gives the fake package the test app's resources, so the icon ids passed in resolve to
        // this app's drawables.
        ShadowPackageManager.resources.put(pkg, app.getResources());
    }

    private void uninstall(String pkg) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.clearIntentFilterForActivity(new ComponentName(pkg, pkg + ".Send"));
        // Both the filter and the package are removed so the activity no longer resolves for
        // ACTION_SEND of images.
        pm.removePackage(pkg);
    }

    @After
    public void drawAsUsual() {
        // Real draw traversals are a static switch that the first test turns on; resetting it
        // after every test keeps it from leaking into the next.
        ShadowView.setUseRealDrawTraversals(false);
    }

    private ShareActivity start(int shown) throws Exception {
        Intent intent = ShareActivity.createIntent(app, jpeg("s.jpg", 64, 48, null), filter("CM"), 0.5f);
        controller = Robolectric.buildActivity(ShareActivity.class, intent);
        ShareActivity activity = controller.setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        // Rows appear after setup() returns, so the test polls until the list shows exactly the
        // expected number.
        waitFor(() -> list.getChildCount() == shown);
        return activity;
    }

    private static List<String> labels(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.list);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row's second child is the label view.
            labels.add(((TextView) ((ViewGroup) list.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        return labels;
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(app.getFilesDir(), name).toPath()));
    }

    /** Job 2: the filtered photo and the apps by label, loaded once with progress, then read back. */
    @Test
    public void showsPhotoAndAppsThenReadsSavedListAndRefreshes() throws Exception {
        install("z.pkg", "Zed", R.drawable.ic_launcher);
        install("a.pkg", "ace", R.drawable.progress_1);
        install("b.pkg", "Bee", R.drawable.ic_launcher);
        ShareActivity activity = start(4);
        // Three installs plus an entry labelled Film Camera give four rows, ordered by label
        // without regard to case, so "ace" comes before "Bee".
        assertEquals(Arrays.asList("ace", "Bee", "Film Camera", "Zed"), labels(activity));
        ImageView preview = activity.findViewById(R.id.preview);
        waitFor(() -> preview.getDrawable() != null);
        // The progress bar beside the list counts one step per app, so its max is 4.
        assertEquals(4, ((ProgressBar) ((ViewGroup) activity.findViewById(R.id.list_panel)).getChildAt(1)).getMax());

        // The oval shape icon, drawn and scaled to 192 px.
        Bitmap shape = decode(new File(app.getFilesDir(), "apps_icon/a.pkg~a.pkg.Send"));
        assertEquals(192, shape.getWidth());
        // 96 is the midpoint of the 192 px icon, sampled to show the shape was drawn and filled.
        assertEquals(0xFFE53935, shape.getPixel(96, 96));
        // One icon file per listed app, four in all.
        assertEquals(4, new File(app.getFilesDir(), "apps_icon").list().length);
        assertTrue(read("apps_data.json").contains("Zed"));

        // Bee is still listed after the second start, so that start reads the saved list instead
        // of querying the package manager again.
        uninstall("b.pkg");
        // Drawn for real, so that the spinner's view animation ends and calls the listener.
        ShadowView.setUseRealDrawTraversals(true);
        activity = start(4);
        assertEquals(Arrays.asList("ace", "Bee", "Film Camera", "Zed"), labels(activity));

        SwipeRefreshLayout refresh = activity.findViewById(R.id.refresh);
        long now = SystemClock.uptimeMillis();
        // A drag from y 10 through 30 to 400 and release pulls the list down by 390 px, which
        // starts a refresh that queries apps again and drops Bee.
        for (int[] move : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 30 },
                { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } }) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, move[0], 100, move[1], 0));
        }
        ShareActivity shown = activity;
        waitFor(() -> labels(shown).equals(Arrays.asList("ace", "Film Camera", "Zed")));
        assertFalse(refresh.isRefreshing());
    }

    /**
     * Job 3: picking an app records it, saves the photo and sends the saved Uri to that activity,
     * also when the process was killed while the save screen was in front.
     */
    @Test
    public void pickSavesAndSendsToThatApp() throws Exception {
        // Installs a stub media store provider so that saving the photo can produce a Uri.
        MediaStoreProvider.install();
        install("z.pkg", "Zed", R.drawable.ic_launcher);
        ShareActivity activity = start(2);
        ((RecyclerView) activity.findViewById(R.id.list)).getChildAt(1).performClick();
        String recent = read("recent_data.json");
        // The recent list records only the picked activity.
        assertTrue(recent, recent.contains("z.pkg.Send") && !recent.contains("Film"));
        String saved = read("apps_data.json");
        // The picked app moves ahead of Film Camera in the saved list.
        assertTrue(saved, saved.indexOf("Zed") < saved.indexOf("Film"));

        ShadowActivity.IntentForResult save = shadowOf(activity).getNextStartedActivityForResult();
        Uri uri = save(save.intent, new boolean[4]);
        Bundle state = new Bundle();
        // Destroys the activity after saving its state and clears the static pendingTarget, as a
        // killed process would lose it; the new activity must recover the target from the bundle.
        controller.saveInstanceState(state).pause().stop().destroy();
        java.lang.reflect.Field target = ShareActivity.class.getDeclaredField("pendingTarget");
        target.setAccessible(true);
        target.set(null, null);
        activity = Robolectric.buildActivity(ShareActivity.class, controller.getIntent()).setup(state).get();
        // The save screen's result carries the saved Uri, which must be forwarded to z.pkg's
        // activity.
        shadowOf(activity).receiveResult(save.intent, Activity.RESULT_OK, new Intent(null, uri));
        shadowOf(Looper.getMainLooper()).idle();
        Intent send = shadowOf(activity).getNextStartedActivity();
        // flattenToShortString shortens the class to ".Send" because it starts with the package
        // name.
        assertEquals(Intent.ACTION_SEND + " image/jpeg " + uri + " z.pkg/.Send", send.getAction() + " "
                + send.getType() + " " + send.getParcelableExtra(Intent.EXTRA_STREAM) + " " + send.getComponent().flattenToShortString());
        assertTrue(activity.isFinishing());
    }

    /**
     * The system hands a package change to the receivers the manifest names for it (Robolectric
     * registers manifest receivers without their data scheme, so a "package:" broadcast finds none).
     */
    private void packageAdded(String pkg) throws Exception {
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg));
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(added, 0);
        assertEquals(PackageReceiver.class.getName(), receivers.get(0).activityInfo.name);
        // Called directly with the app context, as the system would deliver it, then the looper is
        // idled so any posted work finishes.
        new PackageReceiver().onReceive(app, added);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Job 4: a package change merges the saved list, recent first, and the open screen shows it. */
    @Test
    public void packageChangeMergesSavedList() throws Exception {
        packageAdded("a.pkg");
        // With no saved list yet, a package change writes nothing and sends no broadcast.
        assertFalse(new File(app.getFilesDir(), "apps_data.json").exists());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        install("z.pkg", "Zed", R.drawable.ic_launcher);
        install("b.pkg", "Bee", R.drawable.ic_launcher);
        // Rows are Bee, Film Camera and Zed, so child 2 picks Zed and makes it recent.
        ShareActivity activity = start(3);
        ((RecyclerView) activity.findViewById(R.id.list)).getChildAt(2).performClick();

        install("a.pkg", "ace", R.drawable.ic_launcher);
        uninstall("b.pkg");
        packageAdded("a.pkg");
        // The merge puts the recent Zed first, adds ace, drops the removed Bee, and the open
        // screen shows the result without a restart.
        waitFor(() -> labels(activity).equals(Arrays.asList("Zed", "ace", "Film Camera")));
        // The new package's icon is drawn at 192 px too.
        assertEquals(192, decode(new File(app.getFilesDir(), "apps_icon/a.pkg~a.pkg.Send")).getHeight());
    }
}
