// Stands in for the RenderScript runtime's creation of a compiled ScriptC kernel
// (android.renderscript.ScriptC), which Robolectric refuses. No kernel is compiled here (the "bw",
// "standard3" and "image" raw resources are absent), so none is loaded: the script gets an object
// id as Robolectric's RenderScript gives every other object, and the script's own setVar and
// forEach then run through Robolectric's RenderScript, which does nothing. A filter run with it
// returns a bitmap of the input's size and computes no look.
package stubs;

import android.content.res.Resources;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ScriptC.class)
public class ScriptCShadow {

    @Implementation
    protected static long internalCreate(RenderScript rs, Resources resources, int resourceId) {
        // Every script gets id 1, whatever resourceId names; the real runtime loads that kernel.
        return 1;
    }
}
