/*
 * Drives the raw lookup kernel from Java. Callers set the lookup allocation and the strength
 * first, then call apply or launch. Both check that the input and output hold U8_4 pixels of
 * matching shape, and only then run the kernel over every pixel.
 */
package xyz.obneza.film.tokyo.script;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;
import android.renderscript.Type;

/**
 * Binds the "image" raw kernel, which maps each pixel through one lookup map. setVar slots must
 * match its exported variables: 0 lutMap, 1 strength.
 */
public class ImageScript extends ScriptC {
    /**
     * These are Java-side copies of the last values set; the kernel reads its own variables, which
     * setVar updates.
     */
    private Allocation mExportVarIdx_lutMap;

    private float mExportVarIdx_strength;

    private Element rgbaElement;

    public ImageScript(RenderScript rs) {
        // The kernel is found by name among raw resources; getIdentifier returns 0 when it is
        // absent.
        this(rs, rs.getApplicationContext().getResources(), rs.getApplicationContext().getResources().getIdentifier("image", "raw", rs.getApplicationContext().getPackageName()));
    }

    public ImageScript(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
        // Kept so that both allocations' element types can be checked on every launch.
        this.rgbaElement = Element.U8_4(rs);
    }

    /**
     * synchronized keeps setVar and the cached field in step when two threads set the map.
     */
    public synchronized void setLutMap(Allocation v) {
        this.setVar(0, v);
        this.mExportVarIdx_lutMap = v;
    }

    public synchronized void setStrength(float v) {
        this.setVar(1, v);
        this.mExportVarIdx_strength = v;
    }

    /**
     * Passes no launch options, so the kernel runs over the whole allocation.
     */
    public void apply(Allocation ain, Allocation aout) {
        this.launch(ain, aout, null);
    }

    /**
     * Both allocations need U8_4 elements and the same count, dimensions, faces and mipmaps;
     * otherwise RSRuntimeException is thrown before any launch.
     */
    public void launch(Allocation ain, Allocation aout, Script.LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(this.rgbaElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        } else if (!aout.getType().getElement().isCompatible(this.rgbaElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        } else {
            Type t0 = ain.getType();
            Type t1 = aout.getType();
            // A 640x480 input with a 480x640 output, for example, matches in count but not in x
            // and y, so it throws.
            if (t0.getCount() == t1.getCount() && t0.getX() == t1.getX() && t0.getY() == t1.getY() && t0.getZ() == t1.getZ() && t0.hasFaces() == t1.hasFaces() && t0.hasMipmaps() == t1.hasMipmaps()) {
                // Runs kernel slot 0; with null options the whole allocation is processed.
                this.forEach(0, ain, aout, null, sc);
            } else {
                throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
            }
        }
    }
}
