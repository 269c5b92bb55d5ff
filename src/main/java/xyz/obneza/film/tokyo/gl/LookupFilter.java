/*
 * Configures CmFilter to draw with the filter vertex shader and the lookup fragment shader. Each
 * asset is read at most once per process into statics that every later instance reuses.
 */
package xyz.obneza.film.tokyo.gl;

import android.content.Context;

/**
 * Theme filter with one lookup texture on unit 3, drawn with the lookup shader. It shares
 * CmFilter's texture and intensity handling; subclasses swap the shaders in loadShaders.
 */
public class LookupFilter extends CmFilter {

    /**
     * These stay null until a read succeeds, so a failed read is tried again by the next instance.
     */
    private static String vertexSource, lookupFragmentSource;

    public LookupFilter(final Context context) {
        super(context);
    }

    /**
     * Runs from the CmFilter constructor, so overrides may only use statics.
     */
    @Override
    protected final void initShaders(final Context context) {
        loadShaders(context);
    }

    protected void loadShaders(final Context context) {
        try {
            if (vertexSource == null) {
                vertexSource = readAsset(context, "glsl/filter_vs.dat");
            }
            if (lookupFragmentSource == null) {
                lookupFragmentSource = readAsset(context, "glsl/filter_lookup_fs.dat");
            }
            // Both setters run for every instance, even when the sources come from the cached
            // statics.
            setVertexShader(vertexSource);
            setFragmentShader(lookupFragmentSource);
        } catch (final Exception e) {
            /* ignore */
        }
    }
}
