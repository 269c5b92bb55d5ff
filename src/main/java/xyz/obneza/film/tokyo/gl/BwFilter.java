/*
 * Pairs the shared vertex shader with the black-and-white fragment shader for LookupFilter,
 * hooking in through its loadShaders method.
 */
package xyz.obneza.film.tokyo.gl;

import android.content.Context;

public final class BwFilter extends LookupFilter {

    /**
     * Static caches: each asset is read only on first use and later instances reuse the strings.
     */
    private static String vertexSource, bwFragmentSource;

    public BwFilter(final Context context) {
        super(context);
    }

    @Override
    protected void loadShaders(final Context context) {
        try {
            //シェーダーを初期化
            if (vertexSource == null) {
                vertexSource = readAsset(context, "glsl/filter_vs.dat");
            }
            if (bwFragmentSource == null) {
                bwFragmentSource = readAsset(context, "glsl/filter_bw_fs.dat");
            }
            setVertexShader(vertexSource);
            setFragmentShader(bwFragmentSource);
        } catch (final Exception e) {
            /* ignore */
        }
    }
}
