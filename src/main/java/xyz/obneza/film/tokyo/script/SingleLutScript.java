/*
 * Loads one lookup-table bitmap asset into an allocation, binds it to the ImageScript kernel, and
 * exposes applyLut to run the kernel. create() builds the script and then loads the map. A failed
 * load is caught and leaves the map unbound. destroy() frees the map allocation before the script.
 */
package xyz.obneza.film.tokyo.script;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;

import xyz.obneza.film.tokyo.system.PrefixedXorInputStream;

public final class SingleLutScript extends ImageScript {

    /**
     * Owned here, bound through setLutMap, and freed in destroy().
     */
    private Allocation lutMap;

    public SingleLutScript(RenderScript renderScript) {
        super(renderScript);
    }

    public static SingleLutScript create(
            Context context, RenderScript renderScript, String lookupTableFileName) {
        SingleLutScript result = new SingleLutScript(renderScript);
        result.loadLutMap(context, renderScript, lookupTableFileName);
        return result;
    }

    private void loadLutMap(Context context, RenderScript renderScript, String lookupTableFileName) {
        InputStream stream = null;
        try {
            stream = context.getResources().getAssets().open(lookupTableFileName);
            // The asset is read through PrefixedXorInputStream before BitmapFactory decodes it.
            stream = new PrefixedXorInputStream(stream);

            // A null decode makes a later call throw; the catch then leaves lutMap unset.
            Bitmap bitmap = BitmapFactory.decodeStream(stream);

            lutMap = Allocation.createFromBitmap(renderScript,
                    bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            setLutMap(lutMap);

            bitmap.recycle();
        } catch (Exception ex) {
            // no op
        } finally {
            IOUtils.closeQuietly(stream);
        }
    }

    public void applyLut(Allocation input, Allocation output) {
        // Forwards to ImageScript.apply with the caller's input and output allocations.
        super.apply(input, output);
    }

    @Override
    public void destroy() {
        // Skipped when loading failed; nulling makes a second destroy() safe before
        // super.destroy() frees the script.
        if (lutMap != null) {
            lutMap.destroy();
            lutMap = null;
        }

        super.destroy();
    }
}
