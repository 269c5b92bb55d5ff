/*
 * Builds a ShaderFilter whose two shaders come from the flip assets.
 */
package xyz.obneza.film.tokyo.gl;

import android.content.Context;

/**
 * Copies a texture upside down. An uploaded bitmap lies top row first, while GL counts rows from
 * the bottom: FilterProcessor's first pass turns the input upright for the filter, and its last
 * pass turns the result back for glReadPixels.
 */
public final class FlipVerticalFilter extends ShaderFilter {

    public FlipVerticalFilter(final Context context) {
        super();
        // Any exception while reading leaves the rest of the block unrun, so a failed vertex read
        // also leaves the fragment shader unset; the filter is still constructed.
        try {
            setVertexShader(readAsset(context, "glsl/flip_vs.dat"));
            setFragmentShader(readAsset(context, "glsl/flip_fs.dat"));
        } catch (Exception e) {
            /* ignore */
        }
    }
}
