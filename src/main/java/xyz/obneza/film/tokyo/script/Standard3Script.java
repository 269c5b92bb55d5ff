/*
 * Binds a RenderScript kernel loaded from the app's raw resource named "standard3". Eight
 * synchronized setters write numbered script globals, slots 0 through 7, through setVar, each
 * keeping its last value in a private field. apply() calls launch with no options. launch verifies
 * that the input and output hold U8_4 elements and have identical shape, then runs kernel slot 0
 * across them.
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

public class Standard3Script extends ScriptC {
    private int mExportVarIdx_width;

    private Element int32Element;

    private float mExportVarIdx_strength;

    /**
     * The U8_4 element that launch requires of both allocations.
     */
    private Element rgbaElement;

    private Allocation mExportVarIdx_lutBytes;

    private Element floatElement;

    private Allocation mExportVarIdx_firstMap;

    private int mExportVarIdx_lutWidth;

    private Element allocationElement;

    private int mExportVarIdx_lutHeight;

    private int mExportVarIdx_height;

    private Allocation mExportVarIdx_secondMap;

    public Standard3Script(RenderScript rs) {
        // Resolves raw resource "standard3" in the application package; getIdentifier yields 0 if
        // it is not found.
        this(rs, rs.getApplicationContext().getResources(), rs.getApplicationContext().getResources().getIdentifier("standard3", "raw", rs.getApplicationContext().getPackageName()));
    }

    public Standard3Script(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
        this.int32Element = Element.I32(rs);
        this.allocationElement = Element.ALLOCATION(rs);
        this.floatElement = Element.F32(rs);
        this.rgbaElement = Element.U8_4(rs);
    }

    /**
     * Slot 7 on the script; the field is only a Java-side record of the last value.
     */
    public synchronized void setStrength(float v) {
        this.setVar(7, v);
        this.mExportVarIdx_strength = v;
    }

    public synchronized void setWidth(int v) {
        this.setVar(0, v);
        this.mExportVarIdx_width = v;
    }

    /**
     * Slot 2 holds an allocation reference, which the caller must keep alive while the kernel may
     * run.
     */
    public synchronized void setLutBytes(Allocation v) {
        this.setVar(2, v);
        this.mExportVarIdx_lutBytes = v;
    }

    public void apply(Allocation ain, Allocation aout) {
        this.launch(ain, aout, null);
    }

    public void launch(Allocation ain, Allocation aout, Script.LaunchOptions sc) {
        // The element check comes before the shape check, so a wrong element type is reported
        // first.
        if (!ain.getType().getElement().isCompatible(this.rgbaElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        } else if (!aout.getType().getElement().isCompatible(this.rgbaElement)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        } else {
            Type t0 = ain.getType();
            Type t1 = aout.getType();
            // All six type properties must be equal. A 2000x1000 input with a 2000x999 output
            // fails on Y.
            if (t0.getCount() == t1.getCount() && t0.getX() == t1.getX() && t0.getY() == t1.getY() && t0.getZ() == t1.getZ() && t0.hasFaces() == t1.hasFaces() && t0.hasMipmaps() == t1.hasMipmaps()) {
                // Kernel slot 0, no user data; a null sc, as from apply(), covers the whole
                // allocation.
                this.forEach(0, ain, aout, null, sc);
            } else {
                throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
            }
        }
    }

    public synchronized void setHeight(int v) {
        this.setVar(1, v);
        this.mExportVarIdx_height = v;
    }

    public synchronized void setSecondMap(Allocation v) {
        this.setVar(3, v);
        this.mExportVarIdx_secondMap = v;
    }

    public synchronized void setLutWidth(int v) {
        this.setVar(5, v);
        this.mExportVarIdx_lutWidth = v;
    }

    public synchronized void setFirstMap(Allocation v) {
        // Slot 4; the curve subclass sets lutWidth and lutHeight from this same bitmap.
        this.setVar(4, v);
        this.mExportVarIdx_firstMap = v;
    }

    public synchronized void setLutHeight(int v) {
        this.setVar(6, v);
        this.mExportVarIdx_lutHeight = v;
    }
}
