/*
 * Calls CameraPreviewView's renderer methods by hand on the test thread with null GL arguments, in
 * the order the GL thread would: surface created, surface changed, then frames. After each
 * setFilter and the next frame, the test reads the view's private filter field by reflection and
 * compares its class with the one expected for that position in the filter list.
 */
package xyz.obneza.film.tokyo.widget;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import xyz.obneza.film.tokyo.gl.AnalogBwFilter;
import xyz.obneza.film.tokyo.gl.AnalogFilter;
import xyz.obneza.film.tokyo.gl.AnalogHolgaFilter;
import xyz.obneza.film.tokyo.gl.BwFilter;
import xyz.obneza.film.tokyo.gl.CmFilter;
import xyz.obneza.film.tokyo.gl.LookupFilter;
import xyz.obneza.film.tokyo.model.ThemeItem;
import xyz.obneza.film.tokyo.system.FilterManager;

/**
 * The live preview's filter choice, with its renderer called as its GL thread calls it. Nothing
 * is drawn here (no GPU); the effect each type builds is read from the view.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraPreviewFilterTest {

    @Test
    public void previewDrawsThroughTheEffectOfEachFilterType() throws Exception {
        List<ThemeItem> filters = FilterManager.getInstance().getFilters();
        // Indexed like the filter list. The None entry is never compared because the loop starts
        // at 1, and Standard3 maps to LookupFilter.
        List<Class<?>> effects = Arrays.<Class<?>>asList(null, CmFilter.class, BwFilter.class, LookupFilter.class,
                AnalogFilter.class, AnalogBwFilter.class, AnalogHolgaFilter.class);
        // If CameraPreviewView's field is renamed, this lookup throws NoSuchFieldException and the
        // test fails.
        Field effect = CameraPreviewView.class.getDeclaredField("filter");
        effect.setAccessible(true);

        CameraPreviewView view = new CameraPreviewView(RuntimeEnvironment.getApplication());
        // The first theme is set before the surface exists, so the first frame is drawn with it
        // already in place.
        view.setFilter(filters.get(0), 1f);
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, 40, 30);
        view.onDrawFrame(null);
        for (int i = 1; i < filters.size(); i++) {
            // Filtered types get intensity 0.5, unlike the 1 given to None, so each effect is
            // built with a value other than full strength.
            view.setFilter(filters.get(i), 0.5f);
            view.onDrawFrame(null);
            // Exact class equality, so a subclass of the expected effect class would fail.
            assertEquals(filters.get(i).getType(), effects.get(i), effect.get(view).getClass());
        }
    }

    @Test
    public void previewDrawsUnfilteredBeforeAnyThemeAndForAnUnknownType() {
        CameraPreviewView view = new CameraPreviewView(RuntimeEnvironment.getApplication());
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, 40, 30);
        // With no setFilter call yet, a frame must draw without throwing.
        view.onDrawFrame(null);
        ThemeItem unknown = new ThemeItem();
        unknown.setType("Sepia");
        view.setFilter(unknown, 1f);
        // An unknown type has no effect class; the test passes only if this frame draws without an
        // exception.
        view.onDrawFrame(null);
    }
}
