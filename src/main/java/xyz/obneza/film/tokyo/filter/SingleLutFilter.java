/*
 * Applies a single lookup-table script to a bitmap on a RenderScript context that the filter owns.
 * The constructor creates the context and has SingleLutScript load its one asset. process() sets
 * the strength, runs the kernel from an input allocation into an output allocation of the same
 * type, and copies the output into a new ARGB_8888 bitmap. It returns null if anything throws.
 * release() frees the script, then the context.
 */
package xyz.obneza.film.tokyo.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.util.Log;

import xyz.obneza.film.tokyo.script.SingleLutScript;

public final class SingleLutFilter implements ImageFilter {

    /**
     * Owned by this filter and destroyed in release(), after lutScript.
     */
    private RenderScript renderScript;
    private SingleLutScript lutScript;

    public SingleLutFilter(Context context, String lookupTableFileName) {
        this.renderScript = RenderScript.create(context);
        this.lutScript = SingleLutScript.create(context, renderScript, lookupTableFileName);
    }

    @Override
    public Bitmap process(Context context, Bitmap inputBitmap, float strength) {
        // Remains null on any failure, including use after release(), when lutScript is null.
        Bitmap result = null;
        Allocation inputAllocation = null;
        Allocation outputAllocation = null;

        try {
            int width = inputBitmap.getWidth();
            int height = inputBitmap.getHeight();
            // Only strength is pushed, since this script takes no width or height; it must be set
            // before applyLut runs.
            lutScript.setStrength(strength);

            inputAllocation = Allocation.createFromBitmap(
                    renderScript, inputBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            // Matching the input's type is what the dimension check in launch requires.
            outputAllocation = Allocation.createTyped(renderScript, inputAllocation.getType());

            lutScript.applyLut(inputAllocation, outputAllocation);
            // Released early; nulling it stops the finally block from destroying it twice.
            inputAllocation.destroy();
            inputAllocation = null;

            // Same width and height as the source, for example 1080x1920 in, 1080x1920 out.
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            outputAllocation.copyTo(result);
            outputAllocation.destroy();
            outputAllocation = null;
        } catch (Exception ex) {
            Log.e("Filter", "Error", ex);
        } finally {
            // Frees the allocations that a failed step left.
            if (inputAllocation != null) {
                inputAllocation.destroy();
            }
            if (outputAllocation != null) {
                outputAllocation.destroy();
            }
        }

        return result;
    }

    @Override
    public void release() {
        // Script first, then its context; nulling each field makes repeat calls harmless.
        if (lutScript != null) {
            lutScript.destroy();
            lutScript = null;
        }

        if (renderScript != null) {
            renderScript.destroy();
            renderScript = null;
        }
    }
}
