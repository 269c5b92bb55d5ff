/*
 * Runs a bitmap through a Standard3CurveScript kernel on a RenderScript context owned by the
 * filter. The constructor creates the context and loads the script's three asset files. Each
 * process() call sets the script's width, height and strength, wraps the bitmap in an input
 * allocation, and runs the kernel into an output allocation of the same type. It then copies the
 * output into a fresh ARGB_8888 bitmap, returning null if any step throws. release() destroys the
 * script, then the context.
 */
package xyz.obneza.film.tokyo.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.util.Log;

import xyz.obneza.film.tokyo.script.Standard3CurveScript;

public final class Standard3CurveFilter implements ImageFilter {

    /**
     * Owned by this filter and destroyed in release(), after curveScript.
     */
    private RenderScript renderScript;
    private Standard3CurveScript curveScript;

    /**
     * The file names are asset paths, forwarded to Standard3CurveScript.create.
     */
    public Standard3CurveFilter(Context context, String blurredMapFileName,
                                String lookupTableFileName, String curveMapFileName) {
        this.renderScript = RenderScript.create(context);
        this.curveScript = Standard3CurveScript.create(
                context, renderScript, blurredMapFileName, lookupTableFileName, curveMapFileName);
    }

    @Override
    public Bitmap process(Context context, Bitmap inputBitmap, float strength) {
        // Null unless every step succeeds. A call after release() hits the nulled curveScript, is
        // caught, and returns null.
        Bitmap result = null;
        Allocation inputAllocation = null;
        Allocation outputAllocation = null;

        try {
            int width = inputBitmap.getWidth();
            int height = inputBitmap.getHeight();
            // These values live on the shared script and must be set before applyCurve, which
            // reads them during the launch.
            curveScript.setWidth(width);
            curveScript.setHeight(height);
            curveScript.setStrength(strength);

            inputAllocation = Allocation.createFromBitmap(
                    renderScript, inputBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            // Gives the output the input's type, so launch's U8_4 and dimension checks pass.
            outputAllocation = Allocation.createTyped(renderScript, inputAllocation.getType());

            curveScript.applyCurve(inputAllocation, outputAllocation);
            // Freed before the copy-out; nulling it prevents a second destroy in finally.
            inputAllocation.destroy();
            inputAllocation = null;

            // Allocated at the source's size, for example 3000x2000 in, 3000x2000 out.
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
        // Frees the script before the context it runs on; the null checks make a second release()
        // a no-op.
        if (curveScript != null) {
            curveScript.destroy();
            curveScript = null;
        }

        if (renderScript != null) {
            renderScript.destroy();
            renderScript = null;
        }
    }
}
