/*
 * Reads filter definitions from an encoded asset and turns a chosen definition into an effect that
 * processes bitmaps. applyFilter builds and releases a fresh effect per call. applyFilterAsync
 * runs applyFilterCached on an AsyncTask, which keeps the last effect and rebuilds it only for a
 * different filter. While a task runs, further async requests are not queued: only the newest is
 * kept, and it starts when the running one finishes. loadFilters must run before findFilter.
 */
package xyz.obneza.film.tokyo.system;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.fasterxml.jackson.databind.JavaType;

import xyz.obneza.common.util.JsonSupport;
import xyz.obneza.film.tokyo.filter.BwCurveFilter;
import xyz.obneza.film.tokyo.filter.IdentityFilter;
import xyz.obneza.film.tokyo.filter.ImageFilter;
import xyz.obneza.film.tokyo.filter.SingleLutFilter;
import xyz.obneza.film.tokyo.filter.Standard3CurveFilter;
import xyz.obneza.film.tokyo.gl.FilterProcessor;
import xyz.obneza.film.tokyo.model.ThemeItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public final class FilterManager {
    private static final FilterManager instance = new FilterManager();

    private List<ThemeItem> filters;
    private ThemeItem currentFilter;
    /**
     * Latest request that arrived while loading was true. Each new one overwrites the last, and a
     * replaced request's callback is never called.
     */
    private ThemeItem pendingFilter;
    private float pendingStrength;
    private ImageFilter currentEffect;
    private Bitmap pendingBitmap;
    private RenderCallback pendingCallback;
    /**
     * Set in onPreExecute, which execute runs at once on the calling thread, so an immediate
     * second call already sees it.
     */
    private boolean loading;

    private FilterManager() {}

    public static FilterManager getInstance() {
        return instance;
    }

    private void setCurrentFilter(Context context, ThemeItem filter) {
        currentFilter = filter;
        // The old effect is released before the new one is built, so the cache never keeps two
        // effects.
        if (currentEffect != null) {
            currentEffect.release();
            currentEffect = null;
        }
        currentEffect = createEffect(context, filter);
    }

    /**
     * Synchronized with clearFilter, so the effect cannot be swapped or released while process
     * runs on the background thread.
     */
    private synchronized Bitmap applyFilterCached(Context context, ThemeItem filter, float strength, Bitmap bitmap) {
        if (currentFilter == null || !filter.equals(currentFilter))
            setCurrentFilter(context, filter);

        if (currentEffect != null)
            return currentEffect.process(context, bitmap, strength);
        return bitmap;
    }

    private ImageFilter createEffect(Context context, ThemeItem filter) {
        ImageFilter effect = null;
        if (filter != null) {
            // A null filter, or a type not listed here, yields null, and the callers then return
            // the input bitmap unchanged.
            switch (filter.getType()) {
                case "None":
                    effect = new IdentityFilter();
                    break;
                case "CM":
                    effect = new SingleLutFilter(context, filter.getLookup());
                    break;
                case "BW":
                    effect = new BwCurveFilter(context, filter.getMaterial(), filter.getBlending(), filter.getLookup());
                    break;
                case "Standard3":
                    effect = new Standard3CurveFilter(context, filter.getMaterial(), filter.getBlending(), filter.getLookup());
                    break;
                case "Analog":
                case "AnalogBW":
                case "AnalogHolga":
                    effect = new FilterProcessor(filter);
                    break;
            }
        }
        return effect;
    }

    public Bitmap applyFilter(Context context, ThemeItem filter, float strength, Bitmap bitmap) {
        // A one-shot effect, released in finally even if process throws, so it never touches the
        // cached effect.
        ImageFilter effect = createEffect(context, filter);

        if (effect != null) {
            try {
                return effect.process(context, bitmap, strength);
            } finally {
                effect.release();
            }
        }
        return bitmap;
    }

    public ThemeItem findFilter(String filterId) {
        // Linear search by id that returns null when nothing matches. It needs loadFilters to have
        // run, since filters stays null until then.
        for (ThemeItem filter : filters) {
            if (filter.getId().equals(filterId)) {
                return filter;
            }
        }
        return null;
    }

    public void loadFilters(Context context) {
        try {
            JavaType list = JsonSupport.mapper.getTypeFactory().constructCollectionType(List.class, ThemeItem.class);
            filters = readJsonAsset(context, "filters.dat", list);
        } catch (IOException e) {
            filters = new ArrayList<>();
        }
    }

    public void applyFilterAsync(final Context context, ThemeItem filter, final float strength, final Bitmap bitmap, final RenderCallback callback) {
        // Example: requests A, B and C in quick succession start A, store B, then replace B with
        // C. When A finishes, its callback runs, then C starts, and B is dropped.
        if (loading) {
            pendingFilter = filter;
            pendingStrength = strength;
            pendingBitmap = bitmap;
            pendingCallback = callback;
            return;
        }

        pendingFilter = null;
        pendingStrength = 0;
        pendingBitmap = null;
        pendingCallback = null;

        new AsyncTask() {
            @Override
            protected void onPreExecute() {
                loading = true;
            }

            @Override
            protected Bitmap doInBackground(Object[] args) {
                return applyFilterCached(context, (ThemeItem) args[0], (float) args[1], (Bitmap) args[2]);
            }

            @Override
            protected void onPostExecute(Object result) {
                loading = false;

                if (callback != null) {
                    callback.onFiltered((Bitmap) result);
                }
                // Runs after loading is reset, so the follow-up call starts a new task instead of
                // storing itself as pending again.
                if (pendingFilter != null) {
                    applyFilterAsync(context, pendingFilter, pendingStrength, pendingBitmap, pendingCallback);
                }
            }
        }.execute(filter, strength, bitmap);
    }

    public List<ThemeItem> getFilters() {
        return filters;
    }

    public synchronized void clearFilter() {
        // A null filter means createEffect never reads the context, so null is accepted here. It
        // waits for a running applyFilterCached, so the effect is never released mid-process.
        setCurrentFilter(null, null);
    }

    private static <T> T readJsonAsset(Context context, String fileName, JavaType type) throws IOException {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            in = new PrefixedXorInputStream(in, PrefixedXorInputStream.jsonHeader);
            return JsonSupport.mapper.readValue(in, type);
        } finally {
            // Closing the wrapper also closes the asset stream. This runs whether parsing succeeds
            // or throws.
            IOUtils.closeQuietly(in);
        }
    }

    public interface RenderCallback {
        void onFiltered(Bitmap bitmap);
    }
}
