/*
 * Every test uses the one FilterManager singleton and the Robolectric application, so the order in
 * which filters are loaded at start is what the index-based picks rely on. Filtering runs through
 * EGL and GL classes on the test class path that draw nothing, so the tests check only sizes,
 * object identity, threads and callback order, never pixels. The date-stamp test changes the
 * JVM-wide time zone and the Robolectric clock, and it restores the zone itself.
 */
package xyz.obneza.film.tokyo.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import xyz.obneza.film.tokyo.gl.FilterProcessor;
import xyz.obneza.film.tokyo.model.ThemeItem;

/** The filter list the app loads at start, and still photos run through each filter. */
@RunWith(RobolectricTestRunner.class)
public class FilterManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final FilterManager manager = FilterManager.getInstance();

    @Test
    public void applicationLoadsOneFilterPerTypeWithTheAssetsItReads() throws IOException {
        List<String> types = new ArrayList<>();
        for (ThemeItem filter : manager.getFilters()) {
            String type = filter.getType();
            types.add(type);
            assertNotNull(filter.getName());
            // Called only to show it does not throw; the value is not compared.
            filter.getColorInt();
            // findFilter must return the very object from the list, not an equal copy.
            assertSame(filter, manager.findFilter(filter.getId()));
            // None has no lookup or material assets, so the asset checks skip it.
            if (type.equals("None")) {
                continue;
            }
            // Read as the scripts and GL filters read them: images through the app's stream.
            Bitmap lookup = image(filter.getLookup());
            // If the bytes are not an image, decodeStream returns null and this getWidth call
            // throws, so an asset that cannot be read also fails here.
            assertEquals(type, 512, lookup.getWidth());
            assertEquals(type, 512, lookup.getHeight());
            // CM reads no material texture, so only BW, Standard3 and the three analog types are
            // checked for one.
            if (!type.equals("CM")) {
                assertNotNull(type, image(filter.getMaterial()));
            }
            if (type.equals("BW") || type.equals("Standard3")) {
                // Blending files are read raw, not through the xor stream, and must be exactly
                // 65536 bytes long.
                assertEquals(type, 65536, IOUtils.toByteArray(context.getAssets().open(filter.getBlending())).length);
            }
        }
        // This also fixes the order that the index picks elsewhere depend on: 1 is CM, 2 is BW and
        // 4 is Analog.
        assertEquals(Arrays.asList("None", "CM", "BW", "Standard3", "Analog", "AnalogBW", "AnalogHolga"), types);
        // An unknown id gives null rather than an exception.
        assertNull(manager.findFilter("no such filter"));
    }

    @Test
    public void applyFilterReturnsAPhotoOfTheInputSizeForEveryType() {
        // A photo that is not square, so a swapped width and height would fail the size checks.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        for (ThemeItem filter : manager.getFilters()) {
            Bitmap result = manager.applyFilter(context, filter, 0.5f, photo);
            assertEquals(filter.getType(), 40, result.getWidth());
            assertEquals(filter.getType(), 30, result.getHeight());
        }
        // For None, applyFilter hands back the input bitmap itself, not a copy.
        assertSame(photo, manager.applyFilter(context, manager.getFilters().get(0), 1f, photo));
        // A type the GL processor has no filter for passes the photo through.
        ThemeItem unknown = new ThemeItem();
        unknown.setType("Sepia");
        // A bare ThemeItem has only its type set, so the processor must also cope with no lookup
        // or material names.
        assertEquals(40, new FilterProcessor(unknown).process(context, photo, 1f).getWidth());
    }

    @Test
    public void applyFilterAsyncKeepsOnlyTheLatestWaitingRequest() throws InterruptedException {
        List<ThemeItem> filters = manager.getFilters();
        Bitmap photo = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        final List<String> calls = new ArrayList<>();
        // All three requests are queued before the main looper runs. The first starts, the second
        // waits, and the third replaces it, so exactly two callbacks are expected.
        manager.applyFilterAsync(context, filters.get(1), 1f, photo, record("first", calls));
        manager.applyFilterAsync(context, filters.get(2), 1f, photo, record("second", calls));
        manager.applyFilterAsync(context, filters.get(4), 1f, photo, record("third", calls));
        // The wait is capped at ten seconds. Each 5 ms pass runs whatever the worker has posted,
        // because Robolectric's main looper runs posted tasks only when the test idles it.
        long end = System.currentTimeMillis() + 10000;
        while (calls.size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("first", "third"), calls);
    }

    // The analog filters' date stamp is drawn again when the local date turns, not the UTC one.
    // Instrumented, the renderer reads the clock that SystemClock sets.
    @Test
    @Config(instrumentedPackages = "xyz.obneza.film.tokyo.system.DateStampRenderer")
    public void dateStampChangesAtLocalMidnight() {
        // The default zone is saved so the finally block can restore it; other tests in the same
        // JVM would otherwise see Tokyo.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            // 14:30 UTC is 23:30 on the 15th in Tokyo (UTC+9), and 15:30 UTC is 00:30 on the 16th.
            // Both instants fall on the 15th in UTC, so only the local date changes.
            SystemClock.setCurrentTimeMillis(Instant.parse("2026-12-15T14:30:00Z").toEpochMilli());
            Bitmap before = DateStampRenderer.getInstance().renderStamp();
            SystemClock.setCurrentTimeMillis(Instant.parse("2026-12-15T15:30:00Z").toEpochMilli());
            // A different bitmap object shows the stamp was drawn again; returning the cached one
            // would fail.
            assertNotSame(before, DateStampRenderer.getInstance().renderStamp());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * The callback checks that it runs on the main thread with the 8-pixel-wide photo size, then
     * records its name. The list needs no lock because, under Robolectric, the main thread is the
     * test thread.
     */
    private static FilterManager.RenderCallback record(final String name, final List<String> calls) {
        return new FilterManager.RenderCallback() {
            @Override
            public void onFiltered(Bitmap bitmap) {
                assertTrue(Looper.getMainLooper().isCurrentThread());
                assertEquals(8, bitmap.getWidth());
                calls.add(name);
            }
        };
    }

    /**
     * The caller gets null, not an exception, when the decoded stream is not an image. The
     * wrapping stream is closed on every path.
     */
    private Bitmap image(String name) throws IOException {
        try (InputStream in = new PrefixedXorInputStream(context.getAssets().open(name))) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
